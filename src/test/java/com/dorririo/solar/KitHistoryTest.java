/*
 * Checks MySqliteHelper's kit readings on a Robolectric database. Five readings of two serials are
 * inserted, then each query is checked for its rows and for null when nothing matches. The helper
 * gets a cursor factory that records every cursor it makes, so the test can finally check that all
 * of them were closed.
 */
package com.dorririo.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;

import com.dorririo.solar.bean.Graph;
import com.dorririo.solar.bean.KitHistoryBean;
import com.dorririo.solar.sql.MySqliteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Kit readings stored in, and read back from, the asset database user_v2. */
@RunWith(RobolectricTestRunner.class)
public class KitHistoryTest {

	/**
	 * Builds one reading; e_total is always "100" here.
	 */
	private static KitHistoryBean kit(String sn, String date, String time, String power, String eToday) {
		KitHistoryBean k = new KitHistoryBean();
		k.sn = sn;
		k.date = date;
		k.time = time;
		k.power = power;
		k.e_today = eToday;
		k.e_total = "100";
		return k;
	}

	private static List<String> values(List<Graph> graphs) {
		List<String> list = new ArrayList<String>();
		for (Graph g : graphs) {
			list.add(g.datetime + "=" + g.power);
		}
		return list;
	}

	@Test
	public void storesReadingsAndReadsBackCurvesAndSums() {
		List<Cursor> cursors = new ArrayList<Cursor>();
		// The lambda is the cursor factory: it builds a SQLiteCursor for each query and keeps it
		// in cursors.
		MySqliteHelper db = new MySqliteHelper(RuntimeEnvironment.getApplication(), "ignored", (d, driver, table, query) -> {
			cursors.add(new SQLiteCursor(driver, table, query));
			return cursors.get(cursors.size() - 1);
		}, 7);
		String[][] rows = {
				{"A1", "2026-11-30", "12:00", "900", "4.5"},
				{"A1", "2026-12-01", "09:00", "300", "1.0"},
				{"A1", "2026-12-01", "12:00", "1200", "3.5"},
				{"A1", "2026-12-02", "12:00", "800", "2.5"},
				{"B2", "2026-12-01", "12:00", "5000", "20"}};
		for (String[] r : rows) {
			assertTrue(db.insertKitDataIntoDatabase(kit(r[0], r[1], r[2], r[3], r[4])) > 0);
		}
		// One serial and day come back in time order, with power as the value. B2's reading at the
		// same time is not mixed in.
		assertEquals(List.of("09:00=300", "12:00=1200"), values(db.getKitDataOfSN("A1", "2026-12-01")));
		List<String> month = values(db.getLastKitEtodayDataOfSN("A1", "2026-12"));
		assertEquals(2, month.size());
		// One point per day of the month prefix, so 2026-11-30 is left out. 12-02 has only one
		// reading, which gives 800, while 12-01 has two, so its value is not pinned.
		assertTrue(month.toString(), month.get(0).startsWith("2026-12-01=") && month.get(1).equals("2026-12-02=800"));
		// 1.0 + 3.5 + 2.5 = 7.0: every December e_today of A1 is added, not each day's last, and
		// the 4.5 of 11-30 falls outside the month.
		assertEquals(7.0, Double.parseDouble(db.getMonthPowerOfSN("A1", "2026-12")), 1e-9);
		assertEquals("2.5", db.getLastEtodayOfSN("A1", "2026-12-02"));

		// Each query returns null when nothing matches: an unknown serial, a year with no
		// readings, a month before B2's only reading, and a day B2 has none.
		assertNull(db.getKitDataOfSN("C3", "2026-12-01"));
		assertNull(db.getLastKitEtodayDataOfSN("A1", "2025"));
		assertNull(db.getMonthPowerOfSN("B2", "2026-11"));
		assertNull(db.getLastEtodayOfSN("B2", "2026-12-02"));
		// Every query's cursor is closed, with rows or without.
		assertEquals(8, cursors.size());
		assertTrue(cursors.stream().allMatch(Cursor::isClosed));
	}
}
