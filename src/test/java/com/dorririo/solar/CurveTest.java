/*
 * Drives the Curves tab of a signed-in MainActivity and checks the HTML that each chart page loads
 * into its WebView, the day sum text and the date controls. dataFile adds three readings of today
 * to the sample, so the day curve has known points. chart reads a pager page's last loaded HTML,
 * and text and click look up views in main. Each test signs in first and sets main, and only then
 * may the helpers run.
 */
package com.dorririo.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afore.solar.ui.R;
import com.dorririo.solar.ui.HorizontalPager;
import com.dorririo.solar.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/** The Curves tab, its periods and its date moves. */
@RunWith(RobolectricTestRunner.class)
public class CurveTest extends PortalCase {
	/**
	 * Set by each test right after sign-in. chart, text and click all read it, so calling them
	 * before it is set throws a NullPointerException.
	 */
	private MainActivity main;

	/** The sample, plus readings of today at 08:00, 12:00 and 16:00 in the plant's zone (UTC+8). */
	@Override
	protected String dataFile() throws Exception {
		File data = File.createTempFile("portal", ".txt");
		// The readings are UTC times of this date, shifted 8 hours into the plant's day. Power
		// goes 1000, 3000 and 500 W, and e_today rises 1.00, 9.00 and 12.50.
		String today = LocalDate.now().toString();
		// Appends to the sample rather than replacing it, so the account, the plant and its
		// inverters come from the sample file.
		Files.writeString(data.toPath(), Files.readString(new File(AppDriver.SAMPLE).toPath())
				+ "reading|NLDN3020123|" + today + " 00:00:00|1000|1.00\n"
				+ "reading|NLDN3020123|" + today + " 04:00:00|3000|9.00\n"
				+ "reading|NLDN3020123|" + today + " 08:00:00|500|12.50\n");
		return data.getPath();
	}

	/**
	 * Returns the HTML last loaded into the WebView at the given child index of the pager. The
	 * tests read index 9 for the current period and index 5 after total or a date pick.
	 */
	private String chart(int page) {
		HorizontalPager pager = (HorizontalPager) main.findViewById(R.id.day_curveViewFlipper);
		return shadowOf((WebView) pager.getChildAt(page)).getLastLoadDataWithBaseURL().data;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		AppDriver.click(main, id);
	}

	@Test
	public void theTabLoadsTodaysCurveAndEachPeriod() {
		main = (MainActivity) AppDriver.signIn("demo", "sunshine");
		click(R.id.btn_curve);
		String html = chart(9);
		// Readings of 1000, 3000 and 500 W show as 1.00, 3.00 and 0.50 kW. Slots 3 to 5 are
		// written with no value, so the chart keeps six slots with only three filled.
		assertTrue(html, html.contains("var data = [[0,1.00],[1,3.00],[2,0.50],[3,],[4,],[5,],];"));
		assertTrue(html, html.contains("var labels = [[0,\"08:00\"],[1,\"12:00\"],[2,\"16:00\"],];"));
		assertTrue(html, html.contains("showLine = true, showBar = false, unit = \"kW\""));
		// The day sum is the day's last e_today, 12.50, not 1.00 + 9.00 + 12.50 = 22.50.
		assertEquals("Σ:12.50kWh", text(R.id.tv_curve_datepower));
		// On today's date the next arrow is disabled, so the tab can't move past the current day.
		assertFalse(main.findViewById(R.id.iv_next).isEnabled());

		click(R.id.radio_month);
		html = chart(9);
		int day = LocalDate.now().getDayOfMonth();
		// Month points are indexed from 0, so day d of the month sits at index d - 1 (the 14th at
		// 13) and holds that day's 12.50 kWh.
		assertTrue(html, html.contains("[" + (day - 1) + ",12.50]"));
		assertTrue(html, html.contains("showLine = false, showBar = true, unit = \"kWh\""));
		click(R.id.radio_year);
		// The year chart labels its twelve months, the last at index 11 as "12".
		assertTrue(chart(9).contains("[11,\"12\"]"));
		// Total has no date, so it leaves the current period's page 9 for page 5.
		click(R.id.radio_total);
		assertTrue(chart(5).contains("[0,\"2025\"]"));
		// INVISIBLE rather than GONE, so the date row still takes its space in the layout.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.dateLayout).getVisibility());
	}

