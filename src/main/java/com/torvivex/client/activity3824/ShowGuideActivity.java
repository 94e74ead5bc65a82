/*
 * Shows the feature guide: onCreate builds a NewFuctionGuideView and lets it set up the screen
 * with this activity.
 */
package com.torvivex.client.activity3824;

import android.os.Bundle;

import com.torvivex.client.view.NewFuctionGuideView;

public class ShowGuideActivity extends BaseActivity {

	NewFuctionGuideView guideView = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guideView = new NewFuctionGuideView();
        guideView.initView(this);
    }

}
