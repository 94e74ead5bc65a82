/*
 * Builds a sub-forum list screen from two JSON strings in the intent extras and hands it to
 * PlateSubView for display. The "themelist" array becomes ThreadType objects and the "plateSub"
 * array becomes HomeChildren items with fid, title and todayposts. Activity results are forwarded
 * to the view before the base class sees them.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.ThreadType;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.view.PlateSubView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlateSubActivity extends BaseActivity {

	private PlateSubView plateSubView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		String str = bundle.getString("plateSub");
		String themelist = bundle.getString("themelist");
		String plateName = getIntent().getStringExtra("title");
		List<HomeChildren> mData = new ArrayList<HomeChildren>();
		List<ThreadType> types = new ArrayList<ThreadType>();
		// Theme types are parsed first, so a malformed theme list skips the children entirely; a
		// failure mid-array keeps only the items parsed before it.
		try {
			JSONArray jsonArrayTheme = new JSONArray(themelist);
			for (int i = 0; i < jsonArrayTheme.length(); i++) {
				ThreadType type = JsonUtil.parseJson2Object(jsonArrayTheme.get(i).toString(), ThreadType.class);
				types.add(type);
			}

			JSONArray jsonArray = new JSONArray(str);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject children = jsonArray.getJSONObject(i);
				HomeChildren child = new HomeChildren();
				child.setFid(children.getString("fid"));
				child.setTitle(children.getString("title"));
				child.setTodayposts(children.getString("todayposts"));
				mData.add(child);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The view is built even after a parse error, with whatever lists were filled.
		plateSubView = new PlateSubView();
		plateSubView.initView(this, plateName, mData, types);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The view handles results first; plateSubView is set in onCreate, which always runs
		// before any result arrives.
		plateSubView.onViewResult(requestCode, resultCode, data);
		
		super.onActivityResult(requestCode,resultCode,data);
	}

}
