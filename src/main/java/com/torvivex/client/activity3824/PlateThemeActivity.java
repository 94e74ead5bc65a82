/*
 * Reads the forum name and a JSON array string of thread types from the launching intent. It
 * parses each array element into a ThreadType and passes the list to PlateThemeView, which builds
 * the screen.
 */
package com.torvivex.client.activity3824;

import android.os.Bundle;

import com.torvivex.client.bean.ThreadType;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.view.PlateThemeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 版块主题选择界面，选中后带title、typeid返回。
 */
public class PlateThemeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String plateName = getIntent().getStringExtra("title");
		String plateTheme = getIntent().getExtras().getString("plateTheme");
		List<ThreadType> types = new ArrayList<ThreadType>();
		try {
			JSONArray jsonArray = new JSONArray(plateTheme);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is turned back into text and parsed on its own. If the array text
				// itself is malformed, the JSONException is only printed and the view gets an
				// empty list.
				types.add(JsonUtil.parseJson2Object(jsonArray.get(i).toString(), ThreadType.class));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new PlateThemeView().initView(this, plateName, types);
	}
}
