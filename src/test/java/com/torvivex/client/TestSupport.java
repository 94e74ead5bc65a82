package com.torvivex.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torvivex.client.activity3824.GuideActivity;
import com.torvivex.client.activity3824.MainActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.stub.TorvivexStubServer;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Starts the server stand-in once, and records what the services send to their handlers. */
public class TestSupport {

	private static TorvivexStubServer server;

	public static void startServer() throws IOException {
		// each test is a fresh process: no pooled connections left by an earlier test's app
		com.torvivex.client.http.HttpDataUtil.httpClient = null;
		if (server == null) {
			try {
				// The port comes from the configured web URL, so the app's requests reach this
				// server.
				server = TorvivexStubServer.start(new URL(TorvivexConfig.getWebUrl()).getPort());
			} catch (java.net.BindException e) {
				// already listening (another sandbox of this JVM started it)
			}
		}
	}

	/** A handler on the main looper that keeps a copy of every message. */
	public static class Recorder extends Handler {
		/**
		 * Copies each message because the looper recycles the original once handleMessage returns;
		 * keeping it would leave fields reset or reused.
		 */
		public final List<Message> messages = new ArrayList<Message>();

		public Recorder() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}

		public List<Integer> whats() {
			List<Integer> w = new ArrayList<Integer>();
			for (Message m : messages) {
				w.add(m.what);
			}
			return w;
		}

		public Message find(int what) {
			for (Message m : messages) {
				if (m.what == what) {
					return m;
				}
			}
			return null;
		}

		/** Runs the main looper until a message with one of the given codes came. */
		public Message await(int... whats) {
			return TestSupport.await(this, whats);
		}
	}

	/**
	 * Scans recorded messages in arrival order, so the earliest message matching any of the codes
	 * wins. After 15 s of wall time the test fails and lists the codes that did come; with no
	 * codes given it always fails.
	 */
	public static Message await(Recorder r, int... whats) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : r.messages) {
				for (int w : whats) {
					if (m.what == w) {
						return m;
					}
				}
			}
			sleep(20);
		}
		fail("no message " + java.util.Arrays.toString(whats) + ", got " + r.whats());
		return null;
	}

	/** Runs the main looper for a while, letting background tasks finish; on a busy machine longer, up to 10 s more. */
	public static void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Runs at least ms, then keeps going while busy() holds, up to ms + 10000. For example,
		// idleFor(20) takes about 20 ms when idle and at most about 10.02 s on a busy machine.
		while (System.currentTimeMillis() < end || (busy() && System.currentTimeMillis() < end + 10000)) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a task of the program's, or the stand-in's answer to one, is still at work. */
	private static boolean busy() {
		// Only RUNNABLE or BLOCKED threads count. Pool threads parked in WAITING between tasks do
		// not keep the loop going.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			Thread.State state = t.getState();
			if ((state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)
					&& (t.getName().startsWith("UserTask") || t.getName().startsWith("torvivex-stub"))) {
				return true;
			}
		}
		return false;
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Does the host's part from the launcher on: runs the main looper (advancing the clock), builds each
	 * activity that the current one starts, taps the guide's last page, until MainActivity shows.
	 * Returns the activities passed, MainActivity last.
	 */
	public static List<Activity> follow(Class<? extends Activity> launcher) {
		List<Activity> passed = new ArrayList<Activity>();
		// the device has its SD card in
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Activity current = Robolectric.buildActivity(launcher).setup().get();
		passed.add(current);
		// After 30 s the loop gives up without MainActivity, and the list then ends with whatever
		// screen was reached.
		long end = System.currentTimeMillis() + 30000;
		while (!(current instanceof MainActivity) && System.currentTimeMillis() < end) {
			// idleFor advances the looper clock, so delayed posts such as splash timers run. The
			// sleep lets background threads move.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			sleep(20);
			if (current instanceof GuideActivity) {
				android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) current.findViewById(R.id.guide_view);
				pager.setCurrentItem(2);
				current.findViewById(R.id.guide_view_3).performClick();
			}
			// Taking the next started intent consumes it, so each started activity is built only
			// once.
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null) {
				try {
					// The intent must name its component; an implicit intent has none here.
					Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					current = Robolectric.buildActivity(c, next).setup().get();
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				passed.add(current);
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		return passed;
	}
}
