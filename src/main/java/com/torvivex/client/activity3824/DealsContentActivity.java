/*
 * Pages through deal contents by id, reusing three DealsContentView pages in rotation on the
 * sliding pager from LRSlidingActivity. The intent supplies the "ids" and "titles" lists and the
 * starting "position", and the id count becomes the pager size. setCurrentPager picks the view at
 * position modulo 3 and requests that id's data unless the view is already cached. It then records
 * the view in the parent's two-slot cache, whose evictions come back to clearHistroy here.
 */
package com.torvivex.client.activity3824;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.view.DealsContentView;

import java.util.ArrayList;

public class DealsContentActivity extends LRSlidingActivity {
	DealsContentView mView = null;
	int mCurrentPosition = 0;
	ArrayList<String> mIdsList = new ArrayList<String>(); 
	ArrayList<String> mTitlesList = new ArrayList<String>(); 
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIdsList = getIntent().getStringArrayListExtra("ids");
		mTitlesList = getIntent().getStringArrayListExtra("titles");
		mCurrentPosition = getIntent().getIntExtra("position", 0);
		// A missing ids list gives a pager size of 0.
		setPagerSize(mIdsList != null ? mIdsList.size() : 0);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.deals_content_view, null);
		DealsContentView contentView1 = new DealsContentView(this, view1);
		View view2 = inflater.inflate(R.layout.deals_content_view, null);
		DealsContentView contentView2 = new DealsContentView(this, view2);
		View view3 = inflater.inflate(R.layout.deals_content_view, null);
		DealsContentView contentView3 = new DealsContentView(this, view3);
		mBaseViewList.add(contentView1);
		mBaseViewList.add(contentView2);
		mBaseViewList.add(contentView3);
		addChildPager(view1, view2, view3);
		// With no ids, no page is selected or loaded.
		if (mIdsList != null && !mIdsList.isEmpty()) {
			setCurrentPager(mCurrentPosition);
		}
	}
	
	protected void setCurrentPager(int position) {
		// Example: positions 1, 4 and 7 all reuse the second view.
		DealsContentView detailView = (DealsContentView) mBaseViewList.get(position % 3);
		// A view still in the cache has already requested its data, so only an uncached view is
		// cleared and given the new id.
		if (!cacheList.contains(detailView)) {
			detailView.clearHistroy();
			detailView.requestData(mIdsList.get(position));
		}
		detailView.setViewClickListener(detailView);
		insertCache(detailView);
		super.setCurrentPager(position);
	}

	public void onClick(View v) {
		super.onClick(v);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void clearHistroy(Object obj) {
		DealsContentView detailView = (DealsContentView) obj;
		detailView.clearHistroy();
	}
}
