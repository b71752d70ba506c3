/*
 * Checks rules with a tiny data set: formatDate's zone shift, the home gauge at its top image, the
 * inverter status texts, and the alert when the portal is stopped before sign-in.
 */
package com.dorririo.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.afore.solar.ui.R;
import com.dorririo.solar.ui.DetailActivity;
import com.dorririo.solar.ui.LoginActivity;
import com.dorririo.solar.ui.MainActivity;
import com.dorririo.solar.util.OmnikUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** The rules that the screens rest on: time zones, the gauge's cap, the status texts, an unreachable portal. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends PortalCase {

	/** A 1 kW plant at UTC-5 making 2.5 kW, with inverter statuses 65535 and 7. */
	@Override
	protected String dataFile() throws Exception {
		File data = File.createTempFile("portal", ".txt");
		// User u with password p owns plant 9. The plant fields give price 1.0, capacity 1.0 and
		// zone -5. X1 is of type 0 and X2 of type 1, and X1 has one reading of 2500 W.
		Files.writeString(data.toPath(), "user|u|p|9\n"
				+ "plant|9|Tiny|CNY|1.0|1.0|-5|US|NY|Albany|1 Main St|2026-01-01 00:00:00|42.6|-73.7|none.png\n"
				+ "inverter|9|1|X1|0|L1|65535\ninverter|9|2|X2|1|L2|7\n"
				+ "reading|X1|2026-12-01 17:00:00|2500|3.00\n");
		return data.getPath();
	}

	@Test
	public void timesShowInThePlantsZone() {
		// 20:30 at +8 is 04:30 the next day, and 04:00 at -5 is 23:00 the day before, so the date
		// rolls both ways.
		assertEquals("2026-12-15 04:30", OmnikUtil.formatDate("2026-12-14 20:30:00", "yyyy-MM-dd HH:mm", 8));
		assertEquals("2026-12-13 23:00", OmnikUtil.formatDate("2026-12-14 04:00:00", "yyyy-MM-dd HH:mm", -5));
		assertEquals("", OmnikUtil.formatDate("", "HH:mm", 8));
	}

	@Test
	public void theGaugeStopsAtItsLastImageAndStatusesHaveTheirTexts() {
		MainActivity main = (MainActivity) AppDriver.signIn("u", "p");
		// 2.5 kW on a 1.0 kW plant gives ceil(2.5 × 17) = 43, past the last image, so the gauge
		// stops at circle17.
		assertEquals(R.drawable.circle17, shadowOf(((ImageView) main.findViewById(R.id.iv_home_power)).getDrawable())
				.getCreatedFromResId());
		ListView home = (ListView) main.findViewById(R.id.home_subListView);
		home.performItemClick(home.getChildAt(0), 0, 0);
		DetailActivity detail = AppDriver.open(shadowOf(main).getNextStartedActivity());
		ExpandableListView inverters = (ExpandableListView) detail.findViewById(R.id.listView_inverters);
		// Group 0 is X1 and group 1 is X2, Wi-Fi before GPRS. Both are opened so that both status
		// texts are drawn.
		inverters.expandGroup(0);
		inverters.expandGroup(1);
		AppDriver.idle();
		String shown = AppDriver.text(inverters);
		assertTrue(shown, shown.contains("Module: 1\nStatus: Normal\n"));
		assertTrue(shown, shown.contains("Module: 2\nStatus: Unknown\n"));
	}

	@Test
	public void anUnreachablePortalShowsTheConnectionsMessage() {
		// With the server stopped the login request can't connect, so sign-in stays on
		// LoginActivity.
		portal.stop();
		Activity screen = AppDriver.signIn("u", "p");
		assertTrue(screen instanceof LoginActivity);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Matching only "onnect" accepts both Connect and connect in the message.
		assertTrue(message, message.contains("onnect"));
	}
}
