/*
 * Runs the app from the splash screen against the test server that TestSupport starts, then prints
 * the class of each activity passed on the way. The last activity's window is then walked to print
 * its visible, non-empty texts and drawn into a PNG under target. printTexts recurses through view
 * groups and skips any subtree that is not visible.
 */
package com.torvivex.client.activity3824;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvivex.client.TestSupport;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the launcher with the server stand-in up, follows the activities it
 * starts until MainActivity shows, prints them and the main screen's texts, and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The server must be up before the launch, since the activities followed below load their
		// start-up data from it.
		TestSupport.startServer();
		List<Activity> passed = TestSupport.follow(SplashActivity.class);
		for (Activity a : passed) {
			System.out.println("activity: " + a.getClass().getSimpleName());
		}
		// The last activity followed is the one on screen; its decor view is the whole window, so
		// texts and picture cover the title bar as well as the content.
		View root = passed.get(passed.size() - 1).getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, which is only non-zero once the
		// activity has been drawn; NATIVE graphics mode makes the draw yield real pixels.
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/main-screen.png");
	}

	private static void printTexts(View v) {
		// A hidden view hides all its children too, so the walk stops here rather than printing
		// texts the screen does not show.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("text: " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
