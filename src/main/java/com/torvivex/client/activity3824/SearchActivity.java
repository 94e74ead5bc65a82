/*
 * Opens the search screen through a SearchView. A non-null, non-empty keywords extra starts a
 * search with those words, and back sets RESULT_OK and closes the screen.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torvivex.client.view.SearchView;

public class SearchActivity extends BaseActivity {
	
	private SearchView searchView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String keywords = intent.getStringExtra("keywords");
		searchView = new SearchView(this);
		// With no keywords the view is built, but setView is never called.
		if (keywords != null && !"".equals(keywords)) {
			searchView.setView(keywords);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The key event is consumed by returning true, so super.onKeyDown doesn't see it.
			setResult(RESULT_OK);
			finish();
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
}
