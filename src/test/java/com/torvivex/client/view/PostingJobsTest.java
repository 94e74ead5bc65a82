/*
 * Robolectric tests that drive the forum client's posting screens end to end against the server
 * TestSupport starts before each test: replying in a thread, the thread menu's favourite, report
 * and share items, writing a new thread from the post tab or from a forum list, the focus tab's
 * ordered lists and ad gallery, and search. Most waits poll the main looper in 200 ms steps, up to
 * 75 times. Lists are read by building every adapter row afresh and flattening its text views and
 * tagged images into one pipe-separated string. Picking a picture walks the picker, editor and
 * caption activities and hands each result back by hand, innermost first. System properties supply
 * the device location and the speech text, and teardown closes the database and clears them.
 */
package com.torvivex.client.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.TestSupport;
import com.torvivex.client.activity3824.ImgDescActivity;
import com.torvivex.client.activity3824.LoginActivity;
import com.torvivex.client.activity3824.MainActivity;
import com.torvivex.client.activity3824.PicEditActivity;
import com.torvivex.client.activity3824.PicSelectActivity;
import com.torvivex.client.activity3824.PostMsgActivity;
import com.torvivex.client.activity3824.PostsListActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.SearchActivity;
import com.torvivex.client.activity3824.SplashActivity;
import com.torvivex.client.activity3824.ThreadDetailActivity;
import com.torvivex.client.activity3824.wxapi.WXEntryActivity;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.LoginService;
import com.torvivex.client.service.RegisterService;
import com.torvivex.client.util.PopupWindowUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8-12: reply, favourite/report/share, new thread, focus tab, search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostingJobsTest {

	/**
	 * The application context that every test uses for services, preferences and intents.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		TestSupport.startServer();
		// External storage is reported as mounted so that the camera folder cameraPhoto writes can
		// be created and read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void closeDB() {
		// Closing the app's database after each test keeps it from staying open into the next
		// test.
		AppConfig.getInstance().closeDB();
		// Clears the location and speech-text properties set by locationOn and the voice test, so
		// a later test in the same JVM does not pick them up.
		for (String key : new String[] { "baidu.location.lat", "baidu.location.lon", "baidu.location.addr", "iflytek.iat.text" }) {
			System.clearProperty(key);
		}
	}

	/**
	 * Logs in through the service rather than the screen. The recorder waits for one of the
	 * messages 4, 5, 6 or 7, and the test requires 4, so any other outcome fails here.
	 */
	private void login(String user, String password) {
		TestSupport.Recorder r = new TestSupport.Recorder();
		new LoginService(ctx).login(r, user, password);
		assertEquals(4, r.await(4, 5, 6, 7).what);
	}

	/** Opens a thread as the thread list does. */
	private ThreadDetailActivity openThread(String tid, String title) {
		Intent intent = new Intent(ctx, ThreadDetailActivity.class);
		// The extras describe a list of just one thread: tid and title lists of one entry each,
		// position 0 into them, and a plate name.
		intent.putStringArrayListExtra("tids", new ArrayList<String>(Arrays.asList(tid)));
		intent.putStringArrayListExtra("titleNameList", new ArrayList<String>(Arrays.asList(title)));
		intent.putExtra("position", 0);
		intent.putExtra("plateName", "灌水乐园");
		// setup() takes the activity through create, start and resume. Its rows load later, so the
		// helper blocks until the title shows in a row.
		ThreadDetailActivity a = Robolectric.buildActivity(ThreadDetailActivity.class, intent).setup().get();
		awaitRows((ListView) a.findViewById(R.id.thread_detail_list), title);
		return a;
	}

	/** Runs the main looper until the list's rows show the text (at most 15 s); returns what they show. */
	private static String awaitRows(ListView list, String text) {
		// Each pass idles 200 ms, so 75 passes cap the wait at 15 s. A null adapter means the list
		// has not been filled yet and counts as not found.
		for (int i = 0; i < 75 && (list.getAdapter() == null || !rowTexts(list).contains(text)); i++) {
			TestSupport.idleFor(200);
		}
		// Returns the flattened text even on timeout, so callers can assert on it and a failure
		// message shows what the list did show. A null adapter yields an empty string.
		return list.getAdapter() == null ? "" : rowTexts(list);
	}

	/** Runs the main looper until the list shows just these titles (at most 15 s). */
	private static void awaitTitles(ListView list, List<String> expected) {
		// Compares the whole ordered list of titles, so an extra, absent or reordered row keeps it
		// waiting until the cap, and the assertion then reports the difference.
		for (int i = 0; i < 75 && (list.getAdapter() == null || !titles(list).equals(expected)); i++) {
			TestSupport.idleFor(200);
		}
		assertEquals(expected, titles(list));
	}

	/** Runs the main looper until this toast shows (at most 15 s). */
	private static void awaitToast(String text) {
		// Only the latest toast counts: an earlier toast with this text that has since been
		// replaced does not end the wait.
		for (int i = 0; i < 75 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			TestSupport.idleFor(200);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** The texts of every row the list's adapter shows. */
	private static String rowTexts(ListView list) {
		StringBuilder sb = new StringBuilder();
		Adapter adapter = list.getAdapter();
		// Each row is built afresh with a null convertView, so rows scrolled off screen are read
		// too, not only the ListView's laid-out children.
		for (int i = 0; i < adapter.getCount(); i++) {
			texts(adapter.getView(i, null, list), sb);
		}
		return sb.toString();
	}

	/**
	 * Walks a view tree depth first and appends each text view's text and each tagged image's URL,
	 * each followed by '|'. For example, a row with a name and a picture yields "name|img:url|".
	 */
	private static void texts(View v, StringBuilder sb) {
		// Text views are checked first, so edit texts and buttons count as text, and their own
		// children are not visited.
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ImageView && v.getTag(R.id.img_url_id) != null) {
			sb.append("img:").append(v.getTag(R.id.img_url_id)).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** A photo in the camera folder, as the picker lists it; big enough to go up in several chunks. */
	private static void cameraPhoto(String name) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// mkdirs just returns false when the folder already exists from an earlier test.
		dir.mkdirs();
		File f = new File(dir, name);
		// 600 × 400 gives 240000 pixels of noise. The fixed seed gives the same pixels on every
		// run, and noise keeps the JPEG large where a flat colour would compress to almost
		// nothing.
		int[] pixels = new int[600 * 400];
		Random random = new Random(7);
		for (int i = 0; i < pixels.length; i++) {
			// The alpha byte is forced to 0xff so every pixel is opaque, and nextInt(0xffffff)
			// fills the three colour bytes.
			pixels[i] = 0xff000000 | random.nextInt(0xffffff);
		}
		Bitmap bmp = Bitmap.createBitmap(pixels, 600, 400, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/**
	 * Taps the "+" cell, picks the first photo of the camera folder, goes on to the editor, writes a
	 * caption, and hands the result back to the host.
	 */
	private void pickPhoto(Activity host, GridView grid, String caption) {
		// The grid's last cell is the "+" cell. Its pic_img child takes the tap, which starts the
		// picker for a result.
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.pic_img).performClick();
		Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
		// Robolectric only records started activities, so the picker is built from the recorded
		// intent and given 500 ms of looper time before its grid is read.
		PicSelectActivity picker = Robolectric.buildActivity(PicSelectActivity.class, pick).setup().get();
		TestSupport.idleFor(500);
		GridView photos = (GridView) picker.findViewById(R.id.grid_view);
		// Clicks the item at position 1 of the photo grid. The count view then moves on to the
		// editor, whose description view opens the caption screen.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		picker.findViewById(R.id.count).performClick();
		Intent edit = shadowOf(picker).getNextStartedActivityForResult().intent;
		PicEditActivity editor = Robolectric.buildActivity(PicEditActivity.class, edit).setup().get();
		editor.findViewById(R.id.text_description).performClick();
		Intent desc = shadowOf(editor).getNextStartedActivityForResult().intent;
		ImgDescActivity descActivity = Robolectric.buildActivity(ImgDescActivity.class, desc).setup().get();
		((EditText) descActivity.findViewById(R.id.message)).setText(caption);
		descActivity.findViewById(R.id.complete).performClick();
		// Results travel back innermost first. The caption reaches the editor before the editor
		// completes, and the editor's result reaches the picker before the picker returns. Only
		// then does the host get the picker's result. In any other order, an activity would pass
		// on a result it has not yet received.
		shadowOf(editor).receiveResult(desc, Activity.RESULT_OK, shadowOf(descActivity).getResultIntent());
		editor.findViewById(R.id.complete).performClick();
		shadowOf(picker).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// Gives the host 200 ms to show the returned photo in its grid.
		TestSupport.idleFor(200);
	}

	/** The device has a location; replies and posts pick it up when the setting is on. */
	private void locationOn() {
		// Latitude, longitude and address go into system properties, which closeDB clears again,
		// and the saved location setting is switched on.
		System.setProperty("baidu.location.lat", "39.9");
		System.setProperty("baidu.location.lon", "116.4");
		System.setProperty("baidu.location.addr", "北京市东城区东长安街");
		SharedPreUtil.saveSetUpInfo(ctx, "location", "yes");
	}

	/** Taps an item of the header's "more" menu. */
	private static void menu(int item) {
		// The header menu is the popup held in PopupWindowUtil's static window field. A fresh view
		// is built for the item and clicked, which only acts if the adapter sets the click in
		// getView. Items used here: 0 share, 1 favourite, 4 report.
		ListView lv = (ListView) PopupWindowUtil.window.getContentView();
		lv.getAdapter().getView(item, null, lv).performClick();
	}

	/**
	 * Splash and a 1500 ms idle run before login so the start-up work has finished. The reply then
	 * quotes floor one, types text, adds a captioned photo and carries a location.
	 */
	@Test
	public void replyQuotesAFloorWithPictureLocationAndTailAndTheNewFloorShows() throws Exception {
		// the start-up work brings the tail
		TestSupport.follow(SplashActivity.class);
		TestSupport.idleFor(1500);
		login("xiaoming", "123456");
		locationOn();
		cameraPhoto("autumn.jpg");

		ThreadDetailActivity a = openThread("2", "周末去哪儿玩？");
		ListView list = (ListView) a.findViewById(R.id.thread_detail_list);
		// quote the first floor
		list.findViewById(R.id.thread_reply_icon).performClick();
		((EditText) a.findViewById(R.id.thread_detail_footerbar_reply_input_text)).setText("去爬山吧，天气不错");
		// Opens the footer's extra panel, whose image grid holds the "+" cell that pickPhoto taps.
		a.findViewById(R.id.thread_detail_footerbar_more_action).performClick();
		TestSupport.idleFor(200);
		pickPhoto(a, (GridView) a.findViewById(R.id.thread_detail_footer_more_addimage_gridView), "山顶");
		a.findViewById(R.id.thread_detail_footerbar_reply).performClick();

		awaitToast(a.getString(R.string.send_success));
		// the last page shows the new floor: quote, text, the uploaded picture and its caption, tail, place
		String shown = awaitRows(list, "去爬山吧，天气不错");
		// The new floor is cut from the last "|xiaoming|" onward. That position must come after
		// text from an earlier floor, so the match is the appended floor and not an older row by
		// the same user.
		int floor = shown.lastIndexOf("|xiaoming|");
		assertTrue(shown, floor > shown.indexOf("湖边骑行"));
		String newFloor = shown.substring(floor);
		// Each part must appear within the new floor: the quoted floor's header and text, the
		// reply, an image URL under the site's upload folder, the caption, the tail and the
		// address.
		for (String part : new String[] { "xiaoming发表于2024-05-10 18:20天气终于暖和了", "去爬山吧，天气不错", "img:" + TorvivexConfig.getWebUrl() + "upload/",
				"山顶", "来自Torvivex安卓客户端", "北京市东城区东长安街" }) {
			assertTrue(newFloor, newFloor.contains(part));
		}
		// A sent reply empties the input box.
		assertEquals("", ((EditText) a.findViewById(R.id.thread_detail_footerbar_reply_input_text)).getText().toString());

		// a last page that is full (10 floors): the reply opens page 2, which shows it
		HashMap<String, String> p = new HashMap<String, String>();
		// The thread is built over HTTP rather than through the screen. The token authenticates;
		// fid and subject stay in the map for the replies; and the tid read from the new-thread
		// reply is added to it.
		p.put("token", SharedPreUtil.getToken(ctx));
		p.put("fid", "3");
		p.put("subject", "十层楼");
		p.put("message", "1楼");
		p.put("tid", new JSONObject(HttpDataUtil.postData(ctx, TorvivexConfig.getReqPath("newThreadPath"), p)).getJSONObject("data").getString("tid"));
		// Nine replies on top of the first post make 10 floors. That fills the last page, so the
		// next reply starts page 2.
		for (int i = 2; i <= 10; i++) {
			p.put("message", i + "楼");
			HttpDataUtil.postData(ctx, TorvivexConfig.getReqPath("replyThreadPath"), p);
		}
		a = openThread(p.get("tid"), "十层楼");
		((EditText) a.findViewById(R.id.thread_detail_footerbar_reply_input_text)).setText("第十一层");
		a.findViewById(R.id.thread_detail_footerbar_reply).performClick();
		// The reply text can only show once the screen has moved on to page 2.
		assertTrue(awaitRows((ListView) a.findViewById(R.id.thread_detail_list), "第十一层").contains("第十一层"));
	}

	@Test
	public void replyWithAnExpiredLoginAsksForLoginThenGoesThrough() throws Exception {
		ThreadDetailActivity a = openThread("4", "手机流量套餐怎么选");
		// the saved login has expired meanwhile (the server no longer knows the token)
		SharedPreUtil.saveToken(ctx, "0123456789abcdef0123456789abcdef");
		// The token is overwritten after the thread has loaded, so only the reply request carries
		// the unknown token.
		EditText input = (EditText) a.findViewById(R.id.thread_detail_footerbar_reply_input_text);
		input.setText("我用的是不限量套餐");
		a.findViewById(R.id.thread_detail_footerbar_reply).performClick();
		awaitToast(a.getString(R.string.login_tip));
		// The login screen is only recorded, not run. The login is done through the service, and
		// RESULT_OK is handed back to the thread as that screen would return it.
		Intent loginIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		login("admin", "admin123");
		shadowOf(a).receiveResult(loginIntent, Activity.RESULT_OK, null);
		// Gives the thread 1500 ms to act on the returned login before the retry.
		TestSupport.idleFor(1500);

		// The same button is tapped again without retyping, so the typed reply must survive the
		// login round trip.
		a.findViewById(R.id.thread_detail_footerbar_reply).performClick();
		awaitToast(a.getString(R.string.send_success));
		assertTrue(awaitRows((ListView) a.findViewById(R.id.thread_detail_list), "我用的是不限量套餐").contains("我用的是不限量套餐"));
	}

	@Test
	public void favouriteReportAndShareAThread() throws Exception {
		ThreadDetailActivity a = openThread("7", "本地地铁三号线开通");
		View more = a.findViewById(R.id.thread_detail_headerbar_menu_more);
		// not logged in: favourite asks for a login first
		more.performClick();
		// Nobody is logged in yet in this test, so favouriting opens the login screen instead of
		// sending anything.
		menu(1);
		TestSupport.idleFor(200);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// a new user favourites the thread once, then is told it is already there; report goes through
		String name = "fav" + (System.currentTimeMillis() % 100000);
		// A user registered on this run has no favourites, so the first favourite succeeds and the
		// second is refused as a duplicate. The time-based suffix keeps the name apart from users
		// of earlier runs. Registration must end with message 4.
		TestSupport.Recorder r = new TestSupport.Recorder();
		new RegisterService(ctx).register(r, name, "secret1", "secret1", name + "@example.com");
		assertEquals(4, r.await(4, 5, 7).what);
		login(name, "secret1");
		more.performClick();
		menu(1);
		awaitToast("收藏成功");
		more.performClick();
		menu(1);
		awaitToast("您已经收藏过了");
		more.performClick();
		menu(4);
		awaitToast("举报成功，我们会尽快处理");

		// share: the grid lists the installed share apps (WeChat is not installed) and hands the link on
		PackageInfo weibo = new PackageInfo();
		// Installs one labelled package so the share grid has an installed app to list; its label
		// is what the grid shows.
		weibo.packageName = "com.sina.weibo";
		weibo.applicationInfo = new ApplicationInfo();
		weibo.applicationInfo.packageName = "com.sina.weibo";
		weibo.applicationInfo.nonLocalizedLabel = "微博";
		shadowOf(ctx.getPackageManager()).installPackage(weibo);
		more.performClick();
		menu(0);
		// The share item opens the share activity. It is built from the recorded intent and given
		// 1000 ms to fill its grid.
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, share).setup().get();
		TestSupport.idleFor(1000);
		GridView grid = (GridView) wx.findViewById(R.id.share_grid);
		StringBuilder apps = new StringBuilder();
		texts(grid, apps);
		// The grid lists exactly the installed app and a trailing "more" entry, nothing else.
		assertEquals("微博|更多|", apps.toString());
		// Tapping the app sends a text intent addressed to its package, holding the thread title,
		// a newline and the thread's web link; the share screen then finishes.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent send = shadowOf(wx).getNextStartedActivity();
		assertEquals("com.sina.weibo", send.getComponent().getPackageName());
		assertEquals("本地地铁三号线开通\n" + TorvivexConfig.getWebUrl() + "forum.php?mod=viewthread&tid=7", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(wx.isFinishing());
	}

	@Test
	public void postTabSendsANewThreadWithThemeTypePictureLocationAndVoice() throws Exception {
		// follow runs the splash screen onward and returns the activities it passed through, and
		// the last one is the main screen.
		MainActivity m = (MainActivity) last(TestSupport.follow(SplashActivity.class));
		TestSupport.idleFor(1500);
		login("lily", "lily2024");
		locationOn();
		cameraPhoto("lake.jpg");
		// The send-post tab shows the post form inside the main activity, so its views are found
		// on m.
		m.findViewById(R.id.main_foot_bar_send_post).performClick();
		TestSupport.idleFor(1500);

		// the forum chooser: a theme type of 灌水乐园
		m.findViewById(R.id.post_theme_layout).performClick();
		// The forum chooser is the latest popup. Rows are scanned by path until the wanted board
		// is found. If the row is absent, the scan runs past the end and the test fails with an
		// exception.
		ListView forums = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int row = 0;
		while (!"灌水乐园 > 分享".equals(((HomeChildren) forums.getAdapter().getItem(row)).getPath())) {
			row++;
		}
		forums.performItemClick(forums.getAdapter().getView(row, null, forums), row, 0);
		assertEquals("灌水乐园 > 分享", ((TextView) m.findViewById(R.id.post_theme_tv)).getText().toString());

		// The time suffix makes the subject new on each run, so awaitRows finds this thread and
		// not an older one.
		String subject = "湖边的傍晚" + System.currentTimeMillis() % 10000;
		((EditText) m.findViewById(R.id.post_title_et)).setText(subject);
		EditText message = (EditText) m.findViewById(R.id.post_content_et);
		message.setText("今天去湖边走了走。");
		// The cursor is placed at the end so the recognised speech lands after the typed text,
		// giving the joined sentence asserted below.
		message.setSelection(message.length());
		System.setProperty("iflytek.iat.text", "晚霞很美");
		m.findViewById(R.id.post_content_voice_iv).performClick();
		TestSupport.idleFor(300);
		assertEquals("今天去湖边走了走。晚霞很美", message.getText().toString());
		pickPhoto(m, (GridView) m.findViewById(R.id.post_add_pic_gallery), "湖面");
		m.findViewById(R.id.post_send_tv).performClick();

		// After sending, the form clears and the new thread's detail screen is started. It is
		// built from that intent and checked part by part, like a reply floor.
		awaitToast(m.getString(R.string.send_success));
		assertEquals("", message.getText().toString());
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals(ThreadDetailActivity.class.getName(), open.getComponent().getClassName());
		ThreadDetailActivity detail = Robolectric.buildActivity(ThreadDetailActivity.class, open).setup().get();
		String shown = awaitRows((ListView) detail.findViewById(R.id.thread_detail_list), subject);
		for (String part : new String[] { subject, "lily", "今天去湖边走了走。晚霞很美", "img:" + TorvivexConfig.getWebUrl() + "upload/", "湖面",
				"来自Torvivex安卓客户端", "北京市东城区东长安街" }) {
			assertTrue(shown, shown.contains(part));
		}
	}

	@Test
	public void newThreadFromAForumListShowsThereOnReturn() throws Exception {
		login("admin", "admin123");
		Intent forum = new Intent(ctx, PostsListActivity.class);
		forum.putExtra("fid", "3");
		forum.putExtra("title", "新闻资讯");
		// The forum list for fid 3 must show an existing thread before writing, so the later check
		// sees the new thread added to an already loaded list.
		PostsListActivity list = Robolectric.buildActivity(PostsListActivity.class, forum).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.posts_listview);
		awaitRows(rows, "本地地铁三号线开通");
		list.findViewById(R.id.post_list_write_post).performClick();
		// The write button starts the post screen for a result, and its theme label comes from the
		// list's title extra.
		Intent write = shadowOf(list).getNextStartedActivityForResult().intent;
		PostMsgActivity post = Robolectric.buildActivity(PostMsgActivity.class, write).setup().get();
		assertEquals("新闻资讯", ((TextView) post.findViewById(R.id.post_theme_tv)).getText().toString());
		String subject = "地铁三号线延长线开工" + System.currentTimeMillis() % 10000;
		((EditText) post.findViewById(R.id.post_title_et)).setText(subject);
		((EditText) post.findViewById(R.id.post_content_et)).setText("预计两年后通车。");
		post.findViewById(R.id.post_send_tv).performClick();

		awaitToast(post.getString(R.string.send_success));
		// A sent post opens the thread and finishes the post screen. Its result code and intent
		// are handed back to the list by hand, after which the new thread must be the first title.
		assertEquals(ThreadDetailActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
		assertTrue(post.isFinishing());
		shadowOf(list).receiveResult(write, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		awaitRows(rows, subject);
		assertEquals(subject, titles(rows).get(0));
	}

	/** The titles of the rows the list's adapter shows. */
	private static List<String> titles(ListView list) {
		List<String> t = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows without a post_title view are skipped, so only thread rows count.
			View title = adapter.getView(i, null, list).findViewById(R.id.post_title);
			if (title != null) {
				t.add(((TextView) title).getText().toString());
			}
		}
		return t;
	}

	@Test
	public void focusTabListsThreadsByOrderWithItsAdGallery() throws Exception {
		MainActivity m = (MainActivity) last(TestSupport.follow(SplashActivity.class));
		m.findViewById(R.id.main_foot_bar_focus).performClick();
		TextView type = (TextView) m.findViewById(R.id.main_focus_type);
		ListView list = (ListView) m.findViewById(R.id.right_list);
		// the picture list first: only threads with pictures, each row showing its picture
		awaitRows(list, "分享一组秋天的照片");
		assertEquals("图文列表", type.getText().toString());
		assertTrue(titles(list).contains("周末去哪儿玩？"));
		assertTrue(titles(list).indexOf("手机流量套餐怎么选") < 0);
		// A row whose picture still has the default forum icon's width has not loaded its image
		// yet. Each row gets up to 15 s to swap it.
		int icon = m.getResources().getDrawable(R.drawable.forum_default_icon).getIntrinsicWidth();
		// Only rows currently laid out as children are checked, and rows without a focus_img view
		// are passed over.
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView img = (ImageView) list.getChildAt(i).findViewById(R.id.focus_img);
			for (int wait = 0; wait < 75 && img != null && img.getDrawable().getIntrinsicWidth() == icon; wait++) {
				TestSupport.idleFor(200);
			}
			assertTrue(img == null || img.getDrawable().getIntrinsicWidth() != icon);
		}

		// the digest order
		type.performClick();
		// Item 3 of the order popup selects the digest order, which must list exactly three
		// threads in this order.
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		types.performItemClick(types.getAdapter().getView(3, null, types), 3, 0);
		assertEquals("精华", type.getText().toString());
		awaitTitles(list, Arrays.asList("自制红烧肉做法", "分享一组秋天的照片", "欢迎来到Torvivex论坛"));
		// a row opens the thread, with the whole list to swipe through
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);
		// List position 3 arrives as index 1 into the tids. The intent carries every listed thread
		// so the detail screen can swipe between them.
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals(ThreadDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Arrays.asList("6", "3", "1"), open.getStringArrayListExtra("tids"));
		assertEquals(1, open.getIntExtra("position", -1));

		// the ad gallery shows the focus ads; a tap is counted and opens the ad's thread
		Gallery ads = (Gallery) m.findViewById(R.id.recommend_gallery);
		// The first ad's title shows, and there is one indicator dot per ad, two here.
		assertEquals("欢迎来到Torvivex论坛", ((TextView) m.findViewById(R.id.recommend_title)).getText().toString());
		assertEquals(2, ((ViewGroup) m.findViewById(R.id.title_point)).getChildCount());
		// Reading the count counts a click too, so the tap plus the second read raise it by two.
		// For example, a first read of 5 is followed by a second read of 7.
		int before = adClicks("1");
		ads.performItemClick(ads.getSelectedView(), ads.getSelectedItemPosition(), 0);
		TestSupport.idleFor(500);
		assertEquals(before + 2, adClicks("1"));
		open = shadowOf(m).getNextStartedActivity();
		assertEquals(ThreadDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Arrays.asList("1"), open.getStringArrayListExtra("tids"));

		// 新帖 with its page 2, to the forum tab and back: both pages stay
		type.performClick();
		// Item 0 selects the newest order. The wait holds until a full first page of 20 titles
		// shows.
		types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
		for (int i = 0; i < 75 && titles(list).size() != 20; i++) {
			TestSupport.idleFor(200);
		}
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
		// The footer's first child loads the next page, and the wait ends once more than 20 titles
		// show.
		for (int i = 0; i < 75 && titles(list).size() <= 20; i++) {
			TestSupport.idleFor(200);
		}
		List<String> both = titles(list);
		// Switching to the forum tab and back must keep both pages rather than reload page 1.
		m.findViewById(R.id.main_foot_bar_forum).performClick();
		m.findViewById(R.id.main_foot_bar_focus).performClick();
		TestSupport.idleFor(1500);
		assertEquals(both, titles(list));
	}

	@Test
	public void searchFromTheForumBarOpensTheFoundThread() throws Exception {
		MainActivity m = (MainActivity) last(TestSupport.follow(SplashActivity.class));
		m.findViewById(R.id.main_foot_bar_forum).performClick();
		View search = m.findViewById(R.id.main_forum_bar_search_btn);
		// The search button is tapped once before the word is typed and once after. The second tap
		// starts the search screen with the word in the keywords extra.
		search.performClick();
		((EditText) m.findViewById(R.id.main_forum_bar_search_input_text)).setText("红烧肉");
		search.performClick();
		Intent intent = shadowOf(m).getNextStartedActivity();
		assertEquals("红烧肉", intent.getStringExtra("keywords"));
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView results = (ListView) a.findViewById(R.id.search_listview);
		awaitTitles(results, Arrays.asList("自制红烧肉做法"));
		// Position 1 holds the single result. Its tap opens the thread through a single tid extra,
		// not a list.
		results.performItemClick(results.getAdapter().getView(1, null, results), 1, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ThreadDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("6", open.getStringExtra("tid"));

		// all loaded, then "的" loads its page 2, then a new word starts at its page 1
		View footer = ((ViewGroup) results.getAdapter().getView(results.getAdapter().getCount() - 1, null, results)).getChildAt(0);
		// With one result everything is loaded, so this footer tap must not add rows. The same
		// footer view is reused below to load page 2 of the next word.
		footer.performClick();
		EditText word = (EditText) a.findViewById(R.id.title);
		word.setText("的");
		a.findViewById(R.id.btn_right).performClick();
		for (int i = 0; i < 75 && titles(results).size() != 20; i++) {
			TestSupport.idleFor(200);
		}
		footer.performClick();
		for (int i = 0; i < 75 && titles(results).size() <= 20; i++) {
			TestSupport.idleFor(200);
		}
		assertTrue(titles(results).size() > 20);
		// A new word resets paging, so the list holds just page 1 of its results again.
		word.setText("红烧肉");
		a.findViewById(R.id.btn_right).performClick();
		awaitTitles(results, Arrays.asList("自制红烧肉做法"));
	}

	@Test
	public void searchOpenedWithAnEmptyBarSearchesWhatIsTypedThere() throws Exception {
		MainActivity m = (MainActivity) last(TestSupport.follow(SplashActivity.class));
		m.findViewById(R.id.main_foot_bar_forum).performClick();
		View search = m.findViewById(R.id.main_forum_bar_search_btn);
		// Both taps with an empty bar still open the search screen, which then starts with no
		// word.
		search.performClick();
		search.performClick();
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		EditText word = (EditText) a.findViewById(R.id.title);
		// An empty word is refused at once with a toast, which is read without any waiting.
		a.findViewById(R.id.btn_right).performClick();
		assertEquals(a.getString(R.string.search_no_input), ShadowToast.getTextOfLatestToast());
		word.setText("查无此帖");
		a.findViewById(R.id.btn_right).performClick();
		// A word with no hits shows the no-result text in the refresh hint, waited for through its
		// visibility.
		TextView hint = (TextView) a.findViewById(R.id.click_to_refresh_text);
		for (int i = 0; i < 75 && hint.getVisibility() != View.VISIBLE; i++) {
			TestSupport.idleFor(200);
		}
		assertEquals(a.getString(R.string.search_no_result), hint.getText().toString());
		word.setText("流量");
		a.findViewById(R.id.btn_right).performClick();
		awaitTitles((ListView) a.findViewById(R.id.search_listview), Arrays.asList("手机流量套餐怎么选"));
	}

	/** The click count the stand-in keeps for an ad (asking for it counts one click too). */
	private int adClicks(String adid) throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("adid", adid);
		p.put("uid", TorvivexConfig.getUid());
		String reply = HttpDataUtil.postData(ctx, TorvivexConfig.getTorvivexPath("adcountPath"), p);
		return new JSONObject(reply).getJSONObject("data").getInt("clicks");
	}

	/**
	 * Takes the last activity, so the list must not be empty.
	 */
	private static Activity last(List<Activity> passed) {
		return passed.get(passed.size() - 1);
	}
}
