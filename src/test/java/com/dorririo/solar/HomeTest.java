/*
 * Checks the Home tab's figures after sign-in against the sample data, the timed refresh every
 * Config.REFRESH_INTERVAL, and that a smaller income after a refresh leaves no digits of the
 * larger one. digits rebuilds a shown number from the seven one-character TextViews of a row.
 */
package com.dorririo.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.afore.solar.ui.R;
import com.dorririo.solar.bean.Login;
import com.dorririo.solar.config.Config;
import com.dorririo.solar.ui.MainActivity;
import com.dorririo.solar.util.OmnikUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** The Home tab, computed by the stand-in from the sample data, and its timed refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends PortalCase {

	/**
	 * Joins the texts of tv_home_<row>_6 down to tv_home_<row>_0, so position 6 is the leftmost.
	 * For "8.38" the three unused left positions hold empty text. A name with no id gives 0,
	 * findViewById gives null and getText then throws.
	 */
	private static String digits(MainActivity main, String row) {
		StringBuilder sb = new StringBuilder();
		for (int i = 6; i >= 0; i--) {
			int id = main.getResources().getIdentifier("tv_home_" + row + "_" + i, "id", main.getPackageName());
			sb.append(((TextView) main.findViewById(id)).getText());
		}
		return sb.toString();
	}

	@Test
	public void homeTabShowsThePlantFromThePortal() {
		MainActivity main = (MainActivity) AppDriver.signIn("demo", "sunshine");
		assertEquals("Sunny Roof", ((TextView) main.findViewById(R.id.tv_home_name)).getText().toString());
		assertEquals("EUR", ((TextView) main.findViewById(R.id.tv_home_unit)).getText().toString());
		// Latest e_today of both inverters: 33.50 kWh at 0.25 EUR; all days' energy: 119.10 kWh.
		assertEquals("8.38", digits(main, "today"));
		assertEquals("29.78", digits(main, "total"));
		assertEquals("E-today: 33.50kWh", ((TextView) main.findViewById(R.id.tv_home_etoday)).getText().toString());
		assertEquals("E-total: 119.10kWh", ((TextView) main.findViewById(R.id.tv_home_etotal)).getText().toString());
		// The portal's 1141 W is shown in kW with three decimals.
		assertEquals("1.141", ((TextView) main.findViewById(R.id.tv_home_power)).getText().toString());
		// 1.141 of 6 kW: ceil(0.19 * 17) = 4.
		assertEquals(R.drawable.circle4, shadowOf(((ImageView) main.findViewById(R.id.iv_home_power)).getDrawable())
				.getCreatedFromResId());
		String list = AppDriver.text(main.findViewById(R.id.home_subListView));
		assertTrue(list, list.contains("Sunny Roof\n12 Wener Road, Hangzhou, China\n"));
		// CO2 is 0.997 kg a kWh: 33.50 gives 33.40 and 119.10 gives 118.74, each rounded to two
		// places by the portal and shown with three. Trees divide that by 18.3, giving 1.83 and
		// 6.49.
		assertTrue(list, list.contains("Today 33.400 kg, total 118.740 kg"));
		assertTrue(list, list.contains("Today 1.830, total 6.490"));
	}

	@Test
	public void theTimedRefreshLoadsAgainAndARefusedCallShowsItsMessage() {
		MainActivity main = (MainActivity) AppDriver.signIn("demo", "sunshine");
		// Leaving the app and coming back keeps one refresh an interval.
		AppDriver.instrumentation().callActivityOnPause(main);
		AppDriver.instrumentation().callActivityOnResume(main);
		// Ends the token on the portal, so the next timed refresh is refused.
		OmnikUtil.doLogout(main, "demo", main.getIntent().getStringExtra("token"));
		// Counted before the interval. Exactly one new dialog after it shows that one refresh ran
		// after pause and resume, not two.
		int shown = ShadowDialog.getShownDialogs().size();
		// Advancing the main looper's clock by one interval runs the posted refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.REFRESH_INTERVAL));
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertEquals("Your session has ended, please sign in again",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aShorterIncomeLeavesNoOldDigits() throws Exception {
		MainActivity main = (MainActivity) AppDriver.signIn("demo", "sunshine");
		// The portal's figures drop: the same account and plant, with no readings.
		File data = File.createTempFile("portal", ".txt");
		// Keeps every line except the readings, so the account and plant remain and all energy is
		// 0.
		Files.write(data.toPath(), Files.readAllLines(Path.of(AppDriver.SAMPLE)).stream()
				.filter(line -> !line.startsWith("reading|")).toList());
		// The new server takes the port of Config.PORTAL_URL. Assigning it to portal makes @After
		// stop this server and not the old one.
		portal.stop();
		portal = AppDriver.startPortal(data.getPath(), URI.create(Config.PORTAL_URL).getPort());
		// A new server holds no tokens, so a fresh login is made and its token is written into
		// main's token field for the refresh to send.
		ReflectionHelpers.setField(main, "token", ((Login) OmnikUtil.doLogin(main, "demo", "sunshine")).token);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.REFRESH_INTERVAL));
		// 0.00 is shorter than 29.78, and digits joins all seven positions, so any digit left over
		// from the old figure would show in this string.
		assertEquals("0.00", digits(main, "total"));
	}
}
