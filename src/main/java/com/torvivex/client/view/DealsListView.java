/*
 * Shows a list of plaza items for one id. It asks PlazaListService for the list or for a keyword
 * search, and the service answers through mHandler with a what code and a PlazaListBean. mHandler
 * switches the screen between the loading bar, the list and a refresh prompt. It keeps the first
 * full list in mPlazaItemList as the base for clearing a search and for the nearby mode. The
 * nearby mode starts a location fix, and mLocListener ranks mPlazaItemList by distance and posts
 * the ranking back to mHandler as code 769. Tapping a row marks it read in ForumDBService and
 * opens a screen chosen by the item's type.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torvivex.client.activity3824.DealsContentActivity;
import com.torvivex.client.activity3824.PostsListActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.ThreadDetailActivity;
import com.torvivex.client.adapter.PlazaListAdapter;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PlazaItemBean;
import com.torvivex.client.bean.PlazaListBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.location.Location;
import com.torvivex.client.location.MDBYPoint;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.PlazaListService;
import com.torvivex.client.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

public class DealsListView extends BaseView implements AdapterView.OnItemClickListener{

	private TextView btn_refresh;
	private TextView btn_refresh_text;
	private TextView deals_load_text;
	View mMainView=null;
	View mTitleBar=null;
	TextView mTitle=null;
	ImageView mBackIV=null;
	ImageView mSearchIV=null;
	ImageView mLocationIV=null;
	View mSearchBarView=null;
	EditText mSearchInputET=null;
	ImageView mToSearchIV=null;
	ListView mDataListLV=null;
	View mLoadDataView=null;
	
	PlazaListService mService=null;
	String mId=null;
	String mTitleStr=null;
	PlazaListAdapter mAdapter=null;
	
	/**
	 * True while a load, search or location fix is pending. The location and search icons ignore
	 * clicks until a handler result or a failed fix clears it.
	 */
	boolean IS_REQUEST_DATA=true;
	/**
	 * Once myGc sets this, mHandler drops every message, so results that arrive after teardown
	 * touch no views.
	 */
	boolean EXIT=false;
	
	/**
	 * Only a non-empty code 261 result replaces this. Search hits go elsewhere, so it stays the
	 * base list.
	 */
	List<PlazaItemBean> mPlazaItemList=null;//原始的列表
	List<PlazaItemBean> mSearchResultList=null;
	/**
	 * While true, the back icon leaves nearby mode instead of closing the screen.
	 */
	boolean ISSHOWABOUT=false;//是否展示的是附近的信息
	
	private Location mLocation = null;
	/**
	 * Distance ranking from mLocListener, nearest first, where each point's id is an index into
	 * mPlazaItemList. It is non-null only in nearby mode, and onItemClick relies on that to map
	 * rows.
	 */
	List<MDBYPoint>mAboutList=null;
	
	public DealsListView(Activity activity) {
		super();
		super.initView(activity);
		mService=new PlazaListService(activity);
	}

	/**
	 * Binds the widgets of an inflated layout. It must run once before any click or handler
	 * message, since they all use these fields. The search bar and list start hidden, and the
	 * first request is sent from here.
	 */
	public void initView(View view,String title,String id){
		mMainView = view;			
		mId=id;
		mTitleStr=title;
		mTitleBar = mMainView.findViewById(R.id.deals_list_title_bar);
		mTitle=(TextView)mMainView.findViewById(R.id.deals_list_title_text);
		mTitle.setText(title);
		mBackIV=(ImageView)mMainView.findViewById(R.id.deals_list_title_back);
		mBackIV.setOnClickListener(this);
		
		mSearchIV=(ImageView)mMainView.findViewById(R.id.deals_list_title_search);
		mSearchIV.setOnClickListener(this);
		
		mLocationIV=(ImageView)mMainView.findViewById(R.id.deals_list_title_location);
		mLocationIV.setOnClickListener(this);
		
		btn_refresh = (TextView)mMainView.findViewById(R.id.click_to_refresh);
		btn_refresh_text = (TextView)mMainView.findViewById(R.id.click_to_refresh_text);
		btn_refresh.setOnClickListener(this);
		
		deals_load_text = (TextView)mMainView.findViewById(R.id.deals_list_load_data_result);
		
		mSearchBarView=mMainView.findViewById(R.id.deals_list_search_bar_view);
		mSearchBarView.setVisibility(View.GONE);
		
		mSearchInputET=(EditText)mMainView.findViewById(R.id.deals_list_search_bar_input);
		mSearchInputET.addTextChangedListener(mSearchKeyTextChanage);
		
		mToSearchIV=(ImageView)mMainView.findViewById(R.id.deals_list_search_bar_tosearch);
		mToSearchIV.setOnClickListener(this);
				
		mDataListLV=(ListView)mMainView.findViewById(R.id.deals_list_listView);
		mDataListLV.setVisibility(View.GONE);
		mLoadDataView=mMainView.findViewById(R.id.deals_list_load_data_status_bar);
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
		requestData();
		
		mAdapter=new PlazaListAdapter(mContext,mDataListLV);
		mDataListLV.setAdapter(mAdapter);
		mDataListLV.setOnItemClickListener(this);
	}
	
	/**
	 * Marks a load as pending and asks the service for the list of mId, with mHandler as the reply
	 * target.
	 */
	public void requestData(){
		IS_REQUEST_DATA=true;
		mService.initData(mHandler, mId);
		showLoading(mContext.getResources().getString(R.string.load_ing));
		loading();
	}
	/**
	 * Re-reads each shown item's read flag from ForumDBService under the key onItemClick stores
	 * (plazaListPath plus the item id). It then hands the list back to the adapter with the
	 * current nearby ranking, and does nothing while the adapter has no data.
	 */
	public void notifyList(){
		List<PlazaItemBean> listData=mAdapter.getData();
		if(listData!=null){
			for(PlazaItemBean bean:listData){
				if(ForumDBService.queryData(mContext, TorvivexConfig.getTorvivexPath("plazaListPath")+bean.getId())!=null){
					bean.setIsRead(true);
				}else{
					bean.setIsRead(false);
				}
			}
			mAdapter.setData(listData,mAboutList);
		}
	}
	private void loading() {		
		mSearchIV.setEnabled(false);
	}

	private void loadedSucc() {
		mSearchIV.setEnabled(true);
		IS_REQUEST_DATA=false;
		mDataListLV.setVisibility(View.VISIBLE);
		mLoadDataView.setVisibility(View.GONE);
	}

	/**
	 * Replaces the loading bar with the refresh button and message. The list's visibility is left
	 * alone here, so callers that had shown it hide it themselves.
	 */
	private void loadedFail(String message) {
		mSearchIV.setEnabled(true);
		IS_REQUEST_DATA=false;
		mLoadDataView.setVisibility(View.GONE);
		btn_refresh_text.setVisibility(View.VISIBLE);
		btn_refresh_text.setText(message);
		btn_refresh.setVisibility(View.VISIBLE);
	}

	private void showLoading(String text) {
		loading();		
		IS_REQUEST_DATA=true;
		mLoadDataView.setVisibility(View.VISIBLE);
		deals_load_text.setText(text);
		mDataListLV.setVisibility(View.GONE);
		btn_refresh.setVisibility(View.GONE);
		btn_refresh_text.setVisibility(View.GONE);
	}
	
	TextWatcher mSearchKeyTextChanage=new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		// An emptied box brings back the full list, but only once one has loaded. Typing text
		// starts no search by itself.
		@Override
		public void afterTextChanged(Editable s) {
			String key=s.toString();
			if((key==null||key.length()==0)&&mPlazaItemList!=null){
				loadedSucc();
				mAdapter.setData(mPlazaItemList, null);
			}
		}
		
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry after a failure: hides the prompt and sends the same list request again.
		case R.id.click_to_refresh:
			btn_refresh.setVisibility(View.GONE);
			btn_refresh_text.setVisibility(View.GONE);
			showLoading(mContext.getResources().getString(R.string.load_ing));
			requestData();
			break;
		case R.id.deals_list_title_back:
			// In nearby mode, back returns to the plain list, or to the no-data prompt if none
			// loaded, and shows the title icons again.
			if(ISSHOWABOUT){
				ISSHOWABOUT=false;
				mAboutList=null;
				mTitle.setText(mTitleStr);
				mLocationIV.setVisibility(View.VISIBLE);
				mSearchIV.setVisibility(View.VISIBLE);
				if(mPlazaItemList!=null&&mPlazaItemList.size()>0){
					mAdapter.setData(mPlazaItemList, null);
					loadedSucc();
				}else{
					loadedFail(mContext.getResources().getString(R.string.no_data));
				}
			}else{
				mActivity.onBackPressed();
				this.onBackTransition();
			}
			break;
		case R.id.deals_list_title_location:
			if(!IS_REQUEST_DATA){
				showAbout();
			}
			break;
		case R.id.deals_list_title_search:
			if(!IS_REQUEST_DATA){
				onClickSearchBtn();
			}
			break;
		// The toggle closes the open search bar first. A search is sent only for non-blank text,
		// and the untrimmed text is what gets sent.
		case R.id.deals_list_search_bar_tosearch:
			String key=mSearchInputET.getText().toString();
			onClickSearchBtn();
			if(key!=null&&key.trim().length()>0){
				showLoading(mContext.getResources().getString(R.string.search_ing));
				mService.search(mHandler, mId, key);
			}
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * Enters nearby mode by hiding the title icons and search bar, then starts a fresh location
	 * fix whose result reaches mLocListener.
	 */
	private void showAbout(){
		showLoading("正在查看附近的信息...");
		mLocationIV.setVisibility(View.INVISIBLE);
		mSearchIV.setVisibility(View.INVISIBLE);
		mSearchBarView.setVisibility(View.GONE);
		mLocation=new Location(mContext, mLocListener);
		mLocation.startLocation();
	}
	/**
	 * When opening the bar, places the cursor after any text already typed and focuses the box.
	 */
	private void onClickSearchBtn(){
		if(mSearchBarView.getVisibility()==View.VISIBLE){
			mSearchBarView.setVisibility(View.GONE);
		}else{
			mSearchBarView.setVisibility(View.VISIBLE);
			int index=0;
	    	if(mSearchInputET.getText().toString()!=null){
	    		index=mSearchInputET.getText().toString().length();
	    	}
			mSearchInputET.setSelection(index);
			mSearchInputET.requestFocus();
		}
	}
	/**
	 * Every case ends the pending state through loadedSucc or loadedFail, so the title icons
	 * respond again.
	 */
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!EXIT){
				switch(msg.what){
				// An empty or missing result keeps the earlier base list and shows the no-data
				// prompt.
				case 261://初始化番外
					PlazaListBean plazaData=(PlazaListBean)msg.obj;
					loadedSucc();				
					if(plazaData!=null&&plazaData.getData()!=null&&plazaData.getData().size()!=0){
						mPlazaItemList=plazaData.getData();
						mAdapter.setData(mPlazaItemList,null);				
					}else{
						loadedFail(mContext.getResources().getString(R.string.no_data));
					}
					break;
				// Hits are kept apart from mPlazaItemList so that clearing the search can restore
				// the full list.
				case 517://搜索
					PlazaListBean searchData=(PlazaListBean)msg.obj;
					loadedSucc();				
					if(searchData!=null&&searchData.getData()!=null&&searchData.getData().size()!=0){
						mSearchResultList=searchData.getData();
						mAdapter.setData(mSearchResultList,null);				
					}else{
						loadedFail(mContext.getResources().getString(R.string.search_no_data));
						mDataListLV.setVisibility(View.GONE);
					}
					break;
				case 514://搜索没有结果
					loadedSucc();
					loadedFail(mContext.getResources().getString(R.string.search_no_data));
					break;
				// The adapter gets the base list together with the ranking. The ranking is empty
				// only when no base list had loaded; nearby mode then stays on, so back can still
				// leave it.
				case 769://附近
					loadedSucc();					
					ISSHOWABOUT=true;
					mTitle.setText("附近信息");
					mAboutList=(List<MDBYPoint>)msg.obj;					
					if(mAboutList!=null&&mAboutList.size()!=0){
						mAdapter.setData(mPlazaItemList,mAboutList);
					}else{
						loadedFail("没有找到附近的信息");
						mDataListLV.setVisibility(View.GONE);
					}
					break;
				case 2:
					loadedFail(mContext.getResources().getString(R.string.load_error_tv));
					break;
				}
			}
		}
	};
	
	private BDLocationListener mLocListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix shows a toast, then the list and the title icons again.
			if (location == null){
				Toast.makeText(mContext, R.string.get_location_error, Toast.LENGTH_SHORT).show();
				loadedSucc();
				mLocationIV.setVisibility(View.VISIBLE);
				mSearchIV.setVisibility(View.VISIBLE);
			}else {
				// Builds one point per base-list item and keeps its index as the id, so
				// onItemClick can find the item after sorting.
				double lat=location.getLatitude();
				double lon=location.getLongitude();
				int size=0;
				if(mPlazaItemList!=null){
					size=mPlazaItemList.size();
				}
				List<MDBYPoint> result=new ArrayList<MDBYPoint>();
				for(int i=0;i<size;i++){
					PlazaItemBean bean=mPlazaItemList.get(i);
					MDBYPoint resultPoint=new MDBYPoint();
					resultPoint.setId(i);
					if(bean.getLat()==null||bean.getLat().length()==0){
						resultPoint.setRadius(Integer.MAX_VALUE);//没有经纬度，传入最大的距离值，从而可以把这个元素放到列表尾部				
					}else{
						// Coordinates are parsed through Float, so the text must be numeric. The
						// distance from LocationUtil is truncated to an int.
						double latt=Float.valueOf(bean.getLat());
						double lonn=Float.valueOf(bean.getLng());
						int len =(int)LocationUtil.getDistance(lat, lon, latt, lonn);
						resultPoint.setRadius(len);
					}
					result.add(resultPoint);
				}
				// sort by distance, nearest first
				int count=result.size();
				// Bubble sort with a strict comparison, so equal distances keep list order. For
				// example, radii 500, MAX_VALUE, 120 become 500, 120, MAX_VALUE after the first
				// pass and 120, 500, MAX_VALUE after the second.
				for(int i=0;i<count-1;i++){		
		            for(int j=0;j<count-i-1;j++)
		             {
		              if(result.get(j).getRadius()>result.get(j+1).getRadius())
		              {
		            	  MDBYPoint temp=result.get(j);
		            	  result.set(j,result.get(j+1));
		            	  result.set(j+1,temp);
		              }
		              }
		        }
				// The ranking is posted to mHandler rather than applied here, so it passes the
				// same EXIT check as service results.
				Message msg=mHandler.obtainMessage();
				msg.what=769;
				msg.obj=result;
				msg.sendToTarget();
			}
		}		
		@Override
		public void onReceivePoi(BDLocation poiLocation) {}
	};

	@Override
	public void switchTheme() {
		super.switchTheme();
	}

	/**
	 * Collects the ids and titles of every type "1" row in shown order, plus the clicked row's
	 * index among them, so DealsContentActivity can page through them.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ArrayList<String> idsList=new ArrayList<String>();
		ArrayList<String> titlesList=new ArrayList<String>();
		int index=position;
		PlazaItemBean bean=null;
		// In nearby mode, position indexes the ranking, which maps back into mPlazaItemList.
		// Otherwise the row comes straight from the adapter's data.
		if(mAboutList!=null){
			bean=mPlazaItemList.get(mAboutList.get(position).getId());
			int len=mAboutList.size();
			if(bean!=null){
				for(int i=0;i<len;i++){
					PlazaItemBean item=mPlazaItemList.get(mAboutList.get(i).getId());
					if(item.getType().equals("1")){
						idsList.add(item.getId());
						titlesList.add(item.getTitle());
						// index counts only type "1" rows. With types 2, 1, 3, 1 and a tap on the
						// last row, ids holds two entries and index is 1. A clicked row that is
						// not type "1" leaves index at the raw position.
						if(bean.getId().equals(item.getId())){
							index=idsList.size()-1;
						}
					}
				}
			}
		}else{
			// The row belongs to the list the adapter shows (the search results while searching).
			bean=mAdapter.getData().get(position);
			if(bean!=null){
				int i=0;
				for(PlazaItemBean item:mAdapter.getData()){
					if(item.getType().equals("1")){
						idsList.add(item.getId());
						titlesList.add(item.getTitle());
						if(bean.getId().equals(item.getId())){
							index=i;
						}
						i++;
					}
				}
			}
		}
		
		
		
		if(bean!=null){
			if(!bean.getIsRead()){//这条新闻被点击，变色
				TextView title = (TextView) view.findViewById(R.id.deals_child_list_item_title);
				title.setTextColor(mContext.getResources().getColor(
						R.color.post_title_click));
			}
			// Stores a read marker under the key notifyList checks, with empty JSON and the
			// current time.
			CacheBean cBean=new CacheBean();
			cBean.setCid(TorvivexConfig.getTorvivexPath("plazaListPath")+bean.getId());
			cBean.setJsonData("");
			cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
			cBean.setType("read_deals");
			ForumDBService.insertData(mContext, cBean);			
	        // The type text must parse as an integer. Type 1 and any unlisted type open
	        // DealsContentActivity with the collected ids, 3 opens the board by fid, and 2 opens
	        // that single thread.
	        int type=Integer.valueOf(bean.getType());
	        Intent intent=new Intent();
	        switch(type){
	        case 1://特卖列表
	        	intent.setClass(mContext, DealsContentActivity.class);
	        	intent.putStringArrayListExtra("ids", idsList);
	        	intent.putExtra("position", index);
	        	intent.putStringArrayListExtra("titles", titlesList);
	        	break;
	        case 3://版块列表
	        	intent.setClass(mContext, PostsListActivity.class);
	        	intent.putExtra("fid", bean.getFid());
	        	intent.putExtra("title", "主推版块");        	
	        	break;
	        case 2://帖子详情
	        	intent=new Intent(mContext, ThreadDetailActivity.class);
	        	ArrayList<String> tids=new ArrayList<String>();
	        	ArrayList<String> titleNameList=new ArrayList<String>();
	        	tids.add(bean.getTid());
	        	titleNameList.add(bean.getTitle());
	        	intent.putStringArrayListExtra("tids", tids);
	        	intent.putStringArrayListExtra("titleNameList", titleNameList);
	        	intent.putExtra("plateName", mTitleStr);
	        	break;
	        default://特卖内容
	        	intent.setClass(mContext, DealsContentActivity.class);
	        	intent.putStringArrayListExtra("ids", idsList);
	        	intent.putExtra("position", index);
	        	intent.putStringArrayListExtra("titles", titlesList);
	        	break;
	        }
			mContext.startActivity(intent);
			this.onGoTransition();
		}
	}
	
	/**
	 * Unregisters the theme listener. The location fix is stopped separately by destroyView.
	 */
	public void myGc() {
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
		EXIT = true;
	}
	
	/**
	 * Only has work to do if nearby mode was ever entered.
	 */
	public void destroyView(){
		if(mLocation!=null)
			mLocation.stopLocation();
	}

}
