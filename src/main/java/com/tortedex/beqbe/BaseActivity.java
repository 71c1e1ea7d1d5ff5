package com.tortedex.beqbe;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the OLD screens: an ActionBarSherlock activity that registers itself as the current
 * activity in MyApplication, which the controllers and FNGProgress act on.
 */
public abstract class BaseActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.getInstance().setCurrentActivity(this);
	}
}
