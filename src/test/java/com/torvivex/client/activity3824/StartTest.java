/*
 * Checks that the launch path differs between the first and later runs. The first run goes splash,
 * guide, main; after the background start-up work has had two seconds to cache the cover, a second
 * launch goes splash, cover, main. Both runs land on pager 1. The server starts before the test
 * and the app config's database is closed after it.
 */
package com.torvivex.client.activity3824;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.torvivex.client.TestSupport;
import com.torvivex.client.config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void server() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void closeDB() {
		AppConfig.getInstance().closeDB();
	}

	/**
	 * Reduces the followed activities to their classes, in order, so the whole path compares in
	 * one assertEquals.
	 */
	private static List<Class<?>> classes(List<Activity> passed) {
		List<Class<?>> c = new ArrayList<Class<?>>();
		for (Activity a : passed) {
			c.add(a.getClass());
		}
		return c;
	}

	@Test
	public void firstRunShowsTheGuideThenLaterRunsTheCover() {
		List<Activity> first = TestSupport.follow(SplashActivity.class);
		assertEquals(Arrays.<Class<?>> asList(SplashActivity.class, GuideActivity.class, MainActivity.class), classes(first));
		// the start-up reply names the forum tab (1) as the home tab
		assertEquals(1, ((MainActivity) first.get(2)).flingView.getCurrentPager());

		// the start-up work caches the cover in the background
		TestSupport.idleFor(2000);
		// A second follow in the same test shares the preferences and files the first run left
		// behind, which is what turns the guide into the cover.
		List<Activity> later = TestSupport.follow(SplashActivity.class);
		assertEquals(Arrays.<Class<?>> asList(SplashActivity.class, CoverActivity.class, MainActivity.class), classes(later));
		assertEquals(1, ((MainActivity) later.get(2)).flingView.getCurrentPager());
	}
}
