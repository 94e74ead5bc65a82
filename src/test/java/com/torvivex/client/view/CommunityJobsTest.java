package com.torvivex.client.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.TestSupport;
import com.torvivex.client.activity3824.DealsContentActivity;
import com.torvivex.client.activity3824.DealsListActivity;
import com.torvivex.client.activity3824.JokeActivity;
import com.torvivex.client.activity3824.MainActivity;
import com.torvivex.client.activity3824.MapActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.RSSDetailActivity;
import com.torvivex.client.activity3824.RSSListActivity;
import com.torvivex.client.activity3824.ResShareActivity;
import com.torvivex.client.activity3824.SplashActivity;
import com.torvivex.client.activity3824.SquareImgDetailActivity;
import com.torvivex.client.activity3824.SquareImgListActivity;
import com.torvivex.client.activity3824.StarFortuneActivity;
import com.torvivex.client.activity3824.wxapi.WXEntryActivity;
import com.torvivex.client.bean.CommunityConfigBean;
import com.torvivex.client.bean.ResourceDataBean;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.config.HomeConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.util.JsonUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 22-29: the community tab (read feed, RSS, jokes, horoscope, picture wall, life and deals, resources). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityJobsTest {

	/**
	 * The Robolectric application, used for resources, preferences, the package manager and the
	 * direct server calls in vendorValue.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The prefix of every share URL the tests expect; a section, the uid and an item id follow it,
	 * as in share + "mrbx/" + uid + "/1.html".
	 */
	private final String share = TorvivexConfig.getTorvivexHost() + "Mobile/Wap/index/";

	@Before
	public void server() throws Exception {
		TestSupport.startServer();
		// External storage reads as mounted, so the pages can use the SD-card cache while they
		// load pictures.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void closeDB() {
		// Closing the app config's database after each test leaves no open handle for the next
		// one.
		AppConfig.getInstance().closeDB();
	}

	/**
	 * A condition that await polls; it may throw while the views it reads are not there yet.
	 */
	private interface Check {
		boolean ok();
	}

	/** Runs the main looper until the check holds (the pages talk to the stand-in in the background). */
	private static void await(String what, Check check) {
		// The deadline is wall-clock time, 20 seconds from the first check.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				if (check.ok()) {
					return;
				}
			} catch (RuntimeException e) {
				// the view is not there yet
			}
			// Checked only after the condition fails, so a check that holds on the last round
			// still passes.
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			// Each round idles the looper for 100 ms, so posted work and server replies can run
			// before the next check.
			TestSupport.idleFor(100);
		}
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup takes the activity through create, start and resume and makes it visible, so its
		// views exist before the test reads them.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The main screen with the community tab tapped (the forum tab is the home tab, as the start-up reply sets it). */
	private MainActivity community() {
		// Saves the forum tab, index 1, as the home tab, so the main screen opens on the forum and
		// the community footer must be tapped.
		HomeConfig.saveHomeConfig(ctx, "论坛", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_foot_bar_community).performClick();
		// The read feed showing the first subscription's name means the community page has loaded.
		awaitRows((ListView) main.findViewById(R.id.weixin_reads_res_listview), "本地生活号");
		return main;
	}

	/** Taps a community page title and waits for its list to show the text. */
	private static void page(Activity main, int tab, final int list, String text) {
		// The list is looked up again after the click, and its rows are polled until they contain
		// the text.
		main.findViewById(tab).performClick();
		awaitRows((ListView) main.findViewById(list), text);
	}

	/** Waits until the ImageView (found anew each time) shows the colour; returns it. */
	private interface Image {
		ImageView get();
	}

	/**
	 * The ImageView is fetched again each round, because a row that is laid out again may hand
	 * back a new view. color gives 0 until a bitmap is set, so the wait goes on until then.
	 */
	private static void awaitColor(final int color, final Image image) {
		await("picture " + Integer.toHexString(color), new Check() {
			public boolean ok() {
				return color(image.get()) == color;
			}
		});
	}

	private static Intent next(Activity a) {
		// Robolectric removes the intent it hands back, so each call consumes one started
		// activity; a tap that started nothing fails here.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("no activity started", i);
		return i;
	}

	private static String target(Intent i) {
		return i.getComponent().getClassName();
	}

	/** A fresh view of one list row (header rows are the header views themselves). */
	private static View row(ListView list, int position) {
		// With a null convertView the adapter inflates a new row, so the result reflects the
		// adapter's current data rather than what is laid out on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowTexts(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Walks every adapter position, header and footer rows included, not only the rows on
		// screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(row(list, i), sb);
		}
		return sb.toString();
	}

	/** Runs the main looper until a row shows the text; returns all rows' texts. */
	private static String awaitRows(final ListView list, final String text) {
		await(text, new Check() {
			public boolean ok() {
				// The null check lets the wait begin before the page has set its adapter.
				return list.getAdapter() != null && rowTexts(list).contains(text);
			}
		});
		return rowTexts(list);
	}

	private static String texts(View v, StringBuilder sb) {
		// Each TextView, including subclasses such as Button and EditText, adds its text and a
		// "|", so a test can match a whole text such as "本地生活号|". Other leaf views add nothing.
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
		// Returns everything in the builder so far, so a caller passing a fresh builder gets only
		// this view's texts.
		return sb.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The centre pixel of the picture an ImageView shows (the stand-in serves solid colours). */
	private static int color(ImageView iv) {
		// No drawable, or one that is not a bitmap, gives 0, which none of the opaque colours the
		// tests wait for can equal.
		Drawable d = iv.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return 0;
		}
		android.graphics.Bitmap b = ((BitmapDrawable) d).getBitmap();
		// For a 64 by 64 bitmap this reads pixel (32, 32).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private int colorRes(int id) {
		return ctx.getResources().getColor(id);
	}

	/** A field of the vendor reply's item, as the stand-in now holds it. */
	private String vendorValue(String key, String listKey, String param, String id, String field) throws Exception {
		// Posts uid, aid and id to the path configured under key, takes the array under listKey,
		// and searches its groups. A group with a "list" array is searched item by item; a group
		// without one is itself the only item. Returns the field of the first object whose id
		// matches, or null if none does.
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("uid", TorvivexConfig.getUid());
		p.put("aid", TorvivexConfig.getAid());
		p.put("id", param);
		JSONArray groups = new JSONObject(HttpDataUtil.postData(ctx, TorvivexConfig.getTorvivexPath(key), p)).getJSONArray(listKey);
		for (int i = 0; i < groups.length(); i++) {
			JSONArray items = groups.getJSONObject(i).optJSONArray("list");
			// When items is null the loop runs once, with j = 0, so the group itself is tested.
			for (int j = 0; items == null ? j < 1 : j < items.length(); j++) {
				JSONObject o = items == null ? groups.getJSONObject(i) : items.getJSONObject(j);
				if (id.equals(o.getString("id"))) {
					return o.getString(field);
				}
			}
		}
		return null;
	}

	@Test
	public void communityTabShowsReadLifeAndResourcePages() {
		// Unlike community(), this reaches the main screen through the real launch from the splash
		// screen.
		HomeConfig.saveHomeConfig(ctx, "论坛", 1);
		List<Activity> passed = TestSupport.follow(SplashActivity.class);
		Activity main = passed.get(passed.size() - 1);
		main.findViewById(R.id.main_foot_bar_community).performClick();
		awaitRows((ListView) main.findViewById(R.id.weixin_reads_res_listview), "本地生活号");

		ViewPager pager = (ViewPager) main.findViewById(R.id.fling_view);
		assertEquals("社区", text(main, R.id.community_title_text));
		assertEquals("阅读", text(main, R.id.read));
		assertEquals("生活", text(main, R.id.life));
		assertEquals("资源", text(main, R.id.resource));
		// The read page is pager item 0; the clicks below show life at 1 and resource at 2.
		assertEquals(0, pager.getCurrentItem());

		page(main, R.id.life, R.id.community_life_explistview, "餐厅优惠");
		assertEquals(1, pager.getCurrentItem());
		page(main, R.id.resource, R.id.community_res_reslistview, "本地公交查询");
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void communityShowsOnlyTheConfiguredPagesAndOpensTheFirstWithItsIcons() throws Exception {
		// Making the community the home tab, with a config that lists only resource and life under
		// new names, opens the main screen straight on the community. The read title is hidden,
		// and the other titles take the configured names.
		HomeConfig.saveHomeConfig(ctx, "社区", 3);
		HomeConfig.saveCommunityConfig(ctx, JsonUtil.parseJson2Object(
				"{\"name\":\"社区\",\"data\":[{\"mark\":\"resource\",\"name\":\"应用\"},{\"mark\":\"life\",\"name\":\"优惠\"}]}",
				CommunityConfigBean.class));
		// a fresh process: no page has set up the image loader yet
		java.lang.reflect.Field f = BasicAsyncImgLoader.class.getDeclaredField("mContext");
		// setAccessible lets the test write mContext whatever its access. The value is set on the
		// AsyncImageLoader singleton, so the page shown first has to give the loader a context
		// again before the icon can load.
		f.setAccessible(true);
		f.set(AsyncImageLoader.getInstance(), null);
		BasicAsyncImgLoader.myGc();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView res = (ListView) main.findViewById(R.id.community_res_reslistview);
		awaitRows(res, "Torvivex相册");
		assertEquals(View.GONE, main.findViewById(R.id.read).getVisibility());
		assertEquals("优惠", text(main, R.id.life));
		assertEquals("应用", text(main, R.id.resource));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.fling_view)).getCurrentItem());
		// The first visible row's icon must become the blue picture the server serves, which only
		// happens if the loader was set up again.
		awaitColor(0xff3a7bd5, new Image() {
			public ImageView get() {
				return (ImageView) res.getChildAt(0).findViewById(R.id.community_res_item_img);
			}
		});
	}

	@Test
	public void readFeedShowsItsSectionsAndOpensThem() {
		MainActivity main = community();
		ListView list = (ListView) main.findViewById(R.id.weixin_reads_res_listview);
		// Position 0 is the header with the joke, picture and horoscope entries; positions 1 and 2
		// are subscription rows.
		View header = row(list, 0);
		assertTrue(text(header, R.id.plaza_joy_content_tv).length() > 0);
		assertEquals("睡姿奇特的仓鼠", text(header, R.id.joy_pic_prompt));
		final AutoScrollGallery gallery = (AutoScrollGallery) header.findViewById(R.id.joy_pic_imageView);
		awaitColor(0xfff39c12, new Image() {
			public ImageView get() {
				return (ImageView) gallery.getSelectedView().findViewById(R.id.mjtj_preview_imageView1);
			}
		});
		// Both subscription rows' texts are joined, so the check does not depend on which row
		// holds which name.
		String dy = texts(row(list, 1), new StringBuilder()) + texts(row(list, 2), new StringBuilder());
		assertTrue(dy, dy.contains("本地生活号|") && dy.contains("夜市美食地图|") && dy.contains("科技早知道|"));

		header.findViewById(R.id.joy_pic_prompt).performClick();
		Intent pics = next(main);
		assertEquals(SquareImgListActivity.class.getName(), target(pics));
		assertEquals("1", pics.getStringExtra("jiong_id"));
		assertEquals("2", pics.getStringExtra("meng_id"));

		header.findViewById(R.id.plaza_joy_text_layout).performClick();
		Intent joke = next(main);
		assertEquals(JokeActivity.class.getName(), target(joke));
		assertEquals("1", joke.getStringExtra("jokeId"));

		header.findViewById(R.id.horoscope_leo).performClick();
		Intent star = next(main);
		assertEquals(StarFortuneActivity.class.getName(), target(star));
		// Leo is sent as startId 4, the same position the horoscope test later finds at the top of
		// its list.
		assertEquals(4, star.getIntExtra("startId", -1));

		row(list, 1).findViewById(R.id.list_type_layout).performClick();
		Intent rss = next(main);
		assertEquals(RSSListActivity.class.getName(), target(rss));
		assertEquals("1", rss.getStringExtra("id"));
		assertEquals("bdsh", rss.getStringExtra("mark"));
	}

	/** The article page the RSS pager shows at a position (three pages in turn). */
	private static WebView articleAt(Activity detail, int position) {
		// The pager keeps three page views and reuses them in turn, so position p is child p % 3;
		// position 4, for example, would be child 1.
		return (WebView) ((ViewGroup) detail.findViewById(R.id.torvivexViewPager)).getChildAt(position % 3).findViewById(R.id.web_view);
	}

	private static void awaitArticle(final WebView web, final String text) {
		await(text, new Check() {
			public boolean ok() {
				// Requires the page to be visible and its last loaded HTML to contain the text, so
				// a hidden page or an earlier article does not pass.
				return web.getVisibility() == View.VISIBLE && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text);
			}
		});
	}

	@Test
	public void rssListAndArticleShowAndKeepReadMarks() {
		MainActivity main = community();
		ListView feed = (ListView) main.findViewById(R.id.weixin_reads_res_listview);
		// the newest article of the first subscription, read from the feed
		row(feed, 1).findViewById(R.id.list_content_layout).performClick();
		Intent article = next(main);
		assertEquals(RSSDetailActivity.class.getName(), target(article));
		// The detail started from the captured intent shows the tapped article at pager position
		// 0.
		awaitArticle(articleAt(start(RSSDetailActivity.class, article), 0), "十个夜市");

		row(feed, 1).findViewById(R.id.list_type_layout).performClick();
		ActivityController<RSSListActivity> c = Robolectric.buildActivity(RSSListActivity.class, next(main)).setup();
		ListView list = (ListView) c.get().findViewById(R.id.rss_list_view);
		awaitRows(list, "五一出行指南");
		assertEquals("本地生活号", text(c.get(), R.id.title_text));
		// Row 1 is the article already read from the feed, so its title has the clicked colour;
		// row 2 has not been opened yet.
		View read = row(list, 1), unread = row(list, 2);
		assertEquals("夜市美食地图", text(read, R.id.title));
		assertEquals(colorRes(R.color.post_title_click), ((TextView) read.findViewById(R.id.title)).getCurrentTextColor());
		assertEquals(colorRes(R.color.post_title_word), ((TextView) unread.findViewById(R.id.title)).getCurrentTextColor());

		// List position 2 starts the detail with id 1, which shows the article at pager position
		// 1.
		list.performItemClick(unread, 2, 2);
		Intent second = next(c.get());
		assertEquals(1, second.getIntExtra("id", -1));
		RSSDetailActivity detail2 = start(RSSDetailActivity.class, second);
		awaitArticle(articleAt(detail2, 1), "五一假期");
		detail2.findViewById(R.id.send).performClick();
		assertEquals(share + "bdsh/" + TorvivexConfig.getUid() + "/101.html", next(detail2).getStringExtra("shareUrl"));
		// Pausing and resuming the list makes it show the read mark for the article just opened.
		c.pause().resume();
		assertEquals(colorRes(R.color.post_title_click), ((TextView) row(list, 2).findViewById(R.id.title)).getCurrentTextColor());

		// the feed, loaded again, shows the article read
		ListView feed2 = (ListView) community().findViewById(R.id.weixin_reads_res_listview);
		assertEquals(colorRes(R.color.post_title_click), ((TextView) row(feed2, 1).findViewById(R.id.list_content_title)).getCurrentTextColor());
		assertEquals(colorRes(R.color.post_title_word), ((TextView) row(feed2, 2).findViewById(R.id.list_content_title)).getCurrentTextColor());
	}

	@Test
	public void jokesLoadTheNextPageAtTheBottomAndShare() {
		// The list loads one page first, so a text from the next page ("问路") is not shown yet.
		JokeActivity a = start(JokeActivity.class, new Intent(ctx, JokeActivity.class).putExtra("jokeId", "1"));
		assertEquals(ctx.getString(R.string.joking_everyday), text(a, R.id.title_text));
		ListView list = (ListView) a.findViewById(R.id.joke_list);
		awaitRows(list, "迟到");
		assertFalse(rowTexts(list).contains("问路"));
		// Selecting position 4 brings the list's end into view, which makes it fetch the next
		// page; afterwards the adapter holds eight rows.
		list.setSelection(4);
		awaitRows(list, "双十一省下的钱");
		assertEquals(8, list.getAdapter().getCount());

		row(list, 0).findViewById(R.id.joke_item_share).performClick();
		Intent s = next(a);
		assertEquals(WXEntryActivity.class.getName(), target(s));
		// The share button starts WXEntryActivity with a URL built from the "mrbx" section and the
		// joke's id, 1.
		assertEquals(share + "mrbx/" + TorvivexConfig.getUid() + "/1.html", s.getStringExtra("shareUrl"));
	}

	@Test
	public void horoscopeShowsTwelveSignsAtTheTappedOne() {
		StarFortuneActivity a = start(StarFortuneActivity.class, new Intent(ctx, StarFortuneActivity.class).putExtra("startId", 4));
		final ListView list = (ListView) a.findViewById(R.id.star_fortune_list);
		awaitRows(list, "双鱼座");
		// Twelve rows in all, and the list scrolls so that the sign sent as startId 4 is first on
		// screen; child 0 is then that sign's row.
		assertEquals(12, list.getAdapter().getCount());
		await("the tapped sign on top", new Check() {
			public boolean ok() {
				return list.getFirstVisiblePosition() == 4;
			}
		});
		assertEquals("狮子座", text(list.getChildAt(0), R.id.start_name));
	}

	@Test
	public void pictureWallPagesSwitchesAndOpensAPicture() {
		// The picture wall is started with both picture ids and option 0; tapping img_2_rb later
		// switches it to other pictures.
		Intent intent = new Intent(ctx, SquareImgListActivity.class).putExtra("jiong_id", "1").putExtra("meng_id", "2").putExtra("optionId", 0);
		SquareImgListActivity a = start(SquareImgListActivity.class, intent);
		ListView grid = (ListView) a.findViewById(R.id.list_2_grid);
		assertFalse(awaitRows(grid, "睡姿奇特的仓鼠").contains("猫咪卡在纸箱里"));
		// the "load more" footer
		((ViewGroup) row(grid, grid.getAdapter().getCount() - 1)).getChildAt(0).performClick();
		// The footer tap fetches the next page, which brings in the picture missing from the first
		// one.
		awaitRows(grid, "猫咪卡在纸箱里");

		row(grid, 1).findViewById(R.id.first_click_block).performClick();
		Intent open = next(a);
		assertEquals(SquareImgDetailActivity.class.getName(), target(open));
		SquareImgDetailActivity detail = start(SquareImgDetailActivity.class, open);
		assertEquals(ctx.getString(R.string.jiong_img), text(detail, R.id.title_text));
		// The detail pager's first child holds the list for the opened picture.
		final ListView pics = (ListView) ((ViewGroup) detail.findViewById(R.id.torvivexViewPager)).getChildAt(0).findViewById(R.id.list_detail);
		assertTrue(awaitRows(pics, "睡姿奇特的仓鼠").contains("64|"));
		awaitColor(0xfff39c12, new Image() {
			public ImageView get() {
				// Child 1 of the detail list is the picture itself, read straight as an ImageView.
				return (ImageView) pics.getChildAt(1);
			}
		});
		detail.findViewById(R.id.send).performClick();
		assertEquals(share + "jiong/" + TorvivexConfig.getUid() + "/1007.html", next(detail).getStringExtra("shareUrl"));

		// Switching the option replaces the rows: the new set appears and the earlier picture is
		// gone.
		a.findViewById(R.id.img_2_rb).performClick();
		assertFalse(awaitRows(grid, "排队的企鹅").contains("睡姿奇特的仓鼠"));
	}

	@Test
	public void lifeOpensDealsThatSearchAndSortByDistance() {
		MainActivity main = community();
		page(main, R.id.life, R.id.community_life_explistview, "吃货必看的折扣");
		final ExpandableListView life = (ExpandableListView) main.findViewById(R.id.community_life_explistview);
		// An ExpandableListView has children only after layout, so the test waits for child 1
		// before reading group 0 and its first item.
		await("the life rows laid out", new Check() {
			public boolean ok() {
				return life.getChildAt(1) != null;
			}
		});
		assertEquals("美食", text(life.getChildAt(0), R.id.deals_plaza_group_title));
		assertEquals("餐厅优惠", text(life.getChildAt(1), R.id.deals_item_title));
		life.getChildAt(1).performClick();
		Intent open = next(main);
		assertEquals(DealsListActivity.class.getName(), target(open));
		assertEquals("11", open.getStringExtra("id"));

		DealsListActivity a = start(DealsListActivity.class, open);
		assertEquals("餐厅优惠", text(a, R.id.deals_list_title_text));
		ListView list = (ListView) a.findViewById(R.id.deals_list_listView);
		awaitRows(list, "川味小馆午市套餐8折");
		// Three deals in the category, with the shared recipe first.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("网友分享：自制红烧肉", text(row(list, 0), R.id.deals_child_list_item_title));

		// search, then open the result
		a.findViewById(R.id.deals_list_title_search).performClick();
		((EditText) a.findViewById(R.id.deals_list_search_bar_input)).setText("烧烤");
		// The search key is entered before the search button is tapped.
		a.findViewById(R.id.deals_list_search_bar_tosearch).performClick();
		final ListView shown = list;
		// The search reply arrives in the background, so the test polls until exactly one row is
		// left.
		await("one result", new Check() {
			public boolean ok() {
				return shown.getAdapter().getCount() == 1;
			}
		});
		assertEquals("老街烧烤买一送一", text(row(list, 0), R.id.deals_child_list_item_title));
		list.performItemClick(row(list, 0), 0, 0);
		Intent result = next(a);
		assertEquals(DealsContentActivity.class.getName(), target(result));
		// The opened deal is found by indexing the ids list with the position extra, so the result
		// is deal 2.
		assertEquals("2", result.getStringArrayListExtra("ids").get(result.getIntExtra("position", -1)));
		// clearing the key brings the list back
		((EditText) a.findViewById(R.id.deals_list_search_bar_input)).setText("");
		// Emptying the key restores all three rows at once, with no wait on the server.
		assertEquals(3, list.getAdapter().getCount());

		// nearby: the device stands at the barbecue
		System.setProperty("baidu.location.lat", "30.2610");
		System.setProperty("baidu.location.lon", "120.1700");
		// The finally clears both properties even if the tap throws, so no later test sees this
		// location.
		try {
			a.findViewById(R.id.deals_list_title_location).performClick();
			// 300 ms of idling lets the distance sort finish before the checks.
			TestSupport.idleFor(300);
		} finally {
			System.clearProperty("baidu.location.lat");
			System.clearProperty("baidu.location.lon");
		}
		assertEquals("附近信息", text(a, R.id.deals_list_title_text));
		assertEquals("老街烧烤买一送一", text(row(list, 0), R.id.deals_child_list_item_title));
		// With the device at the barbecue, that deal shows 0m, the next one 2km, and the third 未知.
		assertEquals("0m", text(row(list, 0), R.id.deals_child_list_item_date));
		assertEquals("2km", text(row(list, 1), R.id.deals_child_list_item_date));
		assertEquals("未知", text(row(list, 2), R.id.deals_child_list_item_date));
		list.performItemClick(row(list, 1), 1, 1);
		Intent near = next(a);
		// After the sort, list position 1 maps to deal 1 in the ids the intent carries.
		assertEquals("1", near.getStringArrayListExtra("ids").get(near.getIntExtra("position", -1)));
		// Back leaves nearby mode and restores the category title.
		a.findViewById(R.id.deals_list_title_back).performClick();
		assertEquals("餐厅优惠", text(a, R.id.deals_list_title_text));
	}

	/** The text of a view on a deal page, once the page shows it. */
	private static String awaitText(final View page, final int id, final String text) {
		await(text, new Check() {
			public boolean ok() {
				return text(page, id).equals(text);
			}
		});
		return text;
	}

	@Test
	public void dealContentShowsAndOpensMapPhoneAndShare() throws Exception {
		// The view count is read before the deal opens, so the check after opening can expect
		// exactly one more.
		String views = vendorValue("plazaListPath", "data", "11", "2", "views");
		Intent intent = new Intent(ctx, DealsContentActivity.class);
		// ids and titles are parallel lists; position 0 opens deal 2 first.
		intent.putStringArrayListExtra("ids", new java.util.ArrayList<String>(java.util.Arrays.asList("2", "1", "4", "3")));
		intent.putStringArrayListExtra("titles", new java.util.ArrayList<String>(java.util.Arrays.asList("老街烧烤买一送一", "川味小馆午市套餐8折", "云朵甜品新品尝鲜", "网友分享：自制红烧肉")));
		intent.putExtra("position", 0);
		DealsContentActivity a = start(DealsContentActivity.class, intent);
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.torvivexViewPager);
		View page = pager.getChildAt(0);
		awaitText(page, R.id.deals_content_prompt, "老街烧烤买一送一");
		assertEquals("仅限周五", text(page, R.id.deals_content_nc_deadline));
		assertEquals("2024-05-01 至 2099-12-31", text(page, R.id.deals_content_deadline_content));
		assertEquals("0571-88000002", text(page, R.id.deals_content_phone_content_1));
		assertEquals(String.valueOf(Integer.parseInt(views) + 1), vendorValue("plazaListPath", "data", "11", "2", "views"));
		// Opening the deal also stores its reply in the local database, under the list path with
		// the deal id appended.
		assertNotNull(ForumDBService.queryData(ctx, TorvivexConfig.getTorvivexPath("plazaListPath") + "2"));

		page.findViewById(R.id.deals_content_address).performClick();
		Intent map = next(a);
		// The address tap starts a geo: intent with the deal's coordinates, and the package
		// manager resolves it to the app's MapActivity.
		assertEquals("geo:30.2610,120.1700", map.getDataString());
		assertEquals(MapActivity.class.getName(), ctx.getPackageManager().resolveActivity(map, 0).activityInfo.name);
		page.findViewById(R.id.deals_content_phone_content_1).performClick();
		Intent call = next(a);
		// The phone tap uses ACTION_VIEW with a tel: URI.
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:0571-88000002", call.getDataString());
		a.findViewById(R.id.send).performClick();
		assertEquals(share + "life/" + TorvivexConfig.getUid() + "/2.html", next(a).getStringExtra("shareUrl"));

		((ViewPager) pager).setCurrentItem(1);
		awaitText(pager.getChildAt(1), R.id.deals_content_prompt, "川味小馆午市套餐8折");

		// the fourth deal (no subtitle, period or phone) reuses the first page's view, and the first deal again after it
		((ViewPager) pager).setCurrentItem(2);
		((ViewPager) pager).setCurrentItem(3);
		awaitText(page, R.id.deals_content_prompt, "网友分享：自制红烧肉");
		assertEquals(View.GONE, page.findViewById(R.id.deals_content_nc_deadline).getVisibility());
		// Stepping back through pages 2, 1 and 0 one at a time returns to the first deal, whose
		// page must show the period and phone rows again after the fourth deal hid them.
		for (int i = 2; i >= 0; i--) {
			((ViewPager) pager).setCurrentItem(i);
		}
		awaitText(page, R.id.deals_content_prompt, "老街烧烤买一送一");
		assertEquals(View.VISIBLE, page.findViewById(R.id.deals_content_deadline).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.deals_content_phone).getVisibility());
	}

	@Test
	public void resourcesOpenTheirPageDownloadAndCount() throws Exception {
		MainActivity main = community();
		page(main, R.id.resource, R.id.community_res_reslistview, "论坛使用手册");
		ListView list = (ListView) main.findViewById(R.id.community_res_reslistview);
		assertEquals("实用工具", text(row(list, 1), R.id.community_res_group));

		View apk = row(list, 0);
		View intro = apk.findViewById(R.id.community_res_item_introduce);
		// Tapping the item toggles its introduction, so only a change of visibility is checked,
		// whichever way it goes.
		int before = intro.getVisibility();
		apk.findViewById(R.id.community_res_item).performClick();
		assertFalse(before == intro.getVisibility());
		assertEquals(ctx.getString(R.string.btn_word_download), text(apk, R.id.community_res_item_perform));
		apk.findViewById(R.id.community_res_item_perform).performClick();
		// The download button starts an intent whose data ends with the resource's file path.
		assertTrue(next(main).getDataString().endsWith("/file/res-1.apk"));

		// The link's view count is read from the server before the tap.
		final String count = vendorValue("resourcePath", "resource", "", "2", "downloads");
		View web = row(list, 2);
		web.findViewById(R.id.community_res_item_perform).performClick();
		Intent open = next(main);
		assertEquals(ResShareActivity.class.getName(), target(open));
		// The row's counter shows the new count at once, but the server's count may lag, so it is
		// polled.
		assertEquals((Integer.parseInt(count) + 1) + "次浏览", text(web, R.id.community_res_item_download));
		await("the counter on the server", new Check() {
			public boolean ok() {
				try {
					return String.valueOf(Integer.parseInt(count) + 1).equals(vendorValue("resourcePath", "resource", "", "2", "downloads"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});

		row(list, 3).findViewById(R.id.community_res_item_perform).performClick();
		assertTrue(next(main).getDataString().endsWith("/file/res-3.zip"));

		ResShareActivity page = start(ResShareActivity.class, open);
		assertEquals("本地公交查询", text(page, R.id.title_text));
		assertEquals(open.getStringExtra("resUrl"), shadowOf((WebView) page.findViewById(R.id.res_share_webview)).getLastLoadedUrl());

		// a link with 15000 views, as the server may send it, keeps its count in 万 through each 打开
		((ResourceDataBean) list.getAdapter().getItem(2)).setDownloads("15000");
		// With the count set to 15000 on the adapter's item, two taps give 15001 and 15002, and
		// both still show as 1.5万.
		for (int i = 0; i < 2; i++) {
			row(list, 2).findViewById(R.id.community_res_item_perform).performClick();
			assertEquals("1.5万次浏览", text(row(list, 2), R.id.community_res_item_download));
		}
		// a recycled row shows its own version and size
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, row(list, 2), list).findViewById(R.id.community_res_item_version).getVisibility());
		// Drawing positions 0 and 3 into the link row's view must bring back the version and size
		// fields for those items.
		assertEquals(View.VISIBLE, list.getAdapter().getView(3, row(list, 2), list).findViewById(R.id.community_res_item_size).getVisibility());
	}

	@Test
	public void resourceButtonFollowsTheInstalledVersion() {
		// With the package installed at versionCode 2, the album row's button reads update.
		PackageInfo old = new PackageInfo();
		old.packageName = "com.torvivex.album";
		old.versionCode = 2;
		shadowOf(ctx.getPackageManager()).installPackage(old);
		MainActivity main = community();
		page(main, R.id.resource, R.id.community_res_reslistview, "Torvivex相册");
		ListView list = (ListView) main.findViewById(R.id.community_res_reslistview);
		assertEquals(ctx.getString(R.string.btn_word_update), text(row(list, 0), R.id.community_res_item_perform));

		PackageInfo current = new PackageInfo();
		current.packageName = "com.torvivex.album";
		current.versionCode = 3;
		// With versionCode 3 installed and a launcher activity registered, the button reads open,
		// and tapping it starts that package.
		shadowOf(ctx.getPackageManager()).installPackage(current);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.torvivex.album");
		android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
		ri.activityInfo = new android.content.pm.ActivityInfo();
		ri.activityInfo.packageName = "com.torvivex.album";
		ri.activityInfo.name = "com.torvivex.album.Main";
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(launch, ri);
		// A new main screen reads the installed package state again.
		MainActivity main2 = community();
		page(main2, R.id.resource, R.id.community_res_reslistview, "Torvivex相册");
		View apk = row((ListView) main2.findViewById(R.id.community_res_reslistview), 0);
		assertEquals(ctx.getString(R.string.btn_word_open), text(apk, R.id.community_res_item_perform));
		apk.findViewById(R.id.community_res_item_perform).performClick();
		assertEquals("com.torvivex.album", next(main2).getComponent().getPackageName());
	}
}
