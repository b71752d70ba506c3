/*
 * Checks sign-in: the extras that the login reply puts on MainActivity's intent, the alert for a
 * wrong password, log out through btn_right, and btn_left finishing MainActivity.
 */
package com.dorririo.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.afore.solar.ui.R;
import com.dorririo.solar.bean.Data;
import com.dorririo.solar.bean.Error;
import com.dorririo.solar.ui.LoginActivity;
import com.dorririo.solar.ui.MainActivity;
import com.dorririo.solar.util.OmnikUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign in, log out, and the plants button. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends PortalCase {

	@Test
	public void signInOpensThePlantScreenWithItsExtras() {
		Activity screen = AppDriver.signIn("demo", "sunshine");
		assertTrue(screen instanceof MainActivity);
		Intent i = screen.getIntent();
		assertEquals("demo", i.getStringExtra("username"));
		// Extras are strings even for numeric values, so station 1 and zone 8 arrive as "1" and
		// "8".
		assertEquals("1", i.getStringExtra("stationID"));
		assertEquals("Sunny Roof", i.getStringExtra("name"));
		assertEquals("8", i.getStringExtra("timezone"));
		assertEquals("EUR", i.getStringExtra("unit"));
		assertEquals("Hangzhou", i.getStringExtra("city"));
		// The token extra is live on the portal, so getPlantData with it returns a Data and not an
		// Error.
		assertTrue(OmnikUtil.getPlantData(screen, "demo", "1", i.getStringExtra("token")) instanceof Data);
		// pic holds a name that loadImageFromLocal can load after sign-in.
		assertNotNull(OmnikUtil.loadImageFromLocal(screen, i.getStringExtra("pic")));
	}

	@Test
	public void aRefusedSignInShowsThePortalsMessage() {
		Activity screen = AppDriver.signIn("demo", "moonlight");
		assertTrue(screen instanceof LoginActivity);
		// The portal answers 401 with "Wrong password" for a known user with the wrong password.
		// An unknown user gets a different message.
		assertEquals("Wrong password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void logOutOpensSignInClosesAllAndForgetsTheToken() {
		MainActivity main = (MainActivity) AppDriver.signIn("demo", "sunshine");
		String token = main.getIntent().getStringExtra("token");
		AppDriver.click(main, R.id.btn_right);
		// Log out starts LoginActivity and finishes main, so Back can't return to the plant
		// screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// The old token is refused after log out, and the call returns an Error carrying the
		// portal's session message.
		Object refused = OmnikUtil.getPlantData(main, "demo", "1", token);
		assertEquals("Your session has ended, please sign in again", ((Error) refused).errorMessage);
	}

	@Test
	public void thePlantsButtonClosesThePlantScreen() {
		MainActivity main = (MainActivity) AppDriver.signIn("demo", "sunshine");
		main.findViewById(R.id.btn_left).performClick();
		assertTrue(main.isFinishing());
	}
}
