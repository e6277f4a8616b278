/*
 * Base for the SDK's screens: each one reads the "CallingPid" extra, registers with
 * ActivityTracker under it on create and unregisters on destroy, and passes the id on to every
 * activity it starts. Titles and the back button go to a custom title bar when the layout has one.
 * Starts and finishes use slide animations in opposite directions.
 */
package com.zenbevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenbevio.cardprint.ActivityTracker;
import com.zenbevio.cardprint.PaySessions;
import com.zenbevio.cardprint.ResourceHelper;

public class BaseActivity extends Activity {

	/**
	 * Stays 0 when the extra is missing; it is the key this instance uses with ActivityTracker.
	 */
	public int callingPid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A recreated instance finishes at once and clears both ActivityTracker and PaySessions
		// instead of resuming, returning before it registers.
		if (savedInstanceState != null) {
			finish();
			ActivityTracker.clear();
			PaySessions.clear();
			return;
		}
		
		callingPid = getIntent().getIntExtra("CallingPid", 0);
		ActivityTracker.register(callingPid, this);
	}

	@Override
	public void setTitle(int resId) {
		// Works only after setContentView; without an "ll_title_text" TextView in the layout, the
		// window title is set instead.
		View txtTitle = findViewById(ResourceHelper.getViewId(this,
				"ll_title_text"));
		if (txtTitle != null && txtTitle instanceof TextView)
			((TextView) txtTitle).setText(resId);
		else
			super.setTitle(resId);
	}

	@Override
	public void setTitle(CharSequence title) {
		View txtTitle = findViewById(ResourceHelper.getViewId(this,
				"ll_title_text"));
		if (txtTitle != null && txtTitle instanceof TextView)
			((TextView) txtTitle).setText(title);
		else
			super.setTitle(title);
	}

	public void setBackClickListener(OnClickListener listener) {
		View btnBack = findViewById(ResourceHelper.getViewId(this,
				"ll_title_back"));
		if (btnBack != null) {
			btnBack.setVisibility(View.VISIBLE);
			btnBack.setOnClickListener(listener);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// The started activity reads this in its own onCreate, so the whole chain of screens
		// shares one key.
		intent.putExtra("CallingPid", callingPid);
		super.startActivity(intent);

		overridePendingTransition(ResourceHelper.getAnimId(this, "ll_slide_in_from_right"), 
				ResourceHelper.getAnimId(this, "ll_slide_out_to_left"));
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra("CallingPid", callingPid);
		super.startActivityForResult(intent, requestCode);

		overridePendingTransition(ResourceHelper.getAnimId(this, "ll_slide_in_from_right"), 
				ResourceHelper.getAnimId(this, "ll_slide_out_to_left"));
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(ResourceHelper.getAnimId(this, "ll_slide_in_from_left"),
				ResourceHelper.getAnimId(this, "ll_slide_out_to_right"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		ActivityTracker.unregister(callingPid, this);
	}
}
