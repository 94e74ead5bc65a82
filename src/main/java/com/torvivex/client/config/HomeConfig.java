/*
 * Stores home-page and community-column settings in a private SharedPreferences file, keying each
 * column by its mark plus _show or _name, and reads them back with defaults. saveCommunityConfig
 * rewrites the column flags from a server list and, when no mark matches, hands off to
 * openAllCommFrame. Readers default to showing every column, selecting column 0 and using the
 * string-resource names, so an empty file behaves like all columns open.
 */
package com.torvivex.client.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.CommunityConfigBean;

import java.util.List;

/**
 * 首页和社区栏目的配置（启动时由服务器下发，StrartUpService 保存）。
 * 首页：0关注、1论坛、2发帖、3社区、4我；社区栏目：0读图(read)、1生活(life)、2资源(resource)。
 */
public class HomeConfig {

	private static final String FILE = "home_config";
	/**
	 * Index order matters: positions 0, 1, 2 map to read, life, resource in both this array and
	 * DEFAULT_NAMES, and the public getters pass these indexes.
	 */
	private static final String[] MARKS = { "read", "life", "resource" };
	private static final int[] DEFAULT_NAMES = { R.string.community_frame_read_name,
			R.string.community_frame_life_name, R.string.community_frame_res_name };

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static void saveHomeConfig(Context context, String name, int homeIndex) {
		// commit writes synchronously, so the caller blocks until the file is written.
		getSp(context).edit().putString("home_name", name).putInt("home_index", homeIndex).commit();
	}

	/** 首页显示第几个标签，未配置时为0 */
	public static int getHomeIndex(Context context) {
		return getSp(context).getInt("home_index", 0);
	}

	/**
	 * 按服务器下发的顺序保存要显示的社区栏目及名称，第一个为默认栏目；没有认得的栏目时全部打开
	 */
	public static void saveCommunityConfig(Context context, CommunityConfigBean bean) {
		SharedPreferences.Editor editor = getSp(context).edit();
		// getData must be non-null; a null list throws before anything is committed.
		List<CommunityConfigBean.Item> items = bean.getData();
		int defaultFrame = -1;
		// Hide every column and drop custom names first so columns absent from this response keep
		// no old state.
		for (int i = 0; i < MARKS.length; i++) {
			editor.putBoolean(MARKS[i] + "_show", false);
			editor.remove(MARKS[i] + "_name");
		}
		for (int i = 0; i < items.size(); i++) {
			CommunityConfigBean.Item item = items.get(i);
			for (int j = 0; j < MARKS.length; j++) {
				if (MARKS[j].equals(item.getMark())) {
					editor.putBoolean(MARKS[j] + "_show", true);
					// Empty names are not stored, so the column falls back to its resource name.
					if (item.getName() != null && !"".equals(item.getName())) {
						editor.putString(MARKS[j] + "_name", item.getName());
					}
					// The first recognized mark in server order wins: items life then read give
					// default_frame 1.
					if (defaultFrame < 0) {
						defaultFrame = j;
					}
				}
			}
		}
		// The hide-all edits above are dropped uncommitted here; openAllCommFrame writes its own
		// edit instead.
		if (defaultFrame < 0) {
			openAllCommFrame(context);
			return;
		}
		editor.putInt("default_frame", defaultFrame);
		editor.commit();
	}

	/** 打开全部社区栏目，使用默认名称 */
	public static void openAllCommFrame(Context context) {
		SharedPreferences.Editor editor = getSp(context).edit();
		for (int i = 0; i < MARKS.length; i++) {
			editor.putBoolean(MARKS[i] + "_show", true);
			editor.remove(MARKS[i] + "_name");
		}
		editor.putInt("default_frame", 0);
		editor.commit();
	}

	public static String getPlazaName(Context context) {
		return context.getString(R.string.plaza_title);
	}

	public static int getDefaultFrame(Context context) {
		return getSp(context).getInt("default_frame", 0);
	}

	public static boolean showReadFrame(Context context) {
		return showFrame(context, 0);
	}

	public static String getReadFrameName(Context context) {
		return getFrameName(context, 0);
	}

	public static boolean showLifeFrame(Context context) {
		return showFrame(context, 1);
	}

	public static String getLifeFrameName(Context context) {
		return getFrameName(context, 1);
	}

	/**
	 * Returns the resource column's visibility flag, index 2.
	 */
	public static boolean showResFrameName(Context context) {
		return showFrame(context, 2);
	}

	public static String getResFrameName(Context context) {
		return getFrameName(context, 2);
	}

	private static boolean showFrame(Context context, int frame) {
		// Defaults to true so every column shows before any config is saved.
		return getSp(context).getBoolean(MARKS[frame] + "_show", true);
	}

	private static String getFrameName(Context context, int frame) {
		// A stored name overrides the string resource; a missing key falls back to DEFAULT_NAMES
		// at the same index.
		return getSp(context).getString(MARKS[frame] + "_name", context.getString(DEFAULT_NAMES[frame]));
	}
}
