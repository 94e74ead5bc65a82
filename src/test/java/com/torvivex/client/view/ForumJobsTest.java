/*
 * Robolectric tests that drive the main tabs, the forum tree, a forum's thread list and a thread's
 * floors against the server that TestSupport starts before each test. Each test opens an activity,
 * acts on its views, idles the looper so background loads can land, and then checks views, started
 * intents, toasts and shared preferences. A login helper sets up the client's own login, while
 * post() sets up state on the server directly. Robolectric never runs an activity that was started
 * for a result, so the tests hand each result back with receiveResult, in the same order a user
 * would see it.
 */
package com.torvivex.client.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.TestSupport;
import com.torvivex.client.activity3824.ImageBrowseActivity;
import com.torvivex.client.activity3824.LoginActivity;
import com.torvivex.client.activity3824.MainActivity;
import com.torvivex.client.activity3824.PlateSubActivity;
import com.torvivex.client.activity3824.PlateThemeActivity;
import com.torvivex.client.activity3824.PostsListActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.ThreadDetailActivity;
import com.torvivex.client.activity3824.UserInfoActivity;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.LoginService;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4-7: the main tabs, the forum list, a forum's thread list and a thread's floors. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		// Runs before every test so the HTTP calls each test makes have a server to answer them.
		TestSupport.startServer();
		// Code that checks external storage would otherwise see it as unmounted under Robolectric.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	@After
	public void closeDB() {
		// The AppConfig singleton outlives a single test, so its database is closed after each
		// one.
		AppConfig.getInstance().closeDB();
	}

	private void login(String user, String password) {
		// Goes through the app's own LoginService, so the client stores the login, unlike
		// post("loginPath", ...), which only returns a token.
		TestSupport.Recorder r = new TestSupport.Recorder();
		new LoginService(ctx).login(r, user, password);
		// Waits for a message whose what is one of 4 to 7 and fails unless it is 4, the case these
		// tests need before continuing as a logged-in member.
		assertEquals(4, r.await(4, 5, 6, 7).what);
	}

	/** A request straight to the stand-in, to set up server state. */
	private JSONObject post(String key, String... kv) throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		// kv alternates key and value: ("username", "a", "password", "b") gives {username=a,
		// password=b}. A repeated key keeps its last value, and an odd count throws on kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		// The key is turned into a request path by TorvivexConfig, and the reply must be a JSON
		// object or the constructor throws.
		return new JSONObject(HttpDataUtil.postData(ctx, TorvivexConfig.getReqPath(key), p));
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start, resume and visible.
		T a = Robolectric.buildActivity(c, intent).setup().get();
		// Gives loads started during creation 1.5 s to finish before callers read the views.
		TestSupport.idleFor(1500);
		return a;
	}

	/** Picks an item of the list popup that is showing. */
	private static void pickPopupItem(int position) {
		// The content view of the latest popup is cast to ListView; any other popup content throws
		// ClassCastException.
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// No row view is passed, and the position is also used as the id.
		items.performItemClick(null, position, position);
		TestSupport.idleFor(1500);
	}

	/** A pull-down on the list from y0: finger down, drag far down, release. */
	private static void pull(ViewGroup list, int y0) {
		// Every event shares the down time t, so the list sees one gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		// Twenty-five moves at 60 px steps, from y0 + 60 down to y0 + 1500, all at x 100.
		for (int y = 60; y <= 1500; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y0 + y, 0));
		}
		// The release at y0 + 1500, 1600 ms after the down, ends the drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, 100, y0 + 1500, 0));
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// TextView subclasses such as Button match here too, and a matched view's children are not
		// visited.
		if (v instanceof TextView) {
			// Each text ends with '|', so a row with texts A and B gives "A|B|", and "title|"
			// checks an exact text rather than a prefix.
			sb.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The texts of every row the list's adapter shows. */
	private static String rowTexts(ListView list) {
		StringBuilder sb = new StringBuilder();
		// With a pull head or footer attached, this adapter also counts those rows, which is why
		// the tests see 22 for 20 threads.
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a row for every position, including rows
			// scrolled off screen.
			texts(adapter.getView(i, null, list), sb);
		}
		return sb.toString();
	}

	/** Group titles and forum titles of the forum tree, as "group:forum,forum;". */
	private static String tree(ExpandableListView exList) {
		ExpandableListAdapter a = exList.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Groups and children are read as maps under the keys "g" and "title"; any other item
			// type throws ClassCastException.
			sb.append(((Map<?, ?>) a.getGroup(g)).get("g")).append(':');
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// Trailing commas and semicolons are kept, e.g. "综合交流:灌水乐园,新闻资讯,;".
				sb.append(((Map<?, ?>) a.getChild(g, c)).get("title")).append(',');
			}
			sb.append(';');
		}
		return sb.toString();
	}

	private static void back(Activity a) {
		// Calls onKeyDown directly with only the down event, so the activity's own back handling
		// runs without a key-up.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void mainTabsSwitchPagesShowTheRedDotAndBackTwiceGoesHome() throws Exception {
		// a new member has the unread site announcements
		String name = "tab" + (System.currentTimeMillis() % 100000000L);
		// The name uses the last eight digits of the clock, so repeated runs register new members.
		// An erron of "0" is taken as a successful registration.
		assertEquals("0", post("registerPath", "username", name, "password", "secret1", "password2", "secret1", "email", name + "@t.test").getString("erron"));
		login(name, "secret1");

		MainActivity main = start(MainActivity.class, new Intent(ctx, MainActivity.class));
		// The red dot for the new member's unread announcements.
		assertEquals(View.VISIBLE, main.findViewById(R.id.imageView1).getVisibility());

		// Its children are the five pages, in the same order as the tabs array.
		ViewGroup pages = (ViewGroup) main.findViewById(R.id.main_content_layout);
		int[] tabs = { R.id.main_foot_bar_focus, R.id.main_foot_bar_forum, R.id.main_foot_bar_send_post, R.id.main_foot_bar_community,
				R.id.main_foot_bar_me };
		// Walking from the last tab to the first means every click changes the page. After tab i,
		// only page i is visible and only tab i is selected.
		for (int i = tabs.length - 1; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			TestSupport.idleFor(300);
			for (int j = 0; j < tabs.length; j++) {
				assertEquals("tab " + i + " page " + j, i == j, pages.getChildAt(j).getVisibility() == View.VISIBLE);
				assertEquals(i == j, main.findViewById(tabs[j]).isSelected());
			}
		}

		// back on the forum tab first closes its search bar
		main.findViewById(R.id.main_foot_bar_forum).performClick();
		main.findViewById(R.id.main_forum_bar_search_btn).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_forum_bar_search_layout).getVisibility());
		// Empties the queue of started activities, so the null check after the first warning back
		// press sees only what that press started.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		// Clears earlier toasts, so assertNull can prove that closing the search bar shows none.
		ShadowToast.reset();
		back(main);
		assertEquals(View.GONE, main.findViewById(R.id.main_forum_bar_search_layout).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
		// then one back warns, the second one goes to the home screen
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		back(main);
		// The third press, coming right after the warning, starts the home screen.
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// The activity stays alive: going home does not finish it.
		assertFalse(main.isFinishing());
	}

	@Test
	public void forumTabShowsTheTreeFromServerAndCacheRefreshesAndSwitchesToFavourites() throws Exception {
		// xiaoming keeps 灌水乐园 among his favourite forums
		JSONObject in = post("loginPath", "username", "xiaoming", "password", "123456");
		// Stores forum 2 as the member's favourite on the server.
		post("favForumPath", "token", in.getString("token"), "fid", "2");

		MainActivity main = start(MainActivity.class, new Intent(ctx, MainActivity.class));
		main.findViewById(R.id.main_foot_bar_forum).performClick();
		TestSupport.idleFor(1500);
		ExpandableListView exList = (ExpandableListView) main.findViewById(R.id.home_expandableListView);
		assertEquals("综合交流:灌水乐园,新闻资讯,;站务管理:站务公告,意见建议,;", tree(exList));
		// Both groups start expanded, so flat positions count group headers and children together.
		assertTrue(exList.isGroupExpanded(0) && exList.isGroupExpanded(1));

		// pull to refresh reloads the tree and stamps the time
		View forumPage = ((ViewGroup) main.findViewById(R.id.main_content_layout)).getChildAt(1);
		TextView stamp = (TextView) forumPage.findViewById(R.id.head_lastUpdatedTextView);
		TextView tips = (TextView) forumPage.findViewById(R.id.head_tipsTextView);
		// from below the rows: the group rows are clickable and would take the finger first
		pull(exList, exList.getChildCount() == 0 ? 10 : exList.getChildAt(exList.getChildCount() - 1).getBottom() + 5);
		// Right after the release, before any idling, the head already says it is refreshing.
		assertEquals(main.getString(R.string.refresh_ing), tips.getText().toString());
		TestSupport.idleFor(1500);
		assertTrue(stamp.getText().toString(), stamp.getText().toString().startsWith(main.getString(R.string.lately_refresh)));
		assertEquals(main.getString(R.string.pull_down_refresh), tips.getText().toString());

		// without a network the tree comes from the cache
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after the offline part.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the app takes the offline path, and a new MainActivity loads the
		// tree from its cache.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = start(MainActivity.class, new Intent(ctx, MainActivity.class));
		offline.findViewById(R.id.main_foot_bar_forum).performClick();
		TestSupport.idleFor(1500);
		exList = (ExpandableListView) offline.findViewById(R.id.home_expandableListView);
		assertNotNull("no cached tree", exList.getExpandableListAdapter());
		assertEquals("综合交流:灌水乐园,新闻资讯,;站务管理:站务公告,意见建议,;", tree(exList));
		assertEquals(offline.getString(R.string.no_net_and_check), ShadowToast.getTextOfLatestToast());
		// Restores the network for the favourite login and the later steps of this test.
		shadowOf(cm).setActiveNetworkInfo(online);

		// a forum opens its thread list
		exList.performItemClick(exList.getChildAt(1), 1, 0);
		Intent list = shadowOf(offline).getNextStartedActivity();
		assertEquals(PostsListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("2", list.getStringExtra("fid"));
		assertEquals("灌水乐园", list.getStringExtra("title"));

		// favourite forums need a login first, then show
		offline.findViewById(R.id.main_forum_bar_type_text).performClick();
		// Item 1 of the forum-type popup asks for favourite forums. The client has no login yet,
		// so LoginActivity is started for result with request code 203.
		pickPopupItem(1);
		IntentForResult login = nextForResult(offline);
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(203, login.requestCode);
		login("xiaoming", "123456");
		// The login activity never runs here, so after logging in through the service an OK result
		// is handed back by hand.
		shadowOf(offline).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		TestSupport.idleFor(1500);
		assertEquals("收藏版块", ((TextView) offline.findViewById(R.id.main_forum_bar_type_text)).getText().toString());
		String favs = tree(exList);
		// The favourites tree has its own group and leaves out the 站务管理 group.
		assertTrue(favs, favs.startsWith("我收藏的版块:") && favs.contains("灌水乐园,") && !favs.contains("站务管理"));
		// The choice is saved in shared preferences, so it persists beyond this activity.
		assertEquals("fav", SharedPreUtil.getSetUpInfo(ctx, "forum_type"));
	}

	private static IntentForResult nextForResult(Activity a) {
		// Takes the next intent started for a result off the shadow's queue and fails if there is
		// none.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("nothing started for a result", r);
		return r;
	}

	private static PostsListActivity openForum(Context ctx, String fid, String title) {
		Intent intent = new Intent(ctx, PostsListActivity.class);
		// PostsListActivity reads the forum id and the title it shows from these two extras.
		intent.putExtra("fid", fid);
		intent.putExtra("title", title);
		return start(PostsListActivity.class, intent);
	}

	@Test
	public void threadListPagesRefreshesAndGreysReadThreads() throws Exception {
		PostsListActivity a = openForum(ctx, "5", "意见建议");
		ListView list = (ListView) a.findViewById(R.id.posts_listview);
		assertEquals("意见建议", ((TextView) a.findViewById(R.id.post_list_title)).getText().toString());
		// the pull head and the footer around 20 rows
		assertEquals(22, list.getAdapter().getCount());
		assertTrue(rowTexts(list), rowTexts(list).contains("建议增加夜间模式"));
		assertFalse(rowTexts(list).contains("旧建议存档 02"));

		// load more appends the next page, then there is no more
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.getChildAt(0).performClick();
		TestSupport.idleFor(1500);
		assertTrue(list.getAdapter().getCount() > 22);
		assertTrue(rowTexts(list).contains("旧建议存档 02"));
		// A second load-more finds no further page, and the footer text changes to the load_over
		// string.
		footer.getChildAt(0).performClick();
		TestSupport.idleFor(500);
		assertEquals(a.getString(R.string.load_over), ((TextView) footer.findViewById(R.id.load_more)).getText().toString());

		// pull to refresh goes back to the first page
		pull(list, 10);
		TestSupport.idleFor(1500);
		assertEquals(22, list.getAdapter().getCount());

		// opening a thread greys its title and hands over every loaded thread
		View row = list.getAdapter().getView(2, null, list);
		list.performItemClick(row, 2, 0);
		TextView title = (TextView) row.findViewById(R.id.post_title);
		// The row that was clicked switches to the read colour at once.
		assertEquals(a.getResources().getColor(R.color.post_title_click), title.getCurrentTextColor());
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ThreadDetailActivity.class.getName(), detail.getComponent().getClassName());
		// All 20 threads of the reloaded page are passed on, so the detail screen can swipe
		// between them.
		assertEquals(20, detail.getStringArrayListExtra("tids").size());
		assertEquals(1, detail.getIntExtra("position", -1));
		assertEquals(title.getText().toString(), detail.getStringArrayListExtra("titleNameList").get(1));
		assertEquals("意见建议", detail.getStringExtra("plateName"));

		// the next visit remembers it
		PostsListActivity again = openForum(ctx, "5", "意见建议");
		ListView list2 = (ListView) again.findViewById(R.id.posts_listview);
		TextView read = (TextView) list2.getAdapter().getView(2, null, list2).findViewById(R.id.post_title);
		TextView unread = (TextView) list2.getAdapter().getView(9, null, list2).findViewById(R.id.post_title);
		assertEquals(a.getResources().getColor(R.color.post_title_click), read.getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.post_title_word), unread.getCurrentTextColor());
	}

	@Test
	public void threadListFiltersByThemeAndSubForumAndFavouritesTheForum() throws Exception {
		// The member's login is needed later, for the favourite star and for writing threads.
		login("lily", "lily2024");
		PostsListActivity a = openForum(ctx, "2", "灌水乐园");
		ListView list = (ListView) a.findViewById(R.id.posts_listview);
		TextView title = (TextView) a.findViewById(R.id.post_list_title);
		assertTrue(rowTexts(list).contains("周末去哪儿玩？"));

		// theme filter
		title.performClick();
		// Item 2 of the title popup opens the theme picker for a result.
		pickPopupItem(2);
		IntentForResult pick = nextForResult(a);
		assertEquals(PlateThemeActivity.class.getName(), pick.intent.getComponent().getClassName());
		PlateThemeActivity themes = start(PlateThemeActivity.class, pick.intent);
		ViewGroup chips = (ViewGroup) themes.findViewById(R.id.autobr_linearlayout);
		// Three theme chips; chip 2 is the 分享 theme.
		assertEquals(3, chips.getChildCount());
		assertTrue(texts(chips.getChildAt(2)).startsWith("分享|"));
		chips.getChildAt(2).performClick();
		// Tapping a chip sets the result and finishes the picker, and that result is then handed
		// back to the list.
		assertTrue(themes.isFinishing());
		shadowOf(a).receiveResult(pick.intent, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());
		TestSupport.idleFor(1500);
		assertEquals("分享", title.getText().toString());
		assertTrue(rowTexts(list).contains("分享一组秋天的照片"));
		assertFalse(rowTexts(list).contains("周末去哪儿玩？"));
		// a thread written here has the theme
		a.findViewById(R.id.post_list_write_post).performClick();
		// The write-thread screen receives the current theme as typeid "3".
		assertEquals("3", nextForResult(a).intent.getStringExtra("typeid"));

		// sub-forum
		title.performClick();
		// Item 1 of the title popup opens the sub-forum picker.
		pickPopupItem(1);
		pick = nextForResult(a);
		assertEquals(PlateSubActivity.class.getName(), pick.intent.getComponent().getClassName());
		PlateSubActivity subs = start(PlateSubActivity.class, pick.intent);
		ListView subList = (ListView) subs.findViewById(R.id.plate_sub_list);
		assertTrue(rowTexts(subList), rowTexts(subList).contains("摄影分享|"));
		// Choosing the first sub-forum row sets the result the list receives next.
		subList.performItemClick(subList.getAdapter().getView(0, null, subList), 0, 0);
		shadowOf(a).receiveResult(pick.intent, shadowOf(subs).getResultCode(), shadowOf(subs).getResultIntent());
		TestSupport.idleFor(1500);
		assertEquals("摄影分享", title.getText().toString());
		assertTrue(rowTexts(list).contains("街拍：雨后的老街"));
		assertFalse(rowTexts(list).contains("分享一组秋天的照片"));
		// after writing a thread the sub-forum's list reloads
		a.findViewById(R.id.post_list_write_post).performClick();
		pick = nextForResult(a);
		// After the sub-forum pick, a new thread goes to sub-forum fid 21, not to the parent forum
		// 2.
		assertEquals("21", pick.intent.getStringExtra("fid"));
		// An OK from the writer reloads the current sub-forum, so the title and rows stay those of
		// 摄影分享.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		TestSupport.idleFor(1500);
		assertEquals("摄影分享", title.getText().toString());
		assertTrue(rowTexts(list).contains("街拍：雨后的老街"));
		assertFalse(rowTexts(list).contains("周末去哪儿玩？"));

		// the star favourites the forum, and a second tap takes it back
		PostsListActivity fav = openForum(ctx, "3", "新闻资讯");
		final ImageView star = (ImageView) fav.findViewById(R.id.post_list_save);
		// what the server holds, which the star shows once the favourite forums arrive
		final boolean was = post("myFavForumPath", "token", SharedPreUtil.getToken(ctx), "page", "1", "pagesize", "20")
				.toString().contains("\"fid\":\"3\"");
		// Waits up to 100 × 100 ms for the star to match that state before tapping.
		for (int i = 0; i < 100 && isFavourite(star) != was; i++) {
			TestSupport.idleFor(100);
		}
		// Each tap flips the state, so two taps return the star, and the server, to where they
		// started.
		clickStar(star);
		assertEquals(was ? "已取消收藏" : "收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(!was, isFavourite(star));
		clickStar(star);
		assertEquals(was ? "收藏成功" : "已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(was, isFavourite(star));

		// a theme without threads says so and keeps the list on screen
		fav.findViewById(R.id.post_list_title).performClick();
		// Item 2 opens the theme picker for forum 3. Its chip 1, 国内, has no threads.
		pickPopupItem(2);
		pick = nextForResult(fav);
		themes = start(PlateThemeActivity.class, pick.intent);
		chips = (ViewGroup) themes.findViewById(R.id.autobr_linearlayout);
		assertTrue(texts(chips.getChildAt(1)).startsWith("国内|"));
		chips.getChildAt(1).performClick();
		shadowOf(fav).receiveResult(pick.intent, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());
		TestSupport.idleFor(1500);
		// An empty theme shows the no_threads_yet toast while the earlier list stays visible.
		assertEquals(fav.getString(R.string.no_threads_yet), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, fav.findViewById(R.id.posts_listview).getVisibility());
	}

	/** Taps the star and waits for the server's answer. */
	private static void clickStar(ImageView star) {
		// Counts the toasts already shown, so the loop can spot a new one.
		int shown = ShadowToast.shownToastCount();
		star.performClick();
		// Waits up to 150 × 100 ms for a new toast whose text does not begin with 正在; such a toast
		// is treated as still in progress.
		for (int i = 0; i < 150 && (ShadowToast.shownToastCount() == shown || ShadowToast.getTextOfLatestToast().startsWith("正在")); i++) {
			TestSupport.idleFor(100);
		}
		// then the view fetches the favourite forums again, which the next tap goes by
		TestSupport.idleFor(2000);
	}

	private static boolean isFavourite(ImageView star) {
		// The star counts as a favourite only when its drawable was built from bar_ic_collect_sel;
		// a missing drawable counts as not a favourite.
		return star.getDrawable() != null && shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.bar_ic_collect_sel;
	}

	/** The thread list of a slot of the detail pager. */
	private static ListView slotList(ThreadDetailActivity a, int position) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.torvivexViewPager);
		// Maps a pager position onto one of three child views: position 1 gives child 1, and
		// position 4 would also give child 1.
		return (ListView) pager.getChildAt(position % 3).findViewById(R.id.thread_detail_list);
	}

	@Test
	public void threadDetailShowsFloorsWithLabelsPagesAuthorOnlyAndSwipes() throws Exception {
		// from the thread list of 意见建议: 建议增加夜间模式, then 版规修订讨论（存档） with 12 floors
		PostsListActivity forum = openForum(ctx, "5", "意见建议");
		ListView threads = (ListView) forum.findViewById(R.id.posts_listview);
		// Adapter position 1 is the first thread, since the pull head takes position 0.
		threads.performItemClick(threads.getAdapter().getView(1, null, threads), 1, 0);
		ThreadDetailActivity a = start(ThreadDetailActivity.class, shadowOf(forum).getNextStartedActivity());
		assertEquals("意见建议", ((TextView) a.findViewById(R.id.thread_detail_headerbar_title_textView)).getText().toString());
		String first = rowTexts(slotList(a, 0));
		assertTrue(first, first.contains("建议增加夜间模式|") && first.contains("晚上看帖太亮了"));

		// swipe to the next thread; the floor labels fetched meanwhile now name the floors
		((ViewPager) a.findViewById(R.id.torvivexViewPager)).setCurrentItem(1);
		TestSupport.idleFor(1500);
		ListView list = slotList(a, 1);
		String shown = rowTexts(list);
		assertTrue(shown, shown.contains("版规修订讨论（存档）|"));
		// The first floors carry named labels, later ones a number with "#", and the first page
		// stops at floor 10.
		assertTrue(shown, shown.contains("楼主|") && shown.contains("沙发|") && shown.contains("板凳|") && shown.contains("地板|")
				&& shown.contains("5#|") && shown.contains("第10楼") && !shown.contains("第11楼"));
		TextView pageNumber = (TextView) list.findViewById(R.id.page_number);
		// "1/2" means page 1 of 2: ten floors are shown out of twelve.
		assertEquals("1/2", pageNumber.getText().toString());

		// next page appends floors 11 and 12
		list.findViewById(R.id.page_down).performClick();
		TestSupport.idleFor(1500);
		shown = rowTexts(list);
		assertTrue(shown, shown.contains("第1楼：") && shown.contains("第12楼"));
		assertEquals("2/2", pageNumber.getText().toString());

		// only the author's floors
		a.findViewById(R.id.thread_detail_headerbar_floor).performClick();
		TestSupport.idleFor(1500);
		assertTrue(a.findViewById(R.id.thread_detail_headerbar_floor).isSelected());
		shown = rowTexts(list);
		assertTrue(shown, shown.contains("第1楼：") && shown.contains("第11楼") && !shown.contains("第2楼") && !shown.contains("第12楼"));
		assertEquals("1/1", pageNumber.getText().toString());
	}

	@Test
	public void threadDetailShowsImagesTableAndAdAndOpensImagesAndUsers() throws Exception {
		ArrayList<String> tids = new ArrayList<String>();
		tids.add("3");
		tids.add("4");
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("分享一组秋天的照片");
		titles.add("手机流量套餐怎么选");
		// Built by hand, as the thread list would build it: two thread ids, their titles, the
		// start position and the forum name.
		Intent intent = new Intent(ctx, ThreadDetailActivity.class);
		intent.putStringArrayListExtra("tids", tids);
		intent.putStringArrayListExtra("titleNameList", titles);
		intent.putExtra("position", 0);
		intent.putExtra("plateName", "灌水乐园");
		ThreadDetailActivity a = start(ThreadDetailActivity.class, intent);
		ListView list = slotList(a, 0);

		// author row, text, two images and the attachment, then the reply
		List<Integer> imageRows = new ArrayList<Integer>();
		// Counts the rows that hold an img view; three are expected, two images and the
		// attachment.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getView(i, null, list).findViewById(R.id.img) != null) {
				imageRows.add(i);
			}
		}
		assertEquals(3, imageRows.size());
		View image = list.getAdapter().getView(imageRows.get(0), null, list).findViewById(R.id.img);
		image.performClick();
		IntentForResult browse = nextForResult(a);
		assertEquals(ImageBrowseActivity.class.getName(), browse.intent.getComponent().getClassName());
		// Tapping an image passes its URL to the image browser in the imgUrl extra.
		assertTrue(browse.intent.getStringExtra("imgUrl").endsWith("/img/480x320/e67e22.png"));

		// the author's avatar opens the profile
		list.getAdapter().getView(3, null, list).findViewById(R.id.personal_pic).performClick();
		Intent user = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("3", user.getStringExtra("uid"));

		// the thread-page ad row; its thread opens in place
		View gallery = list.getAdapter().getView(1, null, list).findViewById(R.id.ad_gallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		android.widget.Gallery g = (android.widget.Gallery) gallery;
		// Clicking the selected ad loads its thread into this same page, so the header title and
		// rows change without a new activity.
		g.performItemClick(null, g.getSelectedItemPosition(), 0);
		TestSupport.idleFor(1500);
		assertEquals("推送帖", ((TextView) a.findViewById(R.id.thread_detail_headerbar_title_textView)).getText().toString());
		assertTrue(rowTexts(list).contains("精选：分享一组秋天的照片|"));

		// the table of the next thread
		((ViewPager) a.findViewById(R.id.torvivexViewPager)).setCurrentItem(1);
		TestSupport.idleFor(1500);
		String table = rowTexts(slotList(a, 1));
		assertTrue(table, table.contains("套餐|流量|"));
		// 99元 is in the third column, under 月费, not on 丙（不限量）
		ListView sheet = slotList(a, 1);
		ArrayList<View> cells = new ArrayList<View>();
		for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
			// Collects every view whose text contains 99元, across all rows.
			sheet.getAdapter().getView(i, null, sheet).findViewsWithText(cells, "99元", View.FIND_VIEWS_WITH_TEXT);
		}
		assertEquals(1, cells.size());
		// spec(2, 1) means start column 2, counted from zero, with a span of 1, so the cell sits
		// in the third column.
		assertEquals(GridLayout.spec(2, 1), ((GridLayout.LayoutParams) cells.get(0).getLayoutParams()).columnSpec);
	}

	@Test
	public void serverRefusalsShowOnTheThreadListAndTheThreadDetail() throws Exception {
		// a forum that is gone: its message and a button back
		PostsListActivity a = openForum(ctx, "999", "已删除的版块");
		// A forum the server does not know shows the server's message in the refresh area.
		assertEquals("版块不存在", ((TextView) a.findViewById(R.id.click_to_refresh_text)).getText().toString());
		TextView button = (TextView) a.findViewById(R.id.click_to_refresh);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(a.getString(R.string.back_to_the_previous_level), button.getText().toString());
		// The refresh button becomes a back button and the top bar is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.top_view).getVisibility());
		button.performClick();
		// Tapping it finishes the activity.
		assertTrue(a.isFinishing());

		// a thread that is gone: the loading view goes and the server's message shows
		Intent intent = new Intent(ctx, ThreadDetailActivity.class);
		// A single tid and titleName are passed here, not the tids list used when coming from the
		// thread list.
		intent.putExtra("tid", "999999");
		intent.putExtra("titleName", "已删除的帖子");
		ThreadDetailActivity d = start(ThreadDetailActivity.class, intent);
		// The server's refusal text is shown as a toast.
		assertEquals("帖子不存在或已被删除", ShadowToast.getTextOfLatestToast());
		View page = ((ViewPager) d.findViewById(R.id.torvivexViewPager)).getChildAt(0);
		// On the first page, both the top view and the progress bar are gone once the refusal
		// arrives.
		assertEquals(View.GONE, page.findViewById(R.id.top_view).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.thread_center_progressBar).getVisibility());
	}
}
