/*
 * Drives the picture, image, share, web, update, push, network, location, voice and float-menu
 * parts of the app in Robolectric with native graphics, so real bitmaps are encoded and decoded.
 * Test pictures are written to the SD card of the device as JPEGs. Location and voice results are
 * set through system properties, and the cleanup clears them again with the push timer and the
 * database. Screens are chained by hand: an intent started by one activity, or by the application
 * for services, is read from its shadow and built with build(), and results go back through
 * receiveResult. Work done in the background is awaited by polling the main looper in rounds of
 * TestSupport.idleFor, at most about 10 s per wait.
 */
package com.torvivex.client.activity3824;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.TestSupport;
import com.torvivex.client.activity3824.wxapi.WXEntryActivity;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.AddPicItemListBean;
import com.torvivex.client.bean.AppInfo;
import com.torvivex.client.bean.CatAndForumList;
import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PicFileDetailBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.config.Global;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.floatview.FloatMenuItem;
import com.torvivex.client.floatview.FloatMenuView;
import com.torvivex.client.image.browse.TorvivexViewPager;
import com.torvivex.client.listener.FloatChildMenuLinster;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.PicFileService;
import com.torvivex.client.service.PushService;
import com.torvivex.client.theme.SwitchThemeUtil;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.view.BlueSectionFrame_temp;
import com.torvivex.client.view.DefaultLeftFrame;
import com.torvivex.client.view.DefaultSectionFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 30-40: pictures, image browser, gallery, share, web page, update, push, network, location, voice, float menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobsTest {

	/**
	 * The application context: its shadow holds the queue of started services that nextService
	 * drains.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		// Resets the HTTP client and starts the server once per JVM.
		TestSupport.startServer();
		// Code that checks the external storage state sees the SD card mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// made on the SD card by DiskCacheManager when the app first loads an image (a singleton: an
		// earlier test of this JVM made it on that test's card)
		new File(FileManager.getTorvivexSDDirPath("/pic/image")).mkdirs();
	}

	@After
	public void closeDB() {
		// the push timer belongs to the process; stop it so it does not poll into later tests
		PushService.getInstance().timerCancle();
		// Closes the database that the AppConfig singleton holds, which would otherwise carry into
		// the next test of this JVM.
		AppConfig.getInstance().closeDB();
		// Clears the location and voice-input properties that deviceAt and the voice test set, so
		// a later test sees no location or speech unless it sets them itself.
		for (String key : new String[] { "baidu.location.lat", "baidu.location.lon", "baidu.location.addr", "baidu.location.poi",
				"iflytek.iat.text" }) {
			System.clearProperty(key);
		}
	}

	// ------------------------------------------------------------------ helpers

	/** A photo on the SD card, 40 x 30. */
	private static File photo(String path) throws Exception {
		// Paths are relative to the external storage directory, e.g. DCIM/Camera/a.jpg.
		return photo(new File(Environment.getExternalStorageDirectory(), path));
	}

	private static File photo(File f) throws Exception {
		// Creates the folder first, so a fresh card with no DCIM or Pictures folder works.
		f.getParentFile().mkdirs();
		// A landscape image, wider than it is high; the editor test relies on this to see a
		// quarter turn.
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(f);
		// JPEG at quality 90, so the file is a real image the app can decode and scale.
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** The new-thread form, as the thread list opens it. */
	private PostMsgActivity openPostForm() {
		Intent intent = new Intent(ctx, PostMsgActivity.class);
		// The same extras the thread list passes: the forum path shown, forum id 2 and an empty
		// type id.
		intent.putExtra("path", "灌水乐园");
		intent.putExtra("fid", "2");
		intent.putExtra("typeid", "");
		PostMsgActivity a = Robolectric.buildActivity(PostMsgActivity.class, intent).setup().get();
		// Gives the form's start-up work 300 ms on the main looper before the test taps anything.
		TestSupport.idleFor(300);
		return a;
	}

	private static <T extends Activity> T build(Class<T> c, Intent intent) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		// Same 300 ms start-up wait as openPostForm, for any screen.
		TestSupport.idleFor(300);
		return a;
	}

	/** Runs the main looper until the list shows n rows (background work posts back to it), at most 10 s. */
	private static void awaitRows(AdapterView<?> list, int n) {
		// Needs the count to equal n exactly, not just reach it. 200 rounds of at least 50 ms make
		// the 10 s limit. It returns quietly on timeout, and callers assert the count themselves.
		for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() != n); i++) {
			TestSupport.idleFor(50);
		}
	}

	/** Runs the main looper until the text view shows something, at most 10 s. */
	private static void awaitText(TextView v) {
		// Also returns quietly after 200 rounds; the caller's assert shows what was there.
		for (int i = 0; i < 200 && v.getText().length() == 0; i++) {
			TestSupport.idleFor(50);
		}
	}

	private static void click(AdapterView<?> list, int position) {
		// Builds the row anew and passes position as both the position and the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The texts of every row the list's adapter shows. */
	private static String rowTexts(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A fresh view per row, so rows off screen are included.
			texts(adapter.getView(i, null, list), sb);
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			// Each text is followed by a bar, so a place row with a name and an address adds
			// name|address| and an empty view adds a bare bar.
			sb.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static AddPicItemListBean pics(Intent result) {
		// The picture list travels as a serializable extra under addPicItemList, both into the
		// editor and back from it.
		return (AddPicItemListBean) result.getExtras().getSerializable("addPicItemList");
	}

	/**
	 * The device's media store, which Robolectric lacks: from Android 11 the framework asks it to scan
	 * a camera intent's output file (arg). It answers with the file itself.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			// true tells the framework the provider loaded.
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// query, getType and insert answer null, and delete and update answer 0; only call
			// gives anything back.
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// ------------------------------------------------------------------ 30 picture picker and editor

	@Test
	public void pickerListsTheCameraFolderOpensAnAlbumAndTakesAPhoto() throws Exception {
		// Two photos in the camera folder and one in another folder, so choosing an album changes
		// the grid.
		photo("DCIM/Camera/a.jpg");
		photo("DCIM/Camera/b.jpg");
		File album = photo("Pictures/lake.jpg");
		PostMsgActivity post = openPostForm();
		GridView postGrid = (GridView) post.findViewById(R.id.post_add_pic_gallery);
		// The last cell of the post form's grid is the add cell; tapping its image opens the
		// picker.
		postGrid.getChildAt(postGrid.getChildCount() - 1).findViewById(R.id.pic_img).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
		// The picker is opened for a result with request code 700.
		assertEquals(700, pick.requestCode);

		PicSelectActivity picker = build(PicSelectActivity.class, pick.intent);
		GridView grid = (GridView) picker.findViewById(R.id.grid_view);
		// the camera tile and the two photos of the camera folder
		awaitRows(grid, 3);
		assertEquals(3, grid.getAdapter().getCount());
		// Position 0 is the camera tile, so position 1 is the first photo; the counter on the next
		// button shows one chosen.
		click(grid, 1);
		assertEquals("下一步（1）", text(picker, R.id.count));

		// the album chooser lists the folders with pictures; choosing one fills the grid from it (the
		// list is kept per process: forget the one another test of this JVM read from its own card)
		ReflectionHelpers.setField(PicFileService.getInstance(), "picFileBean", null);
		// The send button opens the album chooser for a result.
		picker.findViewById(R.id.send).performClick();
		ShadowActivity.IntentForResult albums = shadowOf(picker).getNextStartedActivityForResult();
		PicFilesSelectActivity chooser = build(PicFilesSelectActivity.class, albums.intent);
		ListView folders = (ListView) chooser.findViewById(R.id.picfiles_list);
		// The folder list gets an adapter only after the background scan.
		for (int i = 0; i < 200 && folders.getAdapter() == null; i++) {
			TestSupport.idleFor(50);
		}
		int lake = -1;
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			// Matches folders by path, since the scan order is not fixed; the assert below prints
			// the row texts if the folder is missing.
			if (((PicFileDetailBean) folders.getAdapter().getItem(i)).getFilePath().equals(album.getParent())) {
				lake = i;
			}
		}
		assertTrue(rowTexts(folders), lake >= 0);
		click(folders, lake);
		// Choosing a folder ends the chooser at once.
		assertTrue(chooser.isFinishing());
		shadowOf(picker).receiveResult(albums.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		// The camera tile plus the one photo in the chosen folder.
		awaitRows(grid, 2);
		assertEquals(2, grid.getAdapter().getCount());

		// the camera tile asks the camera for a photo; the photo taken goes back with the chosen one
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		click(grid, 0);
		ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent names the file it expects the photo in.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a photo to that file, as the camera app would.
		photo(new File(out.getPath()));
		// The camera's result carries no data; the picker finds the photo in the file it named and
		// finishes.
		shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(picker.isFinishing());
		HashMap<String, AddPicItemBean> chosen = pics(shadowOf(picker).getResultIntent()).getPicsHashMap();
		assertEquals(3, chosen.size());
		// The taken photo's entry has position 1 in the returned map.
		assertEquals(1, chosen.get(out.getPath()).getPosition());

		// the post form shows both pictures before its "+" cell
		shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		TestSupport.idleFor(300);
		// The post form's grid has three cells once the picker's list comes back.
		assertEquals(3, postGrid.getAdapter().getCount());
	}

	@Test
	public void editorRotatesCaptionsAndDeletesPictures() throws Exception {
		photo("DCIM/Camera/a.jpg");
		photo("DCIM/Camera/b.jpg");
		PostMsgActivity post = openPostForm();
		GridView postGrid = (GridView) post.findViewById(R.id.post_add_pic_gallery);
		postGrid.getChildAt(postGrid.getChildCount() - 1).findViewById(R.id.pic_img).performClick();
		PicSelectActivity picker = build(PicSelectActivity.class, shadowOf(post).getNextStartedActivityForResult().intent);
		GridView grid = (GridView) picker.findViewById(R.id.grid_view);
		awaitRows(grid, 3);
		// Chooses both camera photos, in this order; the order becomes their positions 0 and 1.
		click(grid, 1);
		click(grid, 2);
		// With pictures chosen, tapping the counter opens the editor with request code 503.
		picker.findViewById(R.id.count).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(503, edit.requestCode);
		String first = null, second = null;
		// Reads back which path has which position from the list the editor is given.
		for (AddPicItemBean b : pics(edit.intent).getPicsHashMap().values()) {
			if (b.getPosition() == 0) {
				first = b.getPicPath();
			} else if (b.getPosition() == 1) {
				second = b.getPicPath();
			}
		}

		PicEditActivity editor = build(PicEditActivity.class, edit.intent);
		// Page 1 of 2.
		assertEquals("1/2", text(editor, R.id.describe_index));
		// the picture chosen first shows first (its thumbnail is made as it shows); rotating right
		// turns the thumbnail a quarter
		File thumb = new File(FileManager.getTorvivexSDFilePath("/pic/image", String.valueOf(first.hashCode())) + "_upload_thumb");
		// The thumbnail is made in the background when the picture shows, so the loop waits for a
		// non-empty file.
		for (int i = 0; i < 200 && thumb.length() == 0; i++) {
			TestSupport.idleFor(50);
		}
		Bitmap before = BitmapFactory.decodeFile(thumb.getPath());
		// The 40 x 30 source makes a landscape thumbnail.
		assertTrue(before.getWidth() > before.getHeight());
		editor.findViewById(R.id.right_rotate).performClick();
		Bitmap after = before;
		// Decodes the file again each round until its width changes, i.e. until the rotated
		// thumbnail has been written.
		for (int i = 0; i < 200 && after.getWidth() == before.getWidth(); i++) {
			TestSupport.idleFor(50);
			after = BitmapFactory.decodeFile(thumb.getPath());
		}
		// After a quarter turn the old width is the new height.
		assertEquals(before.getWidth(), after.getHeight());

		// a caption written for it shows under it
		editor.findViewById(R.id.text_description).performClick();
		// The caption screen opens for a result.
		ShadowActivity.IntentForResult caption = shadowOf(editor).getNextStartedActivityForResult();
		ImgDescActivity desc = build(ImgDescActivity.class, caption.intent);
		((EditText) desc.findViewById(R.id.message)).setText("秋天的湖");
		// Typing a four-character caption leaves 25 - 4 = 21 of 25 characters, shown as 21/25.
		assertEquals("21/25", text(desc, R.id.text_num));
		desc.findViewById(R.id.complete).performClick();
		shadowOf(editor).receiveResult(caption.intent, Activity.RESULT_OK, shadowOf(desc).getResultIntent());
		// The returned caption shows under the current picture.
		assertEquals("秋天的湖", text(editor, R.id.text_desc_tv));

		// deleting the second picture leaves one; the back button then hands the list back
		((TorvivexViewPager) editor.findViewById(R.id.pic_pager)).setCurrentItem(1);
		// Moving the pager to its second page updates the index to 2 of 2.
		assertEquals("2/2", text(editor, R.id.describe_index));
		editor.findViewById(R.id.delete).performClick();
		// Deleting the current picture leaves one page.
		assertEquals("1/1", text(editor, R.id.describe_index));
		editor.findViewById(R.id.btn_left).performClick();
		// The left button ends the editor and hands the list back as its result.
		assertTrue(editor.isFinishing());
		HashMap<String, AddPicItemBean> left = pics(shadowOf(editor).getResultIntent()).getPicsHashMap();
		assertEquals(2, left.size());
		// The deleted picture's path is no longer a key of the returned map.
		assertNull(left.get(second));
		// The caption written above stays with the first picture.
		assertEquals("秋天的湖", left.get(first).getImgDesc());

		// the picker passes the edited list on to the post form
		shadowOf(picker).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		// The edited list goes on through the picker, which ends at once.
		assertTrue(picker.isFinishing());
		assertEquals(2, pics(shadowOf(picker).getResultIntent()).getPicsHashMap().size());
	}

	// ------------------------------------------------------------------ 31 image browser

	@Test
	public void imageBrowserSwipesAThreadsImagesAndSavesOne() throws Exception {
		Intent intent = new Intent(ctx, ThreadDetailActivity.class);
		// Opens thread 3 at position 0 of a one-thread list.
		intent.putStringArrayListExtra("tids", new ArrayList<String>(Arrays.asList("3")));
		intent.putStringArrayListExtra("titleNameList", new ArrayList<String>(Arrays.asList("分享一组秋天的照片")));
		intent.putExtra("position", 0);
		intent.putExtra("plateName", "灌水乐园");
		ThreadDetailActivity thread = build(ThreadDetailActivity.class, intent);
		ListView list = (ListView) thread.findViewById(R.id.thread_detail_list);
		View image = null;
		// Polls up to 200 rounds of 50 ms for a row whose img view carries the img_url_id tag. The
		// loop stops at the first such view, and image stays null if none comes, so the tap below
		// would throw.
		for (int t = 0; t < 200 && image == null; t++) {
			TestSupport.idleFor(50);
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() && image == null; i++) {
				View img = list.getAdapter().getView(i, null, list).findViewById(R.id.img);
				if (img != null && img.getTag(R.id.img_url_id) != null) {
					image = img;
				}
			}
		}
		image.performClick();
		// Tapping the image opens the browser for a result.
		Intent browse = shadowOf(thread).getNextStartedActivityForResult().intent;

		ImageBrowseActivity browser = build(ImageBrowseActivity.class, browse);
		// The page counter fills in once the browser has its pages.
		awaitText((TextView) browser.findViewById(R.id.p_tv));
		ImgListBean imgs = (ImgListBean) browse.getSerializableExtra("imgList");
		// The image list the browser was given decides the counter's total.
		int n = imgs.getImgList().size();
		assertTrue(n >= 2);
		// The counter reads index + 1, a slash and the total, so the first page shows 1 / n.
		assertEquals("1 / " + n, text(browser, R.id.p_tv));
		((TorvivexViewPager) browser.findViewById(R.id.img_pager)).setCurrentItem(1);
		// Moving to index 1 updates the counter to 2 / n.
		assertEquals("2 / " + n, text(browser, R.id.p_tv));
		// the page's image is downloaded into the image cache as it shows
		String url = imgs.getImgList().get(1).getMsg();
		// The cached file is named after the hash code of the image URL, in the image folder.
		File cached = new File(FileManager.getTorvivexSDFilePath("/pic/image", url.hashCode() + ""));
		// The download runs in the background; the loop waits until the file is non-empty.
		for (int i = 0; i < 200 && cached.length() == 0; i++) {
			TestSupport.idleFor(50);
		}

		// Counting toasts shown before the save lets the loop below wait for a new one, even if
		// its text matches an older toast.
		int toasts = ShadowToast.shownToastCount();
		browser.findViewById(R.id.save).performClick();
		// A saved image goes to the photo folder under the same hash name, with a .jpeg ending.
		File saved = new File(FileManager.getTorvivexSDFilePath("/photo", url.hashCode() + "") + ".jpeg");
		for (int i = 0; i < 200 && ShadowToast.shownToastCount() == toasts; i++) {
			TestSupport.idleFor(50);
		}
		// The toast is the save_success_for text followed by the saved file's path.
		assertEquals(browser.getString(R.string.save_success_for) + saved.getPath(), ShadowToast.getTextOfLatestToast());
		assertTrue(saved.length() > 0);
	}

	// ------------------------------------------------------------------ 32 gallery

	@Test
	public void galleryStartsAtTheImageItWasGiven() {
		ImgListBean imgs = new ImgListBean();
		ArrayList<PostDetailTypeBean> list = new ArrayList<PostDetailTypeBean>();
		for (String c : new String[] { "e67e22", "d35400", "f1c40f" }) {
			PostDetailTypeBean b = new PostDetailTypeBean();
			b.setMsgType(1);
			// Three image URLs on the local server.
			b.setMsg(TorvivexConfig.getWebUrl() + "img/480x320/" + c + ".png");
			list.add(b);
		}
		imgs.setImgList(list);
		Intent intent = new Intent(ctx, PicShowActivity.class);
		// The second image of the list is the one the gallery is given.
		intent.putExtra("imgUrl", list.get(1).getMsg());
		intent.putExtra("imgList", imgs);
		PicShowActivity show = build(PicShowActivity.class, intent);
		// Lets 400 ms of main-looper time pass so the gallery can move to the given image.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The given image is at index 1, shown as 1 + 1 = 2 of 3.
		assertEquals("2 / 3", text(show, R.id.p_tv));
	}

	// ------------------------------------------------------------------ 33 share

	private void install(String pkg, String label) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = "1.0";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		// Registers the package with the shadow package manager, so lookups of installed apps find
		// it under the given label.
		shadowOf(ctx.getPackageManager()).installPackage(pi);
	}

	private WXEntryActivity openShare() {
		Intent intent = new Intent(ctx, WXEntryActivity.class);
		// The title and link the share screen sends and copies.
		intent.putExtra("shareTitle", "分享一组秋天的照片");
		intent.putExtra("shareUrl", TorvivexConfig.getWebUrl() + "forum.php?mod=viewthread&tid=3");
		WXEntryActivity a = build(WXEntryActivity.class, intent);
		// the installed apps are looked up in the background
		for (int i = 0; i < 100 && a.findViewById(R.id.share_layout).getVisibility() != View.VISIBLE && !a.isFinishing(); i++) {
			TestSupport.idleFor(50);
		}
		return a;
	}

	@Test
	public void shareListsInstalledAppsCopiesTheLinkAndSendsTheText() {
		// no share app installed: the system chooser gets the text
		WXEntryActivity none = openShare();
		// With no known app installed, the text goes to the system chooser and the share screen
		// ends.
		Intent chooser = shadowOf(none).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(none.isFinishing());

		install("com.sina.weibo", "微博");
		// Two packages are installed, and their grid entries are checked below.
		install("com.tencent.mm", "微信");
		WXEntryActivity share = openShare();
		GridView grid = (GridView) share.findViewById(R.id.share_grid);
		assertEquals(View.VISIBLE, share.findViewById(R.id.share_layout).getVisibility());
		String names = rowTexts(grid);
		// The grid holds entries for the installed apps and a more entry; each label is followed
		// by a bar in rowTexts.
		assertTrue(names, names.contains("微博|") && names.contains("微信好友|") && names.contains("朋友圈|") && names.contains("更多|"));

		share.findViewById(R.id.copy_thread_url).performClick();
		ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copying puts the thread link on the clipboard, with a toast saying so.
		assertEquals(TorvivexConfig.getWebUrl() + "forum.php?mod=viewthread&tid=3", clip.getText().toString());
		assertEquals(share.getString(R.string.copy_link_url_done), ShadowToast.getTextOfLatestToast());

		WXEntryActivity weibo = openShare();
		GridView g = (GridView) weibo.findViewById(R.id.share_grid);
		int w = 0;
		// Scans the grid's items for the entry with this app name; if there were none, getItem
		// would throw past the end.
		while (!"微博".equals(((AppInfo) g.getAdapter().getItem(w)).appName)) {
			w++;
		}
		click(g, w);
		Intent sent = shadowOf(weibo).getNextStartedActivity();
		// The send intent is aimed at the chosen app's package.
		assertEquals("com.sina.weibo", sent.getComponent().getPackageName());
		// The shared text is the title, a newline, then the link.
		assertEquals("分享一组秋天的照片\n" + TorvivexConfig.getWebUrl() + "forum.php?mod=viewthread&tid=3", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(weibo.isFinishing());
	}

	// ------------------------------------------------------------------ 34 web page

	@Test
	public void webPageShowsTheForumSite() {
		LoginActivity login = build(LoginActivity.class, new Intent(ctx, LoginActivity.class));
		// The login screen's web_template button opens the web page screen.
		login.findViewById(R.id.web_template).performClick();
		TorvivexWebActivity web = build(TorvivexWebActivity.class, shadowOf(login).getNextStartedActivity());
		WebView page = (WebView) web.findViewById(R.id.torvivex_web);
		// The page loaded is the forum's web URL.
		assertEquals(TorvivexConfig.getWebUrl(), shadowOf(page).getLastLoadedUrl());
		// The left title button ends the screen.
		web.findViewById(R.id.web_btn_left).performClick();
		assertTrue(web.isFinishing());
	}

	// ------------------------------------------------------------------ 35 update, crash restart

	/** The services the app asked to start, as the device would run them. */
	private Intent nextService(Class<?> c) {
		Intent i;
		// Each call pops from the application's queue of started services. Starts for other
		// services are popped and dropped on the way, and null comes back once the queue is empty.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(c.getName())) {
				return i;
			}
		}
		return null;
	}

	private Intent nextActivity() {
		// Activities started at application level, such as those the update service starts, are
		// read here, not from an activity's shadow.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The app is the one in front. */
	private void inFront() {
		// A single running task with MainActivity at its base and its top, so code that asks the
		// ActivityManager for running tasks sees the app in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(ctx, MainActivity.class);
		task.topActivity = task.baseActivity;
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	@Test
	public void aNewVersionFoundAtStartIsOfferedDownloadedAndHandedToTheInstaller() {
		List<Activity> passed = TestSupport.follow(SplashActivity.class);
		// The start path must end on the main screen for the update check to be asked for.
		assertTrue(passed.get(passed.size() - 1) instanceof MainActivity);
		// the main screen asks the update service to check what the start-up reply brought
		Intent check = nextService(UpdateService.class);
		// op 1 is the check the main screen asks for.
		assertEquals(1, check.getIntExtra("op", 0));
		inFront();
		// Runs the service as the device would for that start: onCreate, then onStartCommand with
		// start id 1.
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 1);
		TestSupport.idleFor(300);
		Intent dialog = nextActivity();
		// The check found a newer version and opened the offer dialog.
		assertEquals(UpdateDialogActivity.class.getName(), dialog.getComponent().getClassName());
		UpdateDialogActivity offer = build(UpdateDialogActivity.class, dialog);
		String content = text(offer, R.id.update_dialog_content);
		// The dialog shows the content saved in the update data, and it is not empty.
		assertTrue(content, content.length() > 0 && content.equals(SharedPreUtil.getUpdateData(ctx).getContent()));

		// "update" downloads the APK with a progress notification, then the notification installs it
		offer.findViewById(R.id.update_dialog_button_ok).performClick();
		Intent download = nextService(UpdateService.class);
		// op 2 is the download.
		assertEquals(2, download.getIntExtra("op", 0));
		// The same service instance handles the download request, with start id 2.
		service.withIntent(download).startCommand(0, 2);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits up to 200 rounds of 50 ms while UpdateService.status stays 1.
		for (int i = 0; i < 200 && UpdateService.status == 1; i++) {
			TestSupport.idleFor(50);
		}
		// The finished download's notification has the id Global.UID + 123.
		Notification done = shadowOf(nm).getNotification(Global.UID + 123);
		// The notification's PendingIntent holds the intent that installs the file.
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The intent views the file as an Android package, which hands it to the installer.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(SharedPreUtil.getUpdateData(ctx).getFileName(), apk.getName());
		// The file on disk has the name and byte count the update data announced; the size is
		// stored as a string and parsed here.
		assertEquals(Long.parseLong(SharedPreUtil.getUpdateData(ctx).getFileSize()), apk.length());
		service.destroy();
	}

	@Test
	public void aCrashReopensTheMainScreenWithANotice() {
		Intent crash = new Intent(ctx, UpdateService.class);
		// op 4 with the Throwable extra is the crash path.
		crash.putExtra("op", 0x004);
		crash.putExtra("Throwable", new IllegalStateException("boom"));
		// No activity or task is set up first: the service handles the crash on its own.
		Robolectric.buildService(UpdateService.class, crash).create().startCommand(0, 1);
		TestSupport.idleFor(300);
		// the crash is logged for the next upload
		String[] logs = new File(FileManager.getTorvivexSDDirPath("/log")).list();
		// The log folder holds exactly one file, the log of this crash.
		assertEquals(1, logs.length);

		Intent reopen = nextActivity();
		assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
		// The reopened main screen carries action_id 4098.
		assertEquals(4098, reopen.getIntExtra("action_id", 0));
		MainActivity main = build(MainActivity.class, reopen);
		// With that action id the main screen opens the notice dialog at once.
		Intent notice = shadowOf(main).getNextStartedActivity();
		UpdateDialogActivity dialog = build(UpdateDialogActivity.class, notice);
		// The notice shows the uncaught_exception_tis text.
		assertEquals(ctx.getString(R.string.uncaught_exception_tis), text(dialog, R.id.update_dialog_content));
		dialog.findViewById(R.id.update_dialog_button_ok).performClick();
		assertTrue(dialog.isFinishing());
		// no update check on this path
		assertNull(nextService(UpdateService.class));
	}

	// ------------------------------------------------------------------ 36 push

	@Test
	public void pushPollsAfterTenSecondsAndNotifiesEachPushOnce() {
		// Created but given no start command; creating it is enough to start the push timer.
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
		// no push shown yet, as on a fresh install (the cache DB is a process singleton: a push timer of
		// an earlier test of this JVM may have recorded the pushes)
		ForumDBService.delete(ctx);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// the first poll is 10 s after the service starts
		TestSupport.idleFor(9000);
		// Nothing before the first poll at 10 s; 9 s of idling stays short of it.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// Both pushes arrive soon after the poll; the loop waits up to 10 s more for two
		// notifications.
		for (int i = 0; i < 200 && shadowOf(nm).getAllNotifications().size() < 2; i++) {
			TestSupport.idleFor(50);
		}
		// the forum's push opens the thread, the platform's push opens its page
		Intent thread = shadowOf(shadowOf(nm).getNotification(234 + Global.UID).contentIntent).getSavedIntent();
		assertEquals(ThreadDetailActivity.class.getName(), thread.getComponent().getClassName());
		// The thread intent is marked as coming from a push and carries the thread id.
		assertEquals("push", thread.getStringExtra("action"));
		assertNotNull(thread.getStringExtra("tid"));
		// The platform's push has the id 345 + Global.UID and opens a web page with ACTION_VIEW.
		Intent page = shadowOf(shadowOf(nm).getNotification(345 + Global.UID).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("http"));

		// the same pushes polled again are not shown again
		nm.cancelAll();
		PushService.getInstance().push(0);
		// Polls both pushes again directly, without waiting for the timer.
		PushService.getInstance().push(1);
		TestSupport.idleFor(300);
		// Both pushes were recorded when first shown, so the second poll shows nothing.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// Destroying the service ends its lifecycle; the push timer is also cancelled in the
		// cleanup.
		service.destroy();
	}

	// ------------------------------------------------------------------ 37 network change

	@Test
	public void aNetworkComingUpRestartsThePushPolling() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network: the broadcast below reports a connection going away.
		shadowOf(cm).setActiveNetworkInfo(null);
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idleFor(200);
		// Losing the network starts no service.
		assertNull(nextService(UpdateService.class));

		// A connected Wi-Fi network, so the next broadcast reports the network coming up.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idleFor(200);
		// The network coming up starts the update service with op 5.
		assertEquals(5, nextService(UpdateService.class).getIntExtra("op", 0));
	}

	// ------------------------------------------------------------------ 38 location

	/** Where the device is, as the location service reports it. */
	private static void deviceAt() {
		// Latitude and longitude, given as strings.
		System.setProperty("baidu.location.lat", "30.2741");
		System.setProperty("baidu.location.lon", "120.1551");
		// The street address the location code reports for the device.
		System.setProperty("baidu.location.addr", "浙江省杭州市上城区人民路88号");
		// Two nearby places in JSON, each with a name and an address.
		System.setProperty("baidu.location.poi", "{\"p\":[{\"name\":\"川味小馆\",\"addr\":\"人民路88号\"},"
				+ "{\"name\":\"文化广场\",\"addr\":\"文化路1号\"}]}");
	}

	@Test
	public void aPostTakesAPlaceChosenNearbyAndLaterPostsLocateThemselves() {
		deviceAt();
		PostMsgActivity post = openPostForm();
		post.findViewById(R.id.post_add_location_tv).performClick();
		// The location row of the post form opens the place chooser with request code 600.
		ShadowActivity.IntentForResult choose = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(600, choose.requestCode);
		LocationActivity places = build(LocationActivity.class, choose.intent);
		ListView list = (ListView) places.findViewById(R.id.mylocation_poi_list);
		String rows = rowTexts(list);
		// The first row offers the del_mylocation choice, before any place.
		assertTrue(rows, rows.startsWith(ctx.getString(R.string.del_mylocation) + "|"));
		// Then the device's own address, then each nearby place with its name.
		assertTrue(rows, rows.contains("我的位置|浙江省杭州市上城区人民路88号|") && rows.contains("川味小馆|") && rows.contains("文化广场|"));

		// searching the places found, then choosing one
		((EditText) places.findViewById(R.id.search_mylocation)).setText("文化");
		places.findViewById(R.id.location_start_search).performClick();
		// Searching keeps only the place whose name contains the text typed; its row shows its
		// name and address.
		assertEquals("文化广场|文化路1号|", rowTexts(list));
		click(list, 0);
		// Choosing a place ends the chooser with the place in its result.
		assertTrue(places.isFinishing());
		shadowOf(post).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(places).getResultIntent());
		// The post form's location row shows the chosen place's name.
		assertEquals("文化广场", text(post, R.id.post_add_location_tv));

		// choosing a place turned location on: the next post form locates itself
		PostMsgActivity next = openPostForm();
		// Without opening the chooser, the new form shows the device's address.
		assertEquals("浙江省杭州市上城区人民路88号", text(next, R.id.post_add_location_tv));
	}

	@Test
	public void nearbyPlacesListTheDeviceAddressFirstAndADealsAddressOpensTheMap() {
		deviceAt();
		NearByMLocActivity nearby = build(NearByMLocActivity.class, new Intent(ctx, NearByMLocActivity.class));
		// With the location already known, the loading layout is hidden.
		assertEquals(View.GONE, nearby.findViewById(R.id.load_layout).getVisibility());
		ListView list = (ListView) nearby.findViewById(R.id.nearby_cl_list);
		// The rows, in order: the device's address after an empty first text, then each nearby
		// place's name and address.
		assertEquals("|浙江省杭州市上城区人民路88号|川味小馆|人民路88号|文化广场|文化路1号|", rowTexts(list));
		// Position 0 is the device's row, so position 2 is the second place; tapping it shows that
		// place's address.
		click(list, 2);
		assertEquals("文化路1号", ShadowToast.getTextOfLatestToast());
		// a location with no nearby-places data: the address alone
		System.clearProperty("baidu.location.poi");
		NearByMLocActivity alone = build(NearByMLocActivity.class, new Intent(ctx, NearByMLocActivity.class));
		// With no nearby-place data the list has only the device's address row.
		assertEquals("|浙江省杭州市上城区人民路88号|", rowTexts((ListView) alone.findViewById(R.id.nearby_cl_list)));

		// a deal's address row sends geo:lat,lon, which the app's own map answers
		Intent deal = new Intent(ctx, DealsContentActivity.class);
		// Opens deal 1, at position 0 of a one-deal list.
		deal.putStringArrayListExtra("ids", new ArrayList<String>(Arrays.asList("1")));
		deal.putStringArrayListExtra("titles", new ArrayList<String>(Arrays.asList("川味小馆午市套餐8折")));
		deal.putExtra("position", 0);
		DealsContentActivity content = build(DealsContentActivity.class, deal);
		// The deal's address fills in once the server answers.
		awaitText((TextView) content.findViewById(R.id.deals_content_address_content));
		content.findViewById(R.id.deals_content_address).performClick();
		// Tapping the address row starts an intent with the geo scheme.
		Intent geo = shadowOf(content).getNextStartedActivity();
		assertEquals("geo", geo.getScheme());
		// The package manager resolves the geo intent to the app's own MapActivity.
		assertEquals(MapActivity.class.getName(), ctx.getPackageManager().resolveActivity(geo, 0).activityInfo.name);
		MapActivity map = build(MapActivity.class, geo);
		// The map shows the latitude and longitude that deviceAt set, joined by a comma and a
		// space.
		assertEquals("30.2741, 120.1551", text(map, R.id.local_map_view));
	}

	// ------------------------------------------------------------------ 39 voice input

	@Test
	public void voiceInputWritesWhatWasSaidAtTheCursor() {
		PostMsgActivity post = openPostForm();
		EditText message = (EditText) post.findViewById(R.id.post_content_et);
		// nothing heard: a hint, the text stays
		post.findViewById(R.id.post_content_voice_iv).performClick();
		TestSupport.idleFor(200);
		// With no voice text set, the say_nothing toast shows and the field stays empty.
		assertEquals(ctx.getString(R.string.say_nothing), ShadowToast.getTextOfLatestToast());
		assertEquals("", message.getText().toString());

		message.setText("周末");
		// The cursor goes after the second of the field's two characters, i.e. at its end.
		message.setSelection(2);
		System.setProperty("iflytek.iat.text", "去西山公园");
		post.findViewById(R.id.post_content_voice_iv).performClick();
		TestSupport.idleFor(200);
		// The heard text is inserted at the cursor, so the field reads the old text followed by
		// the new.
		assertEquals("周末去西山公园", message.getText().toString());
		// The voice-input setting is saved under xfl with the value mandarin.
		assertEquals("mandarin", SharedPreUtil.getSetUpInfo(ctx, "xfl"));
	}

	// ------------------------------------------------------------------ 40 float menu and section frames

	@Test
	public void floatMenuFansOutHandsOnTheChosenChildAndMovesWithTheTilt() {
		SensorManager sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		Sensor tilt = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The device has an accelerometer, so the menu has a sensor to listen to.
		shadowOf(sensors).addSensor(tilt);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(host);
		host.setContentView(root);
		FloatMenuView menu = new FloatMenuView(host, null);
		// The menu fills the width and is 600 px high, so the children have room to fan out above
		// the main button.
		root.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
		// Three child icons and the main button's icon.
		menu.createView(new int[] { R.drawable.add_pic, R.drawable.back, R.drawable.arrow }, R.drawable.bbsicon);
		final List<String> picked = new ArrayList<String>();
		menu.setFloatChildMenuLinster(new FloatChildMenuLinster() {
			public void didSelectedMain() {
				picked.add("main");
			}

			public void didSelectedItem(FloatMenuItem item, Integer tag) {
				picked.add("child " + tag);
			}
		});
		// Lets 100 ms pass so the menu can lay out before the first tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// the main button opens the menu: the children fly out above it
		menu.getChildAt(0).performClick();
		// 20 rounds of 100 ms give the opening animation 2 s of clock time.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(FloatMenuView.Expand.OPENED, menu.getExpandStatus());
		assertEquals(View.VISIBLE, menu.getChildAt(2).getVisibility());
		// A smaller top means the child sits above the main button.
		assertTrue(menu.getChildAt(2).getTop() < menu.getChildAt(0).getTop());

		// a child is handed to the listener and the menu closes
		menu.getChildAt(2).performClick();
		// The opening tap reported main, and the view at index 2 reported tag 1.
		assertEquals(Arrays.asList("main", "child 1"), picked);
		// Choosing a child closes the menu.
		assertEquals(FloatMenuView.Expand.CLOSED, menu.getExpandStatus());

		// tilting the device to the right sends the closed menu to the right side
		assertTrue(menu.getMainItemSide());
		// An accelerometer reading with x = -5 and z = 9.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(tilt, new float[] { -5f, 0f, 9f }).build());
		// After that reading, getMainItemSide is false.
		assertFalse(menu.getMainItemSide());
	}

	/** A forum group with three forums. */
	private static CatAndForumList forums() {
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		Map<String, String> g = new HashMap<String, String>();
		g.put("g", "灌水乐园");
		groups.add(g);
		List<Map<String, String>> forums = new ArrayList<Map<String, String>>();
		// Each forum is fid, title and today's post count.
		String[][] f = { { "21", "闲聊", "3" }, { "22", "美食天地", "1" }, { "23", "摄影", "0" } };
		for (String[] x : f) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("fid", x[0]);
			m.put("title", x[1]);
			m.put("todayposts", x[2]);
			forums.add(m);
		}
		List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
		childs.add(forums);
		// Groups and children are matched by index: the one group's children are the three forums.
		return new CatAndForumList(groups, childs);
	}

	private static void png(ZipOutputStream zip, String name) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff2a7fd4);
		zip.putNextEntry(new ZipEntry(name + ".png"));
		// A 20 x 20 PNG written as the zip entry name.png.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, zip);
		zip.closeEntry();
	}

	@Test
	public void leftMenuAndSectionFramesWorkWhenACallerBuildsThem() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> clicked = new ArrayList<Integer>();
		// The listener is set before initView, so the item views initView makes can be given it.
		DefaultLeftFrame left = new DefaultLeftFrame(host);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clicked.add(v.getId());
			}
		});
		left.initView();
		// initView makes seven item views.
		assertEquals(7, left.getItemView().size());
		left.getUserLogin().performClick();
		// The login view reports the use_login id to the listener.
		assertEquals(Arrays.asList(R.id.use_login), clicked);
		left.setLoginTextView(false);
		// Passing false makes the login view show the login_out text.
		assertEquals(ctx.getString(R.string.login_out), left.getUserLogin().getText().toString());
		left.setSignInfo(true);
		// Passing true makes the sign view show the use_signed text.
		assertEquals(ctx.getString(R.string.use_signed), left.getUserSign().getText().toString());

		// the plain section frame: groups open, a forum opens its thread list
		DefaultSectionFrame plain = new DefaultSectionFrame(host);
		plain.addData(forums());
		ExpandableListView list = (ExpandableListView) plain.getInstance();
		// After addData the group is already expanded, without a tap.
		assertTrue(list.isGroupExpanded(0));
		View food = list.getExpandableListAdapter().getChildView(0, 1, false, null, list);
		// Child 1 of group 0 is the second forum, fid 22.
		list.performItemClick(food, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		Intent posts = shadowOf(host).getNextStartedActivity();
		assertEquals(PostsListActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals("22", posts.getStringExtra("fid"));
		// The thread-list intent carries the forum's id and title.
		assertEquals("美食天地", posts.getStringExtra("title"));

		// the blue frame takes its row layout and icons from a downloaded style: two forums a row
		File layout = new File(FileManager.getTorvivexSDDirPath("/theme/style"), "blue_section_child.xml");
		layout.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(layout);
		// A row layout with two cells, each with a title and a count view.
		out.write(("<LinearLayout xmlns:android=\"http://schemas.android.com/apk/res/android\" android:orientation=\"horizontal\">"
				+ "<LinearLayout android:id=\"@+id/child_item_1\" android:orientation=\"vertical\">"
				+ "<TextView android:id=\"@+id/child_item_1_title\"/><TextView android:id=\"@+id/child_item_1_count\"/></LinearLayout>"
				+ "<LinearLayout android:id=\"@+id/child_item_2\" android:orientation=\"vertical\">"
				+ "<TextView android:id=\"@+id/child_item_2_title\"/><TextView android:id=\"@+id/child_item_2_count\"/></LinearLayout>"
				+ "</LinearLayout>").getBytes("UTF-8"));
		out.close();
		// The style package with the group's expand and collapse icons.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(FileManager.getTorvivexSDFilePath("/theme/style", "blue.zip")));
		png(zip, "section_exlist_exp");
		png(zip, "section_exlist_col");
		zip.close();
		// Switches to the blue style; the finally block below switches back, so later tests of
		// this JVM get the default style.
		SwitchThemeUtil.getInstance().switchStyle(host, "blue");
		try {
			// The blue frame is given the row layout's path.
			BlueSectionFrame_temp blue = new BlueSectionFrame_temp(host, layout.getPath());
			blue.addData(forums());
			ExpandableListView bl = (ExpandableListView) blue.getInstance();
			ExpandableListAdapter adapter = bl.getExpandableListAdapter();
			assertEquals("灌水乐园", ((TextView) adapter.getGroupView(0, true, null, bl)).getText().toString());
			// Three forums at two a row make 2 child rows.
			assertEquals(2, adapter.getChildrenCount(0));
			ViewGroup first = (ViewGroup) adapter.getChildView(0, 0, false, null, bl);
			StringBuilder sb = new StringBuilder();
			texts(first, sb);
			// The first row holds the first two forums, each as title then count.
			assertEquals("闲聊|3|美食天地|1|", sb.toString());
			// The row's second cell is the second forum; tapping it opens fid 22.
			first.getChildAt(1).performClick();
			assertEquals("22", shadowOf(host).getNextStartedActivity().getStringExtra("fid"));
			sb = new StringBuilder();
			texts(adapter.getChildView(0, 1, true, null, bl), sb);
			// The second row holds the third forum, and its empty second cell adds two empty
			// texts.
			assertEquals("摄影|0|||", sb.toString());
		} finally {
			// Restores the default style even if an assert above failed.
			SwitchThemeUtil.getInstance().switchStyle(host, "");
		}
	}
}
