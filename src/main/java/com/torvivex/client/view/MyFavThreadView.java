/*
 * Shows the user's favourite threads in a list that supports pull-to-refresh and loading more
 * pages. initView must run first to bind the views and listeners, and setView then requests the
 * current page through the favourites service. Three handlers read replies by message code:
 * mHandler for the first load, refreshHandler for pull-down and loadHandler for appending pages.
 * All three share the page string and the last FavDataBean received. Tapping an item opens the
 * thread detail screen with every loaded thread id and title.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.ThreadDetailActivity;
import com.torvivex.client.adapter.MyFavThreadListAdapter;
import com.torvivex.client.bean.FavDataBean;
import com.torvivex.client.bean.FavsBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.MyFavService;
import com.torvivex.client.theme.ThemeResManager;

import java.util.ArrayList;
import java.util.List;

public class MyFavThreadView extends BaseView implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	
	private MyInfoListView mListView;
	private TextView btn_refresh;
	private TextView btn_refresh_text;
	private FavDataBean myFavthreadListBean;
	private MyFavThreadListAdapter adapter;

	/**
	 * Page number kept as a string, sent with every request; it is reset to "1" on pull-down and
	 * moved forward only by a successful loadHandler reply.
	 */
	private String page = "1";
	
	public MyFavThreadView(){
	}
	
	/**
	 * mainView must contain the progress bar, refresh button, refresh text and list ids looked up
	 * here.
	 */
	public void initView(Context context, RelativeLayout mainView){
		super.initView(context);
		
		View myFavThreadView = mainView;
		load_pb = (ProgressBar) myFavThreadView.findViewById(R.id.load_pb);
		btn_refresh = (TextView) myFavThreadView.findViewById(R.id.click_to_refresh);
		btn_refresh_text = (TextView) myFavThreadView.findViewById(R.id.click_to_refresh_text);
		btn_refresh.setOnClickListener(this);
		mListView = (MyInfoListView) myFavThreadView.findViewById(R.id.myinfo_list);
		mListView.setonRefreshListener(refreshListener);
		mListView.setonLoadListener(loadListener);
		mListView.setOnItemClickListener(this);
		
		ThemeResManager.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}
	
	/**第一次加载数据*/
	public void setView(){
		MyFavService myFavThreadService = new MyFavService(mContext);
		myFavThreadService.getFav(mHandler,page,TorvivexConfig.getReqPath("myFavThreadPath"));
	}
	
	/**用指定的Handler加载数据*/
	public void setView(Handler handler){
		MyFavService myFavThreadService = new MyFavService(mContext);
		myFavThreadService.getFav(handler,page,TorvivexConfig.getReqPath("myFavThreadPath"));

	}
	
	public Handler mHandler = new Handler(){
		// Code 1 shows the spinner. Code 4 carries a FavDataBean: a non-empty list replaces the
		// adapter, and an empty one shows the nothing-saved tip. Codes 2, 5, 6, 7, 8 and 16 show
		// the retry button, some with a toast, and 8 shows the string in msg.obj.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				load_pb.setVisibility(View.VISIBLE);
				break;
			case 2:
				openRefreshBtn(null);
				break;
			case 4:
				// Kept because onLoad reads its page info and loadHandler appends to its list.
				myFavthreadListBean = (FavDataBean) msg.obj;
				
				List<FavsBean>favsBeans = myFavthreadListBean.getData();
				if(favsBeans.size()>0){
					adapter = new MyFavThreadListAdapter(mContext,favsBeans);
					mListView.setAdapter(adapter);
					load_pb.setVisibility(View.GONE);
				}else{
					openRefreshBtn(R.string.myfav_nothing);
				}
				break;
			case 16:
				openRefreshBtn(null);
				showToastShort(R.string.login_tip);
				break;
			case 5:
				openRefreshBtn(R.string.no_net_and_check);
				break;
			case 7:
				openRefreshBtn(R.string.myfav_nothing);
				break;
			case 6:
				openRefreshBtn(null);
				showToastShort(R.string.load_data_error);
				break;
			case 8:
				String error = (String) msg.obj;
				openRefreshBtn(error);
				break;
			}
		}
	};
	
	/***监听下拉刷新**/
	private MyInfoListView.OnRefreshListener refreshListener = new MyInfoListView.OnRefreshListener() {
		
		public void onRefresh() {
			page = "1";
			setView(refreshHandler);
		}
	};
	

	/**刷新数据*/
	public Handler refreshHandler = new Handler(){
		// Same codes as mHandler, but reports by toast and ends the refresh in every handled case;
		// an empty list keeps the current adapter.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				showToastShort(R.string.load_data_error);
				mListView.onRefreshComplete();
				break;
			case 4:
				myFavthreadListBean = (FavDataBean) msg.obj;
				
				List<FavsBean>favsBeans = myFavthreadListBean.getData();
				if(favsBeans.size()>0){
					adapter = new MyFavThreadListAdapter(mContext,favsBeans);
					mListView.setAdapter(adapter);
				}else{
					showToastShort(R.string.myfav_nothing);
				}
				
				mListView.onRefreshComplete();
				break;
			case 16:
				showToastShort(R.string.login_tip);
				mListView.onRefreshComplete();
				break;
			case 5:
				showToastShort(R.string.no_net_and_check);
				mListView.onRefreshComplete();
				break;
			case 7:
				showToastShort(R.string.myfav_nothing);
				mListView.onRefreshComplete();
				break;
			case 6:
				showToastShort(R.string.load_data_error);
				mListView.onRefreshComplete();
				break;
			case 8:
				String error = (String) msg.obj;
				showToastShort(error);
				mListView.onRefreshComplete();
				break;
			}
		}
	};
	
	/***监听加载更多**/
	private MyInfoListView.OnLoadListener loadListener = new MyInfoListView.OnLoadListener() {
		
		public void onLoad() {
			// Needs an earlier successful load to have set myFavthreadListBean. Requests the next
			// page only while below the total, so page "2" of "5" asks for page 3; at the last
			// page the list is told loading is over.
			PageInfo pageinfo = myFavthreadListBean.getPageInfo();
			String totalPage = pageinfo.getTotalPage();
			int pageTotal = Integer.parseInt(totalPage);
			
			int pageNow = Integer.parseInt(page);
			if(pageNow < pageTotal){
				page = (pageNow+1)+"";
				setView(loadHandler);
				page = pageNow+"";// 请求发出后页码复原，由返回的nowPage推进
			}else{
				mListView.onLoadOver();
			}
		}
	};

	/**加载更多*/
	public Handler loadHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				showToastShort(R.string.load_data_error);
				break;
			case 4:
				FavDataBean favDataBean = (FavDataBean) msg.obj;
				List<FavsBean>favsBeans = favDataBean.getData();
				if(favsBeans.size()>0){
					// The page advances only on a non-empty reply. New items are appended to the
					// held bean's list, and the adapter is refreshed with that whole list.
					page = favDataBean.getPageInfo().getNowPage();
					myFavthreadListBean.getData().addAll(favsBeans);
					adapter.notifyList(myFavthreadListBean.getData());
				}else{
					showToastShort(R.string.myfav_nothing);
				}
				mListView.onLoadComplete();
				break;
			case 16:
				showToastShort(R.string.login_tip);
				mListView.onLoadComplete();
				break;
			case 5:
				showToastShort(R.string.no_net_and_check);
				mListView.onLoadComplete();
				break;
			case 7:
				showToastShort(R.string.myfav_nothing);
				mListView.onLoadComplete();
				break;
			case 6:
				showToastShort(R.string.load_data_error);
				mListView.onLoadComplete();
				break;
			case 8:
				String error = (String) msg.obj;
				showToastShort(error);
				mListView.onLoadComplete();
				break;
			}
		}
	};
	
	@Override
	public void onClick(View view){
		super.onClick(view);
		switch (view.getId()) {
		case R.id.click_to_refresh:
			closeRefreshBtn();
			// Retry hides the button and repeats the load with the current page, with replies
			// going to mHandler.
			setView();
			break;
		}
	}
	
	private void closeRefreshBtn(){
		btn_refresh.setVisibility(View.GONE);
		btn_refresh_text.setVisibility(View.GONE);
	}

	/**
	 * A null or empty tip clears the text; otherwise the tip is shown. openRefreshBtn(null)
	 * resolves to this String overload.
	 */
	private void openRefreshBtn(String tip){
		load_pb.setVisibility(View.GONE);
		btn_refresh.setVisibility(View.VISIBLE);
		btn_refresh_text.setVisibility(View.VISIBLE);
		
		if(tip!=null && !"".equals(tip)){
			btn_refresh_text.setText(tip);
		}else{
			btn_refresh_text.setText("");
		}
	}

	private void openRefreshBtn(int id){
		load_pb.setVisibility(View.GONE);
		btn_refresh.setVisibility(View.VISIBLE);
		btn_refresh_text.setVisibility(View.VISIBLE);
		btn_refresh_text.setText(id);
	}
	
	/**
	 * The list position is reduced by one before it is sent, so position 1 opens the first thread.
	 * All loaded ids and titles are passed so the detail screen can move between them.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		ArrayList<String> tids = new ArrayList<String>();
		ArrayList<String> titleNameList = new ArrayList<String>();
		List<FavsBean> data = adapter.getData();
		for (FavsBean item : data) {
			tids.add(item.getTid());
			titleNameList.add(item.getSubject());
		}
		Intent intent = new Intent(mContext, ThreadDetailActivity.class);
		intent.putStringArrayListExtra("tids", tids);
		intent.putStringArrayListExtra("titleNameList", titleNameList);
		intent.putExtra("position", position-1);
		intent.putExtra("plateName", mContext.getResources().getString(R.string.menu_3));
		mContext.startActivity(intent);
		onGoTransition();
	}
	
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		List<FavsBean> favsBeans = new ArrayList<FavsBean>();
		FavsBean fb = adapter.getItem(position-1);
		favsBeans.add(fb);
		
    	new MyFavService(mContext);
		return true;
	}

	/**
	 * Drops the adapter and list, removes the theme listener added in initView, then requests
	 * garbage collection.
	 */
	public void myGc() {
		adapter = null;
		mListView = null;
		
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);

		System.gc();
	}
}
