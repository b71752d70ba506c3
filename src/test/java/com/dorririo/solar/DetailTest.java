/*
 * Opens the plant detail from the first home row and checks its header text, the inverter rows and
 * how the expandable inverter list resizes. It then checks two ways of leaving: Back, and a detail
 * activity finished and destroyed from outside. After the second, main's left button still
 * finishes main.
 */
package com.dorririo.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorririo.solar.ui.DetailActivity;
import com.afore.solar.ui.R;
import com.dorririo.solar.ui.MainActivity;
import com.dorririo.solar.util.OmnikUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plant detail, opened from the home list. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest extends PortalCase {

	@Test
	public void thePlantRowOpensItsDetailWithInvertersAndBackReturns() {
		MainActivity main = (MainActivity) AppDriver.signIn("demo", "sunshine");
		ListView home = (ListView) main.findViewById(R.id.home_subListView);
		home.performItemClick(home.getChildAt(0), 0, 0);
		// Under Robolectric the row click only records the intent, and AppDriver.open starts the
		// activity from it.
		DetailActivity detail = AppDriver.open(shadowOf(main).getNextStartedActivity());

		assertNotNull(((ImageView) detail.findViewById(R.id.iv_detail_station)).getDrawable());
		String shown = AppDriver.text(detail.getWindow().getDecorView());
		// Power of 1141 W and E-today of 33.50 kWh are sums over the plant's inverters. The income
		// of 29.78 is E-total 119.10 kWh at 0.25 a kWh, 29.775 rounded.
		assertTrue(shown, shown.contains("Sunny Roof\nPower:1141W\nIncome:29.78EUR\nE-today:33.50kWh\nE-total:119.10kWh\n"
				+ "12 Wener Road, Hangzhou, China\nCommissioning: 2024-05-01\nCapacity: 6.0kW\n"
				+ "Last received 2026-12-14 17:00\n"));
		// Wi-Fi inverters come first.
		assertTrue(shown, shown.contains("Inverter SN: NLDN3020123\nInverter SN: NLDN3020456\n"));

		ExpandableListView inverters = (ExpandableListView) detail.findViewById(R.id.listView_inverters);
		// Kept for comparison after collapse. The list's layout height is set from its rows rather
		// than left to wrap.
		int height = inverters.getLayoutParams().height;
		inverters.expandGroup(1);
		AppDriver.idle();
		// The list grows by the open row's real height: all its rows, measured anew, take as much.
		int expanded = inverters.getLayoutParams().height;
		// Measuring every row again must give the height the expand produced, which shows that the
		// expand grew the list by exactly the opened row.
		OmnikUtil.setListViewHeightBasedOnChildren(inverters);
		assertEquals(inverters.getLayoutParams().height, expanded);
		shown = AppDriver.text(inverters);
		// Inverter power is shown in kW with three decimals, so 489 W reads 0.489.
		assertTrue(shown, shown.contains("Module: 2\nStatus: Fault\nPower:  0.489kW\nE-today:  14.36kWh\n"
				+ "E-total:  51.04kWh\nLast received:  2026-12-14 17:00\n"));
		inverters.collapseGroup(1);
		// Collapsing takes back exactly what expanding added.
		assertEquals(height, inverters.getLayoutParams().height);

		detail.findViewById(R.id.btn_left).performClick();
		assertTrue(detail.isFinishing());

		// A detail screen that the system ends, not Back, leaves the stack: "plants" still closes the plant screen.
		home.performItemClick(home.getChildAt(0), 0, 0);
		detail = AppDriver.open(shadowOf(main).getNextStartedActivity());
		detail.finish();
		// finish only marks the activity, so onDestroy is run here by hand, as the system would
		// run it.
		AppDriver.instrumentation().callActivityOnDestroy(detail);
		main.findViewById(R.id.btn_left).performClick();
		assertTrue(main.isFinishing());
	}
}
