/*
 * Integer ids that data binding uses to name each bindable property, with _all (0) standing for
 * every property at once.
 */
package com.valrotor.bbmap;

public class BR {
  public static final int _all = 0;

  public static final int coverResId = 1;

  public static final int handler = 2;

  public static final int model = 3;

  public static final int periodResId = 4;

  public static final int viewModel = 5;
}
