/*
 * Robolectric tests of AsyncTaskWithHandler's message order and of the two cache tables. runTask
 * posts marker 4 from inside a background callback, which then returns or throws. The recorded
 * what values must then be 1, 4, 3 on success and 1, 4, 2 on failure. The cache tests check
 * replacement by cid, ordering and counts from queryTableData, per-type trimming by
 * ControlTableCount, and that the two services keep separate tables. The database held by
 * AppConfig is closed after each test.
 */
package com.torvivex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The task messages and the cache tables that every service rests on. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

	/**
	 * Robolectric's application context, shared by the task and both database services.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void closeDB() {
		// AppConfig is a static singleton that outlives a single test, so its database is released
		// here.
		AppConfig.getInstance().closeDB();
	}

	private TestSupport.Recorder runTask(final boolean fail) {
		final TestSupport.Recorder r = new TestSupport.Recorder();
		AsyncTaskWithHandler task = new AsyncTaskWithHandler(ctx, r);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			public Integer call(UserTask<Integer, Void, Integer> t, Integer[] params) throws Exception {
				// Fails unless the callback runs off the main looper.
				assertTrue(android.os.Looper.myLooper() != android.os.Looper.getMainLooper());
				// Sent from inside the work, so it must land between the task's own first and last
				// messages.
				r.sendEmptyMessage(4);
				if (fail) {
					// A thrown exception must make the last message 2 instead of 3.
					throw new Exception("boom");
				}
				return 0;
			}
		});
		task.execute(0);
		return r;
	}

	@Test
	public void taskSendsStartThenFinishOrError() {
		TestSupport.Recorder ok = runTask(false);
		ok.await(3);
		assertEquals(Arrays.asList(1, 4, 3), ok.whats());

		TestSupport.Recorder bad = runTask(true);
		bad.await(2);
		// Idling a further 200 ms lets any stray message after the error reach the recorder, where
		// the exact-list check would catch it.
		TestSupport.idleFor(200);
		assertEquals(Arrays.asList(1, 4, 2), bad.whats());
	}

	private static CacheBean bean(String cid, String json, String time, String type) {
		CacheBean b = new CacheBean();
		b.setCid(cid);
		b.setJsonData(json);
		b.setCacheTime(time);
		b.setType(type);
		return b;
	}

	@Test
	public void forumCacheUpsertsByCidAndTrimsTheOldest() {
		ForumDBService.insertData(ctx, bean("a", "{\"v\":1}", "100", "t1"));
		// Same cid as the first insert, so row a now holds v 2 at time 101.
		ForumDBService.insertData(ctx, bean("a", "{\"v\":2}", "101", "t1"));
		ForumDBService.insertData(ctx, bean("b", "{\"v\":3}", "102", "t1"));
		ForumDBService.insertData(ctx, bean("c", "{\"v\":4}", "103", "t2"));

		assertEquals("{\"v\":2}", ((CacheBean) ForumDBService.queryData(ctx, "a")).getJsonData());
		assertNull(ForumDBService.queryData(ctx, "nothing"));
		// With -1 both t1 rows come back oldest first, a (101) then b (102); c is left out as type
		// t2.
		List<String> ads = ForumDBService.queryTableData(ctx, new String[] { "t1" }, -1, "cacheTime asc");
		assertEquals(Arrays.asList("{\"v\":2}", "{\"v\":3}"), ads);
		// With 0 and newest first, only b (time 102) comes back.
		assertEquals(Arrays.asList("{\"v\":3}"),
				ForumDBService.queryTableData(ctx, new String[] { "t1" }, 0, "cacheTime desc"));

		// at the limit the oldest row of that type goes
		ForumDBService.ControlTableCount(ctx, 2, new String[] { "t1" });
		assertNull(ForumDBService.queryData(ctx, "a"));
		// Limit 2 on two t1 rows removed a, leaving b alone.
		assertEquals(1, ForumDBService.queryTableData(ctx, new String[] { "t1" }, -1, null).size());
		// a limit of 0 clears the type, other types stay
		ForumDBService.ControlTableCount(ctx, 0, new String[] { "t1" });
		assertTrue(ForumDBService.queryTableData(ctx, new String[] { "t1" }, -1, null).isEmpty());
		// c, of type t2, survives the clearing of t1.
		assertEquals("{\"v\":4}", ((CacheBean) ForumDBService.queryData(ctx, "c")).getJsonData());
	}

	@Test
	public void torvivexCacheIsItsOwnTable() {
		TorvivexDBService.insertData(ctx, bean("user_info", "{\"u\":1}", "1", "user_info"));
		// Same cid, so the second insert replaces the first.
		TorvivexDBService.insertData(ctx, bean("user_info", "{\"u\":2}", "2", "user_info"));
		assertEquals("{\"u\":2}", ((CacheBean) TorvivexDBService.queryData(ctx, "user_info")).getJsonData());
		// ForumDBService cannot see the row, so the two services use separate tables.
		assertNull(ForumDBService.queryData(ctx, "user_info"));
		assertEquals(1, TorvivexDBService.queryTableData(ctx, new String[] { "user_info" }, -1, null).size());
	}
}
