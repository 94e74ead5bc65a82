/*
 * Pages through images named by the "ids" intent extra, using only three SquareImgDetailView pages
 * that share the option id from "optionId". setCurrentPager picks a view for a position by
 * position % 3. It loads that view with the id at that position only when the view is not in
 * cacheList, then registers it with insertCache. clearHistroy resets a view that the superclass no
 * longer needs.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.view.SquareImgDetailView;

import java.util.List;

/**
 * 每个板块图片详情
 *
 */
public class SquareImgDetailActivity extends LRSlidingActivity {
	
	private SquareImgDetailView contentView = null;
	List<String> mIdsList = null;
	List<Integer> mOptionIdList = null;
	int mCurrentPosition = 0;
	int mOptionId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		mIdsList = intent.getStringArrayListExtra("ids");
		mOptionIdList = intent.getIntegerArrayListExtra("optionIds");
		mCurrentPosition = intent.getIntExtra("id",0);
		mOptionId = intent.getIntExtra("optionId",0);
		
		// A missing "ids" list gives zero pages.
		int pageSize = mIdsList != null ?  mIdsList.size() : 0 ;
		setPagerSize(pageSize);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.square_img_detail, null);
		SquareImgDetailView view1Detail = new SquareImgDetailView(this, view1,mOptionId);
		View view2 = inflater.inflate(R.layout.square_img_detail, null);
		SquareImgDetailView view2Detail = new SquareImgDetailView(this, view2,mOptionId);
		View view3 = inflater.inflate(R.layout.square_img_detail, null);
		SquareImgDetailView view3Detail = new SquareImgDetailView(this, view3,mOptionId);
		
		mBaseViewList.add(view1Detail);
		mBaseViewList.add(view2Detail);
		mBaseViewList.add(view3Detail);
		addChildPager(view1, view2, view3);
		setCurrentPager(mCurrentPosition);
	}
	
	@Override
	protected void setCurrentPager(int position) {
		// Views repeat every third position; position 4, for example, uses view 1.
		SquareImgDetailView squareImgBaseDetailView = (SquareImgDetailView)mBaseViewList.get(position%3);
		// A cached view still holds its content, so only an uncached view is cleared and refilled
		// with mIdsList.get(position).
		if(!cacheList.contains(squareImgBaseDetailView)){//非缓存的
			squareImgBaseDetailView.clearHistroy();
			squareImgBaseDetailView.setView(mIdsList.get(position));
		}
		squareImgBaseDetailView.setViewClickListener(squareImgBaseDetailView);
		insertCache(squareImgBaseDetailView);
		// The view is filled and cached before the superclass moves to the position.
		super.setCurrentPager(position);
	}

	@Override
	protected void clearHistroy(Object obj) {
		SquareImgDetailView squareImgBaseDetailView = (SquareImgDetailView)obj;
		squareImgBaseDetailView.clearHistroy();
	}

}
