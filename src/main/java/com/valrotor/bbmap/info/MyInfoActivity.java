/*
 * Declares an activity that adds nothing of its own; all its behaviour is inherited from
 * BaseActivity.
 */
package com.valrotor.bbmap.info;

import com.valrotor.bbmap.ui.BaseActivity;

public class MyInfoActivity extends BaseActivity {
}
