/*
 * Drives the account screens in Robolectric against the local server that TestSupport starts
 * before each test. Work that answers asynchronously is awaited by polling: TRIES rounds of
 * TestSupport.idleFor(20), each checking whether the screen or toast has changed yet. The tests
 * chain screens by hand. They take the intent an activity started from its shadow, build that
 * activity with start(), and hand results back with receiveResult. A login made by one step is
 * seen by the next because the token and user data go through SharedPreUtil and the database on
 * the same application context.
 */
package com.torvivex.client.activity3824;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.TestSupport;
import com.torvivex.client.adapter.MyFavThreadListAdapter;
import com.torvivex.client.adapter.MyPostThreadListAdapter;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.LoginService;
import com.torvivex.client.service.PostFavoriteService;
import com.torvivex.client.util.SharedPreUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13-18: login, register, QQ login, the me tab, profiles, notice detail. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** Rounds of 20 ms the tests wait for a screen to fill (the machine may be busy). */
	private static final int TRIES = 1500;

	/**
	 * The application context, shared with every activity the tests build, so a token that a
	 * service saves through it is the one SharedPreUtil later reads on any screen.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		// Resets the HTTP client and starts the server only if this JVM has not started it yet.
		TestSupport.startServer();
		// Code that checks the external storage state sees the SD card mounted, as
		// TestSupport.follow also sets for the start path.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	@After
	public void closeDB() {
		// AppConfig is reached through getInstance and so outlives a single test; closing its
		// database here keeps the handle from carrying into the next test.
		AppConfig.getInstance().closeDB();
	}

	private void login(String user, String password) {
		TestSupport.Recorder r = new TestSupport.Recorder();
		new LoginService(ctx).login(r, user, password);
		// Waiting on all four codes 4 to 7 lets a failed login return at once and fail the assert,
		// instead of running out the 15 s timeout in await. Only code 4 passes.
		assertEquals(4, r.await(4, 5, 6, 7).what);
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// Checks the intent names class c before building, so a different screen fails here with
		// both class names rather than later with a cast or a missing view.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void untilFinishing(Activity a) {
		// With TRIES = 1500, this waits at least 1500 x 20 ms = 30 s, and longer when idleFor
		// stretches a round because a background task is still running.
		for (int i = 0; i < TRIES && !a.isFinishing(); i++) {
			TestSupport.idleFor(20);
		}
		// The message carries the activity's toString, so a failure shows which screen stayed
		// open.
		assertTrue(a + " did not finish", a.isFinishing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The post titles a list of the me tab shows, found by the adapter it holds. */
	private static List<String> titles(View root, Class<?> adapterClass) {
		List<String> out = new ArrayList<String>();
		// Finds the list by the adapter it wraps; when none is found yet, the result is an empty
		// list, not an error.
		ListView lv = list(root, adapterClass);
		if (lv != null) {
			ListAdapter a = lv.getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				// getView with a null convertView builds each row anew, off screen too. The
				// HeaderViewListAdapter also hands back its header and footer rows, which have no
				// post_title, so the null check drops them.
				TextView t = (TextView) a.getView(i, null, lv).findViewById(R.id.post_title);
				if (t != null) {
					out.add(t.getText().toString());
				}
			}
		}
		return out;
	}

	private static ListView list(View v, Class<?> adapterClass) {
		// Matches only a ListView whose adapter is a HeaderViewListAdapter wrapping an instance of
		// adapterClass. A list given the adapter directly, with no header or footer, is not found.
		if (v instanceof ListView && ((ListView) v).getAdapter() instanceof HeaderViewListAdapter
				&& adapterClass.isInstance(((HeaderViewListAdapter) ((ListView) v).getAdapter()).getWrappedAdapter())) {
			return (ListView) v;
		}
		// Depth-first search in child order, so the first matching list in the tree wins.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView lv = list(((ViewGroup) v).getChildAt(i), adapterClass);
				if (lv != null) {
					return lv;
				}
			}
		}
		return null;
	}

	private static List<String> waitTitles(View root, Class<?> adapterClass, String wanted) {
		List<String> t = titles(root, adapterClass);
		// Gives back the last titles read even if wanted never came; callers assert on the result
		// themselves.
		for (int i = 0; i < TRIES && !t.contains(wanted); i++) {
			TestSupport.idleFor(20);
			t = titles(root, adapterClass);
		}
		return t;
	}

	/** The main screen as the start path leaves it (the start-up reply names the forum tab). */
	private static MainActivity main() {
		List<Activity> passed = TestSupport.follow(SplashActivity.class);
		// The last activity passed is MainActivity only if follow reached it within its 30 s;
		// otherwise this cast throws.
		return (MainActivity) passed.get(passed.size() - 1);
	}

	@Test
	public void loginFromTheMeTabSavesTheUserAndFillsTheHeader() {
		MainActivity main = main();
		main.findViewById(R.id.main_foot_bar_me).performClick();
		// Before any login the header shows the placeholder name and the login button.
		assertEquals("昵称", text(main, R.id.person_center_user_name));
		assertEquals("登录", text(main, R.id.person_center_login_btn));

		main.findViewById(R.id.person_center_login_btn).performClick();
		// The me tab opens the login screen for a result with request code 101; the same intent is
		// reused below to start a second login screen.
		ShadowActivity.IntentForResult go = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(101, go.requestCode);
		LoginActivity login = start(LoginActivity.class, go.intent);

		// local checks, then the server's answer to a wrong password
		login.findViewById(R.id.login).performClick();
		// An empty username is caught on the screen itself, before anything is sent.
		assertEquals("请输入用户名", text(login, R.id.login_hint));
		type(login, R.id.edit_username, "admin");
		type(login, R.id.edit_password, "wrong");
		login.findViewById(R.id.login).performClick();
		// The wrong-password hint comes from the server's reply, so the loop waits until the hint
		// changes to it.
		for (int i = 0; i < TRIES && !"密码错误".equals(text(login, R.id.login_hint)); i++) {
			TestSupport.idleFor(20);
		}
		assertEquals("密码错误", text(login, R.id.login_hint));
		// A refused login saves no token: the stored token stays the empty string.
		assertEquals("", SharedPreUtil.getToken(login));

		type(login, R.id.edit_password, "admin123");
		login.findViewById(R.id.login).performClick();
		// A successful login closes the screen with RESULT_OK; the loop waits because the reply
		// arrives on a background task.
		untilFinishing(login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("登录成功，欢迎回来", ShadowToast.getTextOfLatestToast());
		assertFalse("".equals(SharedPreUtil.getToken(login)));
		// The saved avatar URL points at the local server the tests run against.
		assertTrue(SharedPreUtil.getSetUpInfo(login, "userinfo_avtUrl").startsWith("http://127.0.0.1"));

		// back on the me tab: name and the sign-in button
		shadowOf(main).receiveResult(go.intent, Activity.RESULT_OK, null);
		// Handing RESULT_OK back for request 101 makes the me tab refill its header: the user's
		// name, and the button now offers signing in.
		assertEquals("admin", text(main, R.id.person_center_user_name));
		assertEquals("签到", text(main, R.id.person_center_login_btn));

		// the next login screen is filled with the saved name and password
		LoginActivity again = start(LoginActivity.class, go.intent);
		// A second login screen, started with the same intent, comes up filled with the name and
		// password saved by the login above.
		assertEquals("admin", text(again, R.id.edit_username));
		assertEquals("admin123", text(again, R.id.edit_password));
	}

	@Test
	public void registerChecksTheFormThenCreatesTheAccount() {
		LoginActivity login = start(LoginActivity.class, new Intent(ctx, LoginActivity.class));
		login.findViewById(R.id.to_register).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		RegisterActivity reg = start(RegisterActivity.class, toRegister);

		// Each row fills one more field than the row before. Row by row, the toasts below name the
		// first field still wrong: an empty username, then an empty password, then two passwords
		// that differ, then a missing email.
		String[][] form = { { "", "", "", "" }, { "zhang", "", "", "" }, { "zhang", "secret1", "secret2", "" },
				{ "zhang", "secret1", "secret1", "" } };
		String[] toasts = { "请输入用户名", "请输入密码", "两次输入的密码不一致", "请输入邮箱" };
		for (int i = 0; i < form.length; i++) {
			fill(reg, form[i]);
			reg.findViewById(R.id.register_submit).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			// A local check leaves the register screen open so the user can correct the form.
			assertFalse(reg.isFinishing());
		}

		// a taken name: the server's message, and the screen ends
		fill(reg, new String[] { "admin", "secret1", "secret1", "a@b.cn" });
		reg.findViewById(R.id.register_submit).performClick();
		// The register screen closes after the server answers, even when it refuses the name.
		untilFinishing(reg);
		assertEquals("该用户名已被注册", ShadowToast.getTextOfLatestToast());

		// A name unlikely to be taken already: the clock in ms modulo 100000000 keeps up to eight
		// digits, e.g. 1700000012345 gives u12345.
		String name = "u" + (System.currentTimeMillis() % 100000000L);
		// The first register screen has finished, so a fresh one is built from the same intent.
		reg = start(RegisterActivity.class, toRegister);
		fill(reg, new String[] { name, "secret1", "secret1", name + "@mail.cn" });
		reg.findViewById(R.id.register_submit).performClick();
		untilFinishing(reg);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// the new account logs in
		login(name, "secret1");
	}

	private static void fill(RegisterActivity reg, String[] f) {
		type(reg, R.id.register_user_name, f[0]);
		type(reg, R.id.register_password, f[1]);
		type(reg, R.id.register_check_password, f[2]);
		type(reg, R.id.register_user_email, f[3]);
	}

	@Test
	public void qqLoginReadsTheCallbackPageAndEndsTheLoginScreen() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent(ctx, LoginActivity.class));
		login.findViewById(R.id.qq_login).performClick();
		ShadowActivity.IntentForResult go = shadowOf(login).getNextStartedActivityForResult();
		// The login screen opens QqLoginActivity for a result with request code 101, the same code
		// the me tab uses to open the login screen.
		assertEquals(101, go.requestCode);
		QqLoginActivity qq = start(QqLoginActivity.class, go.intent);
		WebView web = (WebView) qq.findViewById(R.id.web_login);
		String start = TorvivexConfig.getReqPath("qqLoginPath");
		// On creation the web view loads the configured qqLoginPath.
		assertEquals(start, shadowOf(web).getLastLoadedUrl());
		// a refusal, or the right button with no login, closes the QQ screen without RESULT_OK: the login form stays
		QqLoginActivity refused = start(QqLoginActivity.class, go.intent);
		// Fetches over HTTP the callback page for a refused login (qq=x), which the web view would
		// otherwise have loaded.
		String bad = get(start + "?mod=login&op=callback&qq=x");
		WebView refusedWeb = (WebView) refused.findViewById(R.id.web_login);
		// Tells the activity the callback URL has finished loading, as the WebView would.
		shadowOf(refusedWeb).getWebViewClient().onPageFinished(refusedWeb, start + "?mod=login&op=callback&qq=x");
		((QqLoginActivity.InJavaScriptLocalObj) shadowOf(refusedWeb)
				.getJavascriptInterface("local_obj")).showSource("<head>" + bad.substring(bad.indexOf("<body>")) + "</head>");
		untilFinishing(refused);
		assertEquals("QQ授权失败，请重试", ShadowToast.getTextOfLatestToast());
		// A refusal closes the screen with RESULT_CANCELED, so the login screen that started it
		// stays open.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
		QqLoginActivity right = start(QqLoginActivity.class, go.intent);
		right.findViewById(R.id.btn_right).performClick();
		// The right title button closes the screen with RESULT_CANCELED as well.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(right).getResultCode());

		// the browser's part: the start page redirects to the QQ form, whose submit lands on the callback
		assertTrue(get(start).contains("name=\"qq\""));
		String callback = start + "?mod=login&op=callback&qq=10086";
		String page = get(callback);
		shadowOf(web).getWebViewClient().onPageFinished(web, callback);
		// Once the callback URL finishes loading, the activity loads a javascript: URL that calls
		// local_obj.showSource, which is how the page source reaches Java.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.local_obj.showSource("));
		// The web view is hidden while the callback page is read.
		assertEquals(View.GONE, web.getVisibility());
		// The part of the page from the body tag up to, not including, the last closing html tag.
		String inner = page.substring(page.indexOf("<body>"), page.lastIndexOf("</html>"));
		((QqLoginActivity.InJavaScriptLocalObj) shadowOf(web).getJavascriptInterface("local_obj"))
				.showSource("<head><head></head>" + inner + "</head>");

		untilFinishing(qq);
		assertEquals(Activity.RESULT_OK, shadowOf(qq).getResultCode());
		assertEquals("登录成功，欢迎回来", ShadowToast.getTextOfLatestToast());
		assertFalse("".equals(SharedPreUtil.getToken(qq)));
		// The user name the server gives this login ends in the qq number 10086 sent to the
		// callback.
		assertEquals("QQ用户10086", SharedPreUtil.getLoginInfo(qq).getUsername());

		// Handing RESULT_OK back to the login screen makes it finish with RESULT_OK too, passing
		// the login on to whatever opened it.
		shadowOf(login).receiveResult(go.intent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads in 4096-byte chunks until read returns -1 at end of stream, then decodes the whole
		// reply as UTF-8.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	@Test
	public void meTabListsMyPostsFavouritesAndReadingHistory() {
		// The posts, favourite and history below all belong to the account logged in here.
		login("xiaoming", "123456");
		// 38 more threads of xiaoming's (in 站务公告): three pages of 20 on the me tab, the seeded ones last
		for (int i = 0; i < 38; i++) {
			java.util.HashMap<String, String> p = new java.util.HashMap<String, String>();
			// The token that login() saved, read back through the shared context.
			p.put("token", SharedPreUtil.getToken(ctx));
			// Forum id 4, the forum the comment above names.
			p.put("fid", "4");
			p.put("subject", "我的帖子 " + i);
			p.put("message", "分页");
			// Together with the three seeded titles checked below, the 38 added threads make at
			// least 41 rows, i.e. pages of 20, 20 and 1, so the last page is only reached after
			// two more loads.
			com.torvivex.client.http.HttpDataUtil.postData(ctx, TorvivexConfig.getReqPath("newThreadPath"), p);
		}
		TestSupport.Recorder fav = new TestSupport.Recorder();
		PostFavoriteService.getInstance().initService(ctx);
		// Marks thread 5 as a favourite for the logged-in user.
		PostFavoriteService.getInstance().postFavoriteThread(fav, "5");
		// Waits for code 4 or 7 without checking which came.
		fav.await(4, 7);

		// open a forum on the forum tab and read a thread, which leaves a reading-history row
		MainActivity main = main();
		ExpandableListView forums = (ExpandableListView) main.findViewById(R.id.home_expandableListView);
		// The forum list's adapter is set only once the forum data has loaded.
		for (int i = 0; i < TRIES && forums.getExpandableListAdapter() == null; i++) {
			TestSupport.idleFor(20);
		}
		// performItemClick takes a flat position, which counts group rows too, so the child's
		// packed position is turned into one first.
		forums.performItemClick(forums.getExpandableListAdapter().getChildView(0, 0, false, null, forums),
				forums.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		PostsListActivity threads = start(PostsListActivity.class, shadowOf(main).getNextStartedActivity());
		ListView threadList = (ListView) threads.findViewById(R.id.posts_listview);
		// Waits for at least three thread rows before taking the one at position 1.
		for (int i = 0; i < TRIES && threadList.getAdapter().getCount() < 3; i++) {
			TestSupport.idleFor(20);
		}
		View row = threadList.getAdapter().getView(1, null, threadList);
		// This title is the one the history list must show at the end.
		String read = ((TextView) row.findViewById(R.id.post_title)).getText().toString();
		threadList.performItemClick(row, 1, 0);
		// Tapping the row opened the thread, which is what leaves the history row; the thread
		// screen itself is not built.
		assertEquals(ThreadDetailActivity.class.getName(), shadowOf(threads).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.main_foot_bar_me).performClick();
		assertEquals("xiaoming", text(main, R.id.person_center_user_name));
		// Logged in, the header shows the user's name and the sign-in button.
		assertEquals("签到", text(main, R.id.person_center_login_btn));
		View me = main.findViewById(R.id.person_center_content_viewpager);

		// page 0: my threads, loaded page by page to the last; a tap opens the thread among them
		View more = null;
		// Each round finds the list of my threads, builds its last row (the load-more footer) and
		// taps the footer's first child to load the next page. The loop stops once the footer
		// shows the load_over text.
		for (int i = 0; i < TRIES && (more == null || !ctx.getString(R.string.load_over).equals(text(more, R.id.load_more))); i++) {
			ListView lv = list(me, MyPostThreadListAdapter.class);
			if (lv != null) {
				more = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
				((ViewGroup) more).getChildAt(0).performClick();
			}
			TestSupport.idleFor(20);
		}
		List<String> mine = titles(me, MyPostThreadListAdapter.class);
		// The three seeded threads only show on the last page, so their presence proves every page
		// was loaded.
		assertTrue(mine.toString(), mine.containsAll(Arrays.asList("周末去哪儿玩？", "手机流量套餐怎么选", "建议增加夜间模式")));
		ListView posts = list(me, MyPostThreadListAdapter.class);
		// List position 1 is the first thread row; the assert below shows it maps to mine.get(0),
		// one place on because of the row at position 0.
		posts.performItemClick(null, 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ThreadDetailActivity.class.getName(), open.getComponent().getClassName());
		// The opened screen gets the whole title list and a position, and the title at that
		// position must be the tapped thread's.
		assertEquals(mine.get(0), open.getStringArrayListExtra("titleNameList").get(open.getIntExtra("position", -1)));

		main.findViewById(R.id.person_center_mySave).performClick();
		// Switching to favourites loads a list with its own adapter class; it must hold the thread
		// favourited above.
		assertTrue(waitTitles(me, MyFavThreadListAdapter.class, "街拍：雨后的老街").contains("街拍：雨后的老街"));

		main.findViewById(R.id.person_center_myTrack).performClick();
		ListView track = (ListView) main.findViewById(R.id.mytrack_list);
		for (int i = 0; i < TRIES && titles(track, MyPostThreadListAdapter.class).isEmpty(); i++) {
			TestSupport.idleFor(20);
		}
		// The history list holds exactly one row, the thread read on the forum tab, and nothing
		// else.
		assertEquals(Arrays.asList(read), titles(track, MyPostThreadListAdapter.class));
	}

	@Test
	public void myMessagesOpenTheNoticeAndTheAuthorsProfile() {
		login("xiaoming", "123456");
		MainActivity main = main();
		main.findViewById(R.id.main_foot_bar_me).performClick();
		main.findViewById(R.id.person_center_myMessage).performClick();
		// post messages: plain text of the note, the author; the avatar opens the author's profile
		ViewGroup postRows = expand(main, R.id.mymessage_post_message_layout, R.id.mymessage_post_message_listView);
		View lilys = null;
		for (int i = 0; i < postRows.getChildCount(); i++) {
			// Finds the reply notice by its title; if several match, the last one is kept, and if
			// none match lilys stays null and the lines below throw.
			if (text(postRows.getChildAt(i), R.id.my_msg_title).equals("lily 回复了您的帖子 周末去哪儿玩？")) {
				lilys = postRows.getChildAt(i);
			}
		}
		assertEquals("lily", text(lilys, R.id.my_msg_person_name));
		lilys.performClick();
		Intent thread = shadowOf(main).getNextStartedActivity();
		// Tapping the row opens the thread, and the tid at the given position must be 2.
		assertEquals("2", thread.getStringArrayListExtra("tids").get(thread.getIntExtra("position", -1)));
		lilys.findViewById(R.id.my_msg_person_img).performClick();
		// Tapping the avatar opens the author's profile screen.
		UserInfoActivity user = start(UserInfoActivity.class, shadowOf(main).getNextStartedActivity());
		// The profile fills in the name once the server answers.
		for (int i = 0; i < TRIES && !"lily".equals(text(user, R.id.user_name)); i++) {
			TestSupport.idleFor(20);
		}
		assertEquals("lily", text(user, R.id.user_name));
		assertEquals("用户资料", text(user, R.id.title_text));

		// system messages: a tap opens the notice detail
		ViewGroup sysRows = expand(main, R.id.mymessage_system_message_layout, R.id.mymessage_system_message_listView);
		// The notice checked is the last row of the system section.
		View first = sysRows.getChildAt(sysRows.getChildCount() - 1);
		assertEquals("论坛客户端已上线，欢迎下载体验。", text(first, R.id.my_msg_title).trim());
		first.performClick();
		NoticeActivity notice = start(NoticeActivity.class, shadowOf(main).getNextStartedActivity());
		// The notice detail fills its author from the server, so the loop waits until that field
		// is no longer empty.
		for (int i = 0; i < TRIES && "".equals(text(notice, R.id.notice_author)); i++) {
			TestSupport.idleFor(20);
		}
		assertEquals("admin", text(notice, R.id.notice_author));
		assertEquals("论坛客户端已上线，欢迎下载体验。", text(notice, R.id.notice_content).trim());
		assertEquals("系统公告", text(notice, R.id.notice_title));
	}

	/** Taps a message section open once its rows have come (a tap before that opens it empty). */
	private static ViewGroup expand(Activity a, int section, int list) {
		ViewGroup rows = (ViewGroup) a.findViewById(list);
		for (int i = 0; i < TRIES; i++) {
			// Opens the section; once rows are present the loop stops and leaves it open.
			a.findViewById(section).performClick();
			if (rows.getChildCount() > 0) {
				break;
			}
			// With no rows yet, a second tap closes the section again, so the next round's first
			// tap opens it afresh after the rows may have come.
			a.findViewById(section).performClick();
			TestSupport.idleFor(20);
		}
		// The section's list must be showing when the loop ends, whether it filled or the rounds
		// ran out.
		assertEquals(View.VISIBLE, rows.getVisibility());
		return rows;
	}

	private static String text(View v, int id) {
		// Same as text(Activity, int), for a row view instead of a screen.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void ownProfileShowsTheSavedCopyThenTheServers() {
		login("lily", "lily2024");
		// the copy saved at login is stale: the user has since been renamed on the server side
		CacheBean saved = (CacheBean) TorvivexDBService.queryData(ctx, "user_info");
		// Swaps the quoted name in the saved JSON, so the saved copy and the server's copy show
		// different names.
		saved.setJsonData(saved.getJsonData().replace("\"lily\"", "\"lily_old\""));
		// Writes the edited record back, so the profile screen first reads the stale copy.
		TorvivexDBService.insertData(ctx, saved);

		MainActivity main = main();
		main.findViewById(R.id.main_foot_bar_me).performClick();
		main.findViewById(R.id.person_center_user_icon).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// Only onCreate runs here, so the watcher can be attached before the later lifecycle steps
		// set the name.
		ActivityController<PersonalInfoActivity> c = Robolectric.buildActivity(PersonalInfoActivity.class, open).create();
		final List<String> shown = new ArrayList<String>();
		((TextView) c.get().findViewById(R.id.user_name)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int d) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int d) {
			}

			public void afterTextChanged(Editable s) {
				// Records each text the name field is given, in order.
				shown.add(s.toString());
			}
		});
		// Runs the rest of the lifecycle that setup() would have run.
		PersonalInfoActivity info = c.start().postCreate(null).resume().visible().get();
		for (int i = 0; i < TRIES && shown.size() < 2; i++) {
			TestSupport.idleFor(20);
		}
		// First the saved copy's name, then the server's.
		assertEquals(Arrays.asList("lily_old", "lily"), shown);
		assertEquals("个人资料", text(info, R.id.title_text));
		// credits row plus one row per extended credit
		assertTrue(((ViewGroup) info.findViewById(R.id.layout_4)).getChildCount() > 1);
		// the server's copy replaced the saved one
		assertTrue(((CacheBean) TorvivexDBService.queryData(ctx, "user_info")).getJsonData().contains("\"lily\""));
	}

	@Test
	public void anExpiredLoginClearsTheTokenOnTheMeTab() {
		// A token the server does not accept, saved as if from an earlier login.
		SharedPreUtil.saveToken(ctx, "expired0token");
		MainActivity main = main();
		main.findViewById(R.id.main_foot_bar_me).performClick();
		// Opening the me tab sends the token; the server's refusal shows the please-login toast.
		for (int i = 0; i < TRIES && !"请先登录".equals(ShadowToast.getTextOfLatestToast()); i++) {
			TestSupport.idleFor(20);
		}
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// The refused token is cleared from storage.
		assertEquals("", SharedPreUtil.getToken(ctx));
	}
}
