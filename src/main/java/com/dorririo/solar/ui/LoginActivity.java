/*
 * Shows the sign-in form and runs one LoginAsyncTask per button press: the portal call and the
 * picture download run in doInBackground, while the waiting dialog and the handling of the result
 * stay on the UI thread. A successful answer's token and plant fields go to MainActivity as string
 * extras, and an Error's message goes to ShowDialogHandler.
 */
package com.dorririo.solar.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afore.solar.ui.R;
import com.dorririo.solar.bean.Error;
import com.dorririo.solar.bean.Login;
import com.dorririo.solar.bean.Station;
import com.dorririo.solar.util.OmnikUtil;
import com.dorririo.solar.util.ShowDialogHandler;

/**
 * The launcher: signs in to the portal and opens the account's plant in MainActivity. A refusal
 * shows the portal's message.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_username;
	private EditText et_password;
	private ShowDialogHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title bar to use the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.login);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		handler = new ShowDialogHandler();
		((TextView) findViewById(R.id.tv_title)).setText(R.string.login);
		// The side buttons are made INVISIBLE rather than GONE, so they still take their space and
		// the title stays in place.
		findViewById(R.id.btn_left).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		((Button) findViewById(R.id.btn_login)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		new LoginAsyncTask().execute(et_username.getText().toString(), et_password.getText().toString());
	}

	private class LoginAsyncTask extends AsyncTask<String, Void, Object> {
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
		 * visible there.
		 */
		private String username;

		@Override
		protected void onPreExecute() {
			OmnikUtil.showWaitingDialog(LoginActivity.this, getString(R.string.signing_in));
		}

		@Override
		protected Object doInBackground(String... params) {
			username = params[0];
			Object result = OmnikUtil.doLogin(LoginActivity.this, params[0], params[1]);
			// Only a Login that names a picture downloads it; a failed download is logged, and
			// sign-in continues without the picture.
			if (result instanceof Login && ((Login) result).station.pic != null) {
				try {
					OmnikUtil.savePicture(LoginActivity.this, ((Login) result).station.pic);
				} catch (Exception e) {
					Log.w("LoginActivity", "no plant picture: " + e);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The dialog closes whatever the result; a result that is neither a Login nor an Error
			// only closes it.
			OmnikUtil.hideWaitingDialog();
			if (result instanceof Login) {
				Station plant = ((Login) result).station;
				Intent i = new Intent(LoginActivity.this, MainActivity.class);
				i.putExtra("username", username);
				i.putExtra("token", ((Login) result).token);
				i.putExtra("stationID", plant.stationID);
				i.putExtra("name", plant.name);
				i.putExtra("timezone", plant.timezone);
				i.putExtra("country", plant.country);
				i.putExtra("province", plant.province);
				i.putExtra("city", plant.city);
				i.putExtra("street", plant.street);
				i.putExtra("pic", plant.pic);
				i.putExtra("unit", plant.unit);
				startActivity(i);
				finishCurrentActivity();
			} else if (result instanceof Error) {
				OmnikUtil.showError(handler, LoginActivity.this, ((Error) result).errorMessage);
			}
		}
	}
}
