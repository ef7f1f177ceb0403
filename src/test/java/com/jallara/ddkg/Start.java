package com.jallara.ddkg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jallara.ddkg.contains.Contains;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import shopserver.ShopServer;

/**
 * The start, not a test (the test command leaves it out): runs the shop server replacement, points
 * the app at it, builds the manifest's launcher activity under Robolectric and writes a picture of
 * its screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The server starts before baseUrl is pointed at it, so the first request of the launcher
		// screen already reaches it.
		ShopServer server = new ShopServer().start();
		Contains.baseUrl = server.baseUrl();
		System.out.println("shop server replacement at " + server.baseUrl());
		Context context = RuntimeEnvironment.getApplication();
		// The launcher activity is read from the manifest, so this keeps working if it changes.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Drains posted work so the screen is laid out and filled before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		// The size comes from the laid-out decor view. createBitmap throws if the width or height
		// is zero.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the picture matches what was drawn.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen of " + activity.getClass().getName() + " written to " + file);
		server.stop();
	}
}
