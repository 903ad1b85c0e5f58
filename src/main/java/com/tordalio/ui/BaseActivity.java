/*
 * Base screen that lets subclasses show the action-bar up arrow, and closes the screen when that
 * arrow is tapped.
 */
package com.tordalio.ui;

import android.app.Activity;
import android.view.MenuItem;

public class BaseActivity extends Activity {

	/**
	 * 显示或隐藏标题栏左侧返回按钮
	 * @param enable
	 */
	protected void setLeftBtnEnable(boolean enable) {
		getActionBar().setDisplayHomeAsUpEnabled(enable);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {//返回
			finish();
			// Returning true marks the tap as handled.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
