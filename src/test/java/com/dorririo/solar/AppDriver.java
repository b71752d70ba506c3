/*
 * Test helpers that start PortalStub, point Config at it and drive screens through Robolectric.
 * AsyncTasks run their background work as soon as they are executed, and idle drains the main
 * looper so that results, started activities and dialogs appear before assertions. signIn and open
 * chain these steps to reach the screen that follows sign-in, and text flattens a view tree to its
 * visible strings.
 */
package com.dorririo.solar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afore.solar.ui.R;
import com.dorririo.solar.config.Config;
import com.dorririo.solar.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;

import portal.PortalStub;

/** Drives the app in Robolectric as a user would, against the portal stand-in. */
public class AppDriver {
	public static final String SAMPLE = "stubs/portal/data/sample.txt";

	/** Starts the stand-in on a data file (port 0: a free one) and points Config at it. */
	public static PortalStub startPortal(String dataFile, int port) throws IOException {
		PortalStub portal = PortalStub.start(new File(dataFile), port);
		// PORTAL_URL is a static, non-final field, so every later app call goes to this portal.
		Config.PORTAL_URL = portal.url();
		// AsyncTasks run their background part at once; idle() then delivers their results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return portal;
	}

	/** Opens the launcher, types the account and presses sign-in: gives the screen then on top. */
	public static Activity signIn(String username, String password) {
		// A phone's user touches the screen: lists keep no selection that would follow their footer.
		instrumentation().setInTouchMode(true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(username);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		idle();
		// A started activity means the sign-in succeeded; without one, the login screen is
		// returned, possibly with an error dialog.
		Intent next = shadowOf(login).getNextStartedActivity();
		return next == null ? login : open(next);
	}

	/** Starts the activity that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// The intent's component names the class, but T is chosen by the caller, so a mismatch
			// fails with ClassCastException at the caller.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			// Lets work that the new screen posted while starting deliver its results.
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Taps a view of the activity and lets the screen answer. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The host's instrumentation, which calls an activity's lifecycle as the system does. */
	public static Instrumentation instrumentation() {
		return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown views under v, a line each. */
	public static String text(View v) {
		// INVISIBLE and GONE views drop their whole subtree, and empty TextViews add no line;
		// buttons and edit fields count as TextViews.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
