/*
 * Checks the map tab's single marker for the plant, and the about tab's rows and links. markers
 * finds the map's markers by walking the map object's fields by reflection, breadth first,
 * collecting every Marker it reaches.
 */
package com.dorririo.solar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.afore.solar.ui.R;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dorririo.solar.config.Config;
import com.dorririo.solar.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The plant's marker on the map, the about list and the rate item. */
@RunWith(RobolectricTestRunner.class)
public class MapAboutTest extends PortalCase {

	/** The markers that the map holds (its on-screen query needs the native renderer). */
	private static List<Marker> markers(Object map) throws IllegalAccessException {
		List<Marker> found = new ArrayList<Marker>();
		// An identity set, so an object is queued once even when it overrides equals, and cycles
		// between objects end.
		Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		Deque<Object> todo = new ArrayDeque<Object>(Collections.singleton(map));
		while (!todo.isEmpty()) {
			Object o = todo.poll();
			if (o instanceof Marker) {
				found.add((Marker) o);
			} else if (o instanceof Iterable) {
				for (Object item : (Iterable<?>) o) {
					if (item != null && seen.add(item)) todo.add(item);
				}
			} else if (o instanceof Map) {
				// A map is queued as its values collection, which the Iterable branch then opens.
				// Keys are never followed.
				todo.add(((Map<?, ?>) o).values());
			} else if (o.getClass().getName().startsWith("com.a")) {
				// Walks the class and every superclass, so inherited fields that hold markers are
				// reached too.
				for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
					for (Field f : c.getDeclaredFields()) {
						// Skips static and primitive fields, and any field that trySetAccessible
						// cannot open, such as one in a module that doesn't open its package.
						if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive() || !f.trySetAccessible()) continue;
						Object v = f.get(o);
						if (v != null && seen.add(v)) todo.add(v);
					}
				}
			}
		}
		return found;
	}

	@Test
	public void theMapTabMarksThePlant() throws Exception {
		MainActivity main = (MainActivity) AppDriver.signIn("demo", "sunshine");
		AppDriver.click(main, R.id.btn_map);
		List<Marker> markers = markers(((MapView) main.findViewById(R.id.mapView)).getMap());
		assertEquals(1, markers.size());
		assertEquals("Sunny Roof", markers.get(0).getTitle());
		// The position matches the plant's latitude and longitude in the sample data to within
		// 1e-9.
		assertEquals(30.2741, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(120.1551, markers.get(0).getPosition().longitude, 1e-9);
	}

	@Test
	public void theAboutTabListsItsRowsAndOpensTheWebAndTheStore() {
		MainActivity main = (MainActivity) AppDriver.signIn("demo", "sunshine");
		AppDriver.click(main, R.id.btn_about);
		ListView about = (ListView) main.findViewById(R.id.aboutListView);
		assertEquals("Solar Monitor\nVersion\n1.0\nWeb portal\n" + Config.PORTAL_URL + "\n", AppDriver.text(about));
		about.performItemClick(about.getChildAt(2), 2, 2);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Config.PORTAL_URL, web.getDataString());
		main.findViewById(R.id.about_rate).performClick();
		// The rate item asks for this package through a market: URI. Under Robolectric the intent
		// is only recorded, so no store app is needed.
		assertEquals("market://details?id=com.afore.solar.ui", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
