/*
 * Declares an empty public class with no members, with all warnings suppressed.
 */
package com.valrotor.bbmap.db.view;

@SuppressWarnings("all")
public class CountriesWithSavesViewHelper0 {
}
