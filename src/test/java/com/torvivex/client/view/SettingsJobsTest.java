/*
 * Robolectric tests for the daily sign-in, the settings screen, and skin and style switching, each
 * run against the server TestSupport starts before each test. Screens are reached from the main
 * activity's me tab or built directly. The activities they start are built from the recorded
 * intents after their class, and where given their request code, are checked. Background work is
 * awaited by a polling helper that idles the looper 20 ms at a time for at most 15 s. The theme
 * manager is shared by the whole process, so teardown restores the built-in style and skin before
 * closing the database.
 */
package com.torvivex.client.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvivex.client.TestSupport;
import com.torvivex.client.activity3824.AboutActivity;
import com.torvivex.client.activity3824.FeedBackActivity;
import com.torvivex.client.activity3824.LoginActivity;
import com.torvivex.client.activity3824.MainActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.SetActivity;
import com.torvivex.client.activity3824.ShowGuideActivity;
import com.torvivex.client.activity3824.SignActivity;
import com.torvivex.client.activity3824.SkinActivity;
import com.torvivex.client.activity3824.UpdateDialogActivity;
import com.torvivex.client.adapter.SkinGridViewAdapter;
import com.torvivex.client.adapter.StyleListAdapter;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.config.HomeConfig;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.LoginService;
import com.torvivex.client.service.RegisterService;
import com.torvivex.client.theme.SwitchThemeUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19-21: daily sign-in, settings, skins and styles. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		TestSupport.startServer();
		// Mounted external storage lets the settings test create a file in the image cache folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// the theme manager is one per process: leave the built-in skin and style for the other tests
		SwitchThemeUtil.getInstance().switchStyle(ctx, "yellow");
		// switchSkin needs an activity, so a bare Activity is built just for this call. Skin 0 is
		// the one whose title colour matches the built-in resource in the skins test.
		SwitchThemeUtil.getInstance().switchSkin(Robolectric.buildActivity(Activity.class).get(), 0, ctx.getPackageName());
		AppConfig.getInstance().closeDB();
	}

	/** Registers a user nobody has signed in with yet, and logs in as that user. */
	private void newUserLoggedIn() {
		// nanoTime modulo 10^9 gives a name new to each run, so the user has no sign-in for today.
		// Both registration and login must end with message 4.
		String name = "s" + System.nanoTime() % 1000000000L;
		TestSupport.Recorder reg = new TestSupport.Recorder();
		new RegisterService(ctx).register(reg, name, "secret1", "secret1", name + "@torvivex.test");
		assertEquals(4, reg.await(4, 5, 7).what);
		TestSupport.Recorder login = new TestSupport.Recorder();
		new LoginService(ctx).login(login, name, "secret1");
		assertEquals(4, login.await(4, 5, 6, 7).what);
	}

	/** The forum admin picks the site's sign-in plugin (the stand-in's /admin/site setting). */
	private static void signPlugin(String plugin) throws IOException {
		// Posts the single form field signPlugin to the site's admin/site URL and requires HTTP
		// 200. The body is written before getResponseCode sends the request.
		HttpURLConnection c = (HttpURLConnection) new URL(TorvivexConfig.getWebUrl() + "admin/site").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(("signPlugin=" + plugin).getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	private MainActivity meTab() {
		// home tab "me", as a start-up reply may name it (the focus tab stays unopened)
		HomeConfig.saveHomeConfig(ctx, "我", 4);
		// The home config is saved before the main activity is built, then the me tab is tapped
		// and given 200 ms.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_foot_bar_me).performClick();
		TestSupport.idleFor(200);
		return main;
	}

	/** Builds the activity that {@code from} started for a result, checking its class and request code. */
	private <T extends Activity> T startedForResult(Activity from, Class<T> c, int requestCode) {
		// Each call consumes the next started-for-result intent. A wrong class or request code
		// fails before the activity is built.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(c.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(c, started.intent).setup().get();
	}

	private <T extends Activity> T started(Activity from, Class<T> c) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	/** Runs the main looper while the background work goes on, for at most 15 s. */
	private static boolean waiting(long start, boolean done) {
		// Returns false, ending the caller's empty while loop, once done is true or 15000 ms have
		// passed since start. Otherwise it idles 20 ms and the caller evaluates its condition
		// again for the next call.
		if (done || System.currentTimeMillis() - start > 15000) {
			return false;
		}
		TestSupport.idleFor(20);
		return true;
	}

	private static void until(View v, int visibility) {
		long start = System.currentTimeMillis();
		while (waiting(start, v.getVisibility() == visibility)) {
		}
		// A timeout leaves the loop quietly, and this assertion is what then fails.
		assertEquals(visibility, v.getVisibility());
	}

	private static void untilText(TextView v, String part) {
		long start = System.currentTimeMillis();
		while (waiting(start, v.getText().toString().contains(part))) {
		}
		assertTrue(v.getText().toString(), v.getText().toString().contains(part));
	}

	private static void untilToast(String text) {
		long start = System.currentTimeMillis();
		// showedToast matches any toast since the last reset, not only the latest, so a toast that
		// was quickly replaced still counts.
		while (waiting(start, ShadowToast.showedToast(text))) {
		}
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(text));
	}

	@Test
	public void signInFromTheMeTabWithAMoodAndAWord() {
		newUserLoggedIn();
		MainActivity main = meTab();
		TextView button = (TextView) main.findViewById(R.id.person_center_login_btn);
		assertEquals("签到", button.getText().toString());
		button.performClick();
		SignActivity sign = startedForResult(main, SignActivity.class, 506);
		// The mood grid is inside sign_layout, which becomes visible once the sign page has
		// loaded. The grid must hold more than one mood for position 1 to be picked.
		until(sign.findViewById(R.id.sign_layout), View.VISIBLE);
		GridView moods = (GridView) sign.findViewById(R.id.sign_grid);
		assertTrue(moods.getAdapter().getCount() > 1);
		moods.performItemClick(moods.getChildAt(1), 1, 1);

		EditText say = (EditText) sign.findViewById(R.id.today_say_word);
		// A one-character word is refused with the at-least-3 toast and nothing is sent. The
		// six-character word that follows passes.
		say.setText("好");
		sign.findViewById(R.id.send).performClick();
		assertEquals("请输入至少3个字", ShadowToast.getTextOfLatestToast());
		say.setText("今天天气不错");
		sign.findViewById(R.id.send).performClick();
		// sign_flag showing marks the finished sign-in. The info text then reports today as done,
		// and a further send is refused.
		until(sign.findViewById(R.id.sign_flag), View.VISIBLE);
		assertTrue(ShadowToast.showedToast("签到成功"));
		assertTrue(((TextView) sign.findViewById(R.id.sign_info)).getText().toString().contains("您今天已签到"));
		sign.findViewById(R.id.send).performClick();
		assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());

		// The back button sets RESULT_OK. Handing that to the main screen under the sign intent
		// switches the me tab button to its signed-in label.
		sign.findViewById(R.id.btn_left).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
		shadowOf(main).receiveResult(sign.getIntent(), Activity.RESULT_OK, null);
		assertEquals("已签到", button.getText().toString());
	}

	@Test
	public void aLjdakaSiteSignsInWithoutMoodOrWord() throws IOException {
		newUserLoggedIn();
		// Switches the site to another sign-in plugin for this test. The finally block puts
		// dsu_paulsign back so later tests see the setting they expect.
		signPlugin("ljdaka");
		try {
			SignActivity sign = Robolectric.buildActivity(SignActivity.class, new Intent(ctx, SignActivity.class)).setup().get();
			// With this plugin the loading layout goes away but the mood and word layout stays
			// hidden, and send signs in with neither.
			until(sign.findViewById(R.id.load_layout), View.GONE);
			assertEquals(View.GONE, sign.findViewById(R.id.sign_layout).getVisibility());
			sign.findViewById(R.id.send).performClick();
			untilText((TextView) sign.findViewById(R.id.sign_info), "您今天已签到");
			assertTrue(ShadowToast.showedToast("签到成功"));
		} finally {
			signPlugin("dsu_paulsign");
		}
	}

	@Test
	public void settingsTogglesTextSizeClearCacheAndLogOut() throws Exception {
		TestSupport.Recorder login = new TestSupport.Recorder();
		new LoginService(ctx).login(login, "lily", "lily2024");
		assertEquals(4, login.await(4, 5, 6, 7).what);
		MainActivity main = meTab();
		main.findViewById(R.id.person_center_setting).performClick();
		SetActivity set = startedForResult(main, SetActivity.class, 101);

		CheckBox images = (CheckBox) set.findViewById(R.id.img_on_off);
		// The toggle is read before the tap, so the test holds whichever value the saved settings
		// start with. The new state is stored as "true" or "false".
		boolean shown = images.isChecked();
		set.findViewById(R.id.show_picture).performClick();
		assertEquals(!shown, images.isChecked());
		assertEquals(String.valueOf(!shown), SharedPreUtil.getSetUpInfo(set, "img_on_off"));
		// For push, only agreement between the check box and the stored value is checked, not
		// which way it went.
		set.findViewById(R.id.push_switch_layout).performClick();
		assertEquals(String.valueOf(((CheckBox) set.findViewById(R.id.push_on_off)).isChecked()), SharedPreUtil.getSetUpInfo(set, "push_on_off"));

		// the finger lets the size bar go near the right end: it snaps to "big"
		SeekBar size = (SeekBar) set.findViewById(R.id.set_word_size);
		// Progress 80 is set, then the stop-touch listener is called by hand, as a finger lift
		// would. The listener moves the bar to 94 and saves the size code "h".
		size.setProgress(80);
		shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
		assertEquals(94, size.getProgress());
		assertEquals("h", SharedPreUtil.getDetailTxContentSize(set));

		// The file sits in the image cache folder under the client's SD path. Clearing the cache
		// removes it off the main thread, so the test polls until it is gone.
		File cached = new File(FileManager.getTorvivexSDFilePath("/pic/image", "cached.png"));
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		set.findViewById(R.id.clear_cache).performClick();
		long start = System.currentTimeMillis();
		while (waiting(start, !cached.exists())) {
		}
		assertFalse(cached.exists());

		TextView quit = (TextView) set.findViewById(R.id.quit_progress);
		assertEquals("退出登录", quit.getText().toString());
		quit.performClick();
		PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Confirming the popup clears the saved token to an empty string and relabels the button.
		// A second tap, now logged out, starts login with request code 101.
		dialog.getContentView().findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("", SharedPreUtil.getToken(set));
		assertEquals("登录", quit.getText().toString());
		quit.performClick();
		startedForResult(set, LoginActivity.class, 101);
	}

	@Test
	public void versionCheckShowsTheNewVersionsNotes() {
		SetActivity set = Robolectric.buildActivity(SetActivity.class, new Intent(ctx, SetActivity.class)).setup().get();
		// the app is in front
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The activity manager is given a running task whose base is the main activity before the
		// check runs.
		task.baseActivity = new ComponentName(ctx, MainActivity.class);
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		set.findViewById(R.id.version_detect_layout).performClick();
		// The test waits for new_str to show, then gives another 100 ms before reading the started
		// dialog, whose content must carry the new version's notes.
		until(set.findViewById(R.id.new_str), View.VISIBLE);
		TestSupport.idleFor(100);
		UpdateDialogActivity dialog = started(set, UpdateDialogActivity.class);
		assertTrue(((TextView) dialog.findViewById(R.id.update_dialog_content)).getText().toString().contains("新增夜间模式"));
	}

	@Test
	public void settingsOpenTheGuideAboutAndSendFeedback() {
		SetActivity set = Robolectric.buildActivity(SetActivity.class, new Intent(ctx, SetActivity.class)).setup().get();
		// started consumes the recorded intents in order, so each check must follow its own tap.
		set.findViewById(R.id.new_guide).performClick();
		started(set, ShowGuideActivity.class);
		set.findViewById(R.id.about_us).performClick();
		started(set, AboutActivity.class);

		set.findViewById(R.id.feedback).performClick();
		FeedBackActivity feedback = started(set, FeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.subject)).setText("换肤");
		((EditText) feedback.findViewById(R.id.message)).setText("希望多一些皮肤");
		// Sending a subject and message shows the success toast and finishes the feedback screen.
		feedback.findViewById(R.id.send).performClick();
		untilToast("发送成功");
		assertTrue(feedback.isFinishing());
	}

	/** The grid of the skin page or of the style page. */
	private static GridView grid(Activity skinActivity, Class<?> adapter) {
		// Pages are told apart by adapter class rather than position, because both pages use the
		// same skin_grid id. If neither matches, the AssertionError names the adapter sought.
		ViewGroup pager = (ViewGroup) skinActivity.findViewById(R.id.torvivexViewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView g = (GridView) pager.getChildAt(i).findViewById(R.id.skin_grid);
			if (adapter.isInstance(g.getAdapter())) {
				return g;
			}
		}
		throw new AssertionError("no grid with " + adapter);
	}

	private static int titleColor(Activity a) {
		// The title bar's background must be a plain ColorDrawable, or the cast fails.
		return ((ColorDrawable) a.findViewById(R.id.title_bar).getBackground()).getColor();
	}

	@Test
	public void aDownloadedSkinAndStyleRecolourTheTitleBar() {
		MainActivity main = meTab();
		main.findViewById(R.id.person_center_switch_bg).performClick();
		SkinActivity skin = startedForResult(main, SkinActivity.class, 101);
		// The built-in title colour is read from resources and must match before any switch.
		int builtIn = ctx.getResources().getColor(R.color.titlebar_back);
		assertEquals(builtIn, titleColor(skin));

		// blue skin: the first tap downloads it, the second puts it on
		GridView skins = grid(skin, SkinGridViewAdapter.class);
		// The cell at position 3 is tapped twice: the first tap starts a download, which is
		// awaited by its toast, and the second tap applies the skin.
		skins.performItemClick(skins.getChildAt(3), 3, 3);
		untilToast("主题下载成功");
		skins.performItemClick(skins.getChildAt(3), 3, 3);
		assertEquals(0xff2980b9, titleColor(skin));

		// blue style on top of it
		skin.findViewById(R.id.style).performClick();
		GridView styles = grid(skin, StyleListAdapter.class);
		// The reset is needed because untilToast also matches older toasts, and the skin download
		// has already shown this same text.
		ShadowToast.reset();
		styles.performItemClick(styles.getChildAt(1), 1, 1);
		untilToast("主题下载成功");
		styles.performItemClick(styles.getChildAt(1), 1, 1);
		assertEquals(0xff3498db, titleColor(skin));

		// back to the built-in style and skin
		styles.performItemClick(styles.getChildAt(0), 0, 0);
		// Style item 0 restores the built-in style but leaves the downloaded skin's colour. Skin
		// item 0 then brings back the built-in colour.
		assertEquals(0xff2980b9, titleColor(skin));
		skins.performItemClick(skins.getChildAt(0), 0, 0);
		assertEquals(builtIn, titleColor(skin));
	}
}
