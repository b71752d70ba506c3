package com.dorririo.solar.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class BaseActivity extends Activity {
	private ActivityStack activityStack; // activity 栈

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityStack = ActivityStack.getInstance();
		// Subclasses are tracked only if they call super.onCreate.
		activityStack.pushActivity(this);
	}

	/*
	 * An activity that ends by finish() or by the system leaves the stack too
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityStack.removeActivity(this);
	}

	/*
	 * 当用户按下后退键时，将当前的Activity移出栈
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 将当前的Activity移出栈
			activityStack.popActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * finish current activity
	 */
	public void finishCurrentActivity() {
		Activity a = activityStack.popActivity();
		if (a != null) {
			a.finish();
		}
	}

	/*
	 * finish all activity, but not exit application
	 */
	public void finishAllActivity() {
		// finishCurrentActivity pops before finishing, so every pass shrinks the stack and the
		// loop ends.
		while (!activityStack.isEmpty()) {
			finishCurrentActivity();
		}
	}

	/*
	 * 销毁除当前Activity以外的所有Activity
	 */
	public void finishBackgroundActivity() {
		Activity currentActivity = activityStack.popActivity();// 保存当前的activity
		// The top activity is removed first so finishAllActivity spares it. It is then pushed back
		// as the only entry.
		finishAllActivity();
		// 将当前activity添加到栈中 
		if (currentActivity != null) {
			activityStack.pushActivity(currentActivity);
		}
	}
}
