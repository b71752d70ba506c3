/*
 * Runs the app once end to end under Robolectric's native graphics. PortalStub serves the data
 * file on the port taken from Config's address, AppDriver signs in, and the resulting screen is
 * printed as text and drawn to a PNG.
 */
package com.dorririo.solar;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorririo.solar.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.net.URI;

import portal.PortalStub;

/**
 * The README's start (not part of the test run): the portal stand-in on its sample data at the
 * address in Config, then the app from its launcher; signs in with -Dusername and -Dpassword,
 * prints the screen that opens and saves it as -Dscreen (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The port is read before startPortal rewrites PORTAL_URL, so the portal listens where
		// Config first pointed.
		PortalStub portal = AppDriver.startPortal(System.getProperty("data", AppDriver.SAMPLE),
				URI.create(Config.PORTAL_URL).getPort());
		Activity screen = AppDriver.signIn(System.getProperty("username", "demo"),
				System.getProperty("password", "sunshine"));
		View root = screen.getWindow().getDecorView();
		System.out.println("==== " + screen.getClass().getSimpleName() + " ====");
		System.out.print(AppDriver.text(root));
		// A dialog that is showing, such as the message from a refused sign-in, is printed after
		// the screen's text.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("[dialog] " + AppDriver.text(dialog.getWindow().getDecorView()));
		}
		// The window is laid out at exactly 480 by 800 before drawing, so the picture has a fixed
		// size whatever the host.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = System.getProperty("screen", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("==== saved " + file + " ====");
		portal.stop();
	}
}
