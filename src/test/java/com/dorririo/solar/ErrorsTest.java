/*
 * Checks the Errors tab. The first page holds the 20 newest errors plus a loading footer, and the
 * second page is fetched once the list reaches its end. A refused page instead gives an empty view
 * and an alert, after the token has been logged out.
 */
package com.dorririo.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.afore.solar.ui.R;
import com.dorririo.solar.bean.PlantErrors;
import com.dorririo.solar.ui.MainActivity;
import com.dorririo.solar.util.OmnikUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Errors tab, 20 a page, the next page at the end of the list. */
@RunWith(RobolectricTestRunner.class)
public class ErrorsTest extends PortalCase {

	@Test
	public void theTabPagesThroughThePlantsErrors() {
		MainActivity main = (MainActivity) AppDriver.signIn("demo", "sunshine");
		AppDriver.click(main, R.id.btn_error);
		ListView list = (ListView) main.findViewById(R.id.errorListView);
		// The sample holds 26 errors of the plant's inverters; the adapter count adds the footer.
		assertEquals(21, list.getAdapter().getCount());
		PlantErrors.PlantError newest = (PlantErrors.PlantError) list.getAdapter().getItem(0);
		// The item keeps the portal's UTC time string. The row shows it at the plant's UTC+8, so
		// 06:00:00 becomes 14:00.
		assertEquals("2026-12-14 06:00:00", newest.time);
		String row = AppDriver.text(list.getAdapter().getView(0, null, list));
		assertEquals("NLDN3020456\nGrid voltage out of range\n2026-12-14 14:00\n", row);

		list.setSelection(20);
		// setSelection alone lays out no rows under Robolectric. populateItems does, so the list
		// reaches its footer and asks for the next page, and idle lets that reply land.
		shadowOf(list).populateItems();
		AppDriver.idle();
		// 20 rows from page 1 plus 6 from page 2 make 26. The footer is gone once the short second
		// page arrives, so the count is rows only.
		assertEquals(26, list.getAdapter().getCount());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void aRefusedPageShowsItsMessageInPlaceOfTheList() {
		MainActivity main = (MainActivity) AppDriver.signIn("demo", "sunshine");
		// Ends the token on the portal, so the tab's page request is answered with the session
		// message instead of errors.
		OmnikUtil.doLogout(main, "demo", main.getIntent().getStringExtra("token"));
		AppDriver.click(main, R.id.btn_error);
		ListView list = (ListView) main.findViewById(R.id.errorListView);
		String message = "Your session has ended, please sign in again";
		assertEquals(message, ((TextView) list.getEmptyView()).getText().toString());
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
