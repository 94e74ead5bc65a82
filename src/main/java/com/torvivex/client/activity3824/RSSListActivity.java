/*
 * Opens an RSS list. A non-empty referer extra is saved through SharedPreUtil, then an RSSListView
 * is built from the id, title and mark extras and filled. Each resume asks the view to refresh
 * item state.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.util.TextUtil;
import com.torvivex.client.view.RSSListView;

public class RSSListActivity extends BaseActivity {
	
	private RSSListView rssView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		String referer = i.getStringExtra("referer");
		if(!TextUtil.isEmpty(referer)){
			SharedPreUtil.saveReferer(this, referer);
		}
		rssView = new RSSListView(this, i.getStringExtra("id"), i.getStringExtra("title"), i.getStringExtra("mark"));
		rssView.setView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen as well, not only after onCreate.
		rssView.notifyItemState();
	}

}