	/**
	 * Picks 2026-12-13 in the date dialog, then moves a day at a time by swipe and by the arrows,
	 * checking the date, the sum and its colour. It ends by holding back the task executor to
	 * count pending requests.
	 */
	@Test
	public void theDateDialogArrowsAndSwipeMoveTheDate() {
		main = (MainActivity) AppDriver.signIn("demo", "sunshine");
		click(R.id.btn_curve);
		click(R.id.tv_date);
		// The date view opens its dialog through Activity.showDialog, and the shadow records the
		// id that was asked for.
		assertEquals(Integer.valueOf(1), shadowOf(main).getLastShownDialogId());
		// Robolectric's showDialog calls only onCreateDialog(int): do Android's part of it here.
		Dialog dialog = ReflectionHelpers.callInstanceMethod(main, "onCreateDialog",
				ClassParameter.from(int.class, 1), ClassParameter.from(Bundle.class, null));
		// Run with the same id and dialog, after onCreateDialog, in the order Android uses, so
		// whatever the activity sets here is in place before the dialog shows.
		ReflectionHelpers.callInstanceMethod(main, "onPrepareDialog", ClassParameter.from(int.class, 1),
				ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, null));
		// show() must come before getButton, since an AlertDialog builds its buttons only when
		// first shown and getButton gives null until then.
		dialog.show();
		((DatePickerDialog) dialog).updateDate(2026, 11, 13);
		((DatePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// updateDate counts months from 0, so 11 is December, which tv_date shows as 2026-12-13.
		// idle lets the request started by the pick finish before the checks.
		AppDriver.idle();
		assertEquals("2026-12-13", text(R.id.tv_date));
		assertEquals("Σ:26.05kWh", text(R.id.tv_curve_datepower));
		assertTrue(chart(5).contains("[0,\"07:00\"]"));

		// A swipe to the right shows the page before: the day before, which has no readings.
		HorizontalPager pager = (HorizontalPager) main.findViewById(R.id.day_curveViewFlipper);
		// All four events share the down time t. x goes 20, 120 and 250 at a fixed y of 50: a
		// 230-pixel drag to the right, which the pager takes as a move to the page before.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 250, 50, 0));
		AppDriver.idle();
		assertEquals("2026-12-12", text(R.id.tv_date));
		assertEquals("Σ:0.00kWh", text(R.id.tv_curve_datepower));
		assertEquals(Color.RED, ((TextView) main.findViewById(R.id.tv_curve_datepower)).getCurrentTextColor());

		// Next goes from the 12th to the 13th, and the two pre clicks then go back one day each,
		// to the 11th.
		click(R.id.iv_next);
		assertEquals("2026-12-13", text(R.id.tv_date));
		click(R.id.iv_pre);
		click(R.id.iv_pre);
		assertEquals("2026-12-11", text(R.id.tv_date));

		// A date move leaves one request to answer, and the next move cancels it: no older reply lands last.
		List<Runnable> queued = new ArrayList<Runnable>();
		// From here on, every task that AsyncTask hands to its executor is only collected in
		// queued and never run, so the two clicks below leave their requests pending.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		click(R.id.iv_next);
		click(R.id.iv_next);
		// AsyncTask submits a FutureTask, which is why each Runnable can be cast to Future. Of the
		// two requests, only the second is left uncancelled.
		assertEquals(1, queued.stream().filter(task -> !((Future<?>) task).isCancelled()).count());
	}
}
