/*
 * Shows the star fortune list in its own activity layout and scrolls it to the row index passed to
 * initView. setView creates a new StarFortuneService and passes it the handler. The handler shows
 * loading, fills the list from the reply or shows the error view. Tapping the loading layout
 * repeats the request, and the left button goes back.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.StartFortuneAdapter;
import com.torvivex.client.bean.StartDataBean;
import com.torvivex.client.service.StarFortuneService;

public class StarFortuneView extends BaseView {

	private ListView startFortuneList;
	/**
	 * Row index passed straight to setSelection once data arrives.
	 */
	private int selectId;

	public void initView(Context context, int sID) {
		super.initView(context);
		selectId = sID;
		// Replaces the activity's whole content, so the lookups below search this layout.
		mActivity.setContentView(R.layout.star_fortune_activity);

		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);

		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.star_fortune);

		startFortuneList = (ListView) mActivity
				.findViewById(R.id.star_fortune_list);

		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		switchTheme();
	}

	public void setView() {
		StarFortuneService startService = new StarFortuneService(mContext);
		// Each call builds a new service that replies to the handler below.
		startService.getStartInfo(handler);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.load_layout:
			setView();
			break;
		default:
			break;
		}
	}

	/**
	 * 处理消息
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				showLoadingView();
				break;
			case 4:
				dismissLoadingView();
				StartDataBean data = (StartDataBean) msg.obj;
				// A null reply, or one whose toString is empty, leaves the list unchanged once
				// loading is dismissed.
				if (data != null && !"".equals(data.toString())) {
					StartFortuneAdapter adapter = new StartFortuneAdapter(
							mContext, data.getData());
					startFortuneList.setAdapter(adapter);
					// Selection is applied after the adapter is set, so it refers to rows of the
					// new data.
					startFortuneList.setSelection(selectId);
				}
				break;
			case 2:
				loadingErrorView();
				break;
			default:
				break;
			}
		}
	};

}
