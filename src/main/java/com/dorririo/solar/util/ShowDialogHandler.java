/*
 * Shows each message as an alert dialog on the looper thread where the handler was created; every
 * message's obj must be the Pair<Context, String> that OmnikUtil.showError builds, and OK just
 * closes the dialog.
 */
package com.dorririo.solar.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

/** Shows a message dialog on the thread that created the handler (see OmnikUtil.showError). */
public class ShowDialogHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		@SuppressWarnings("unchecked")
		Pair<Context, String> p = (Pair<Context, String>) msg.obj;
		new AlertDialog.Builder(p.first).setMessage(p.second)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
