/*
 * Shows one deal's detail page, with a shared title bar offering back and share. requestData asks
 * PlazaContentService to load a deal, and the service reports back through mHandle. The handler
 * ignores messages after myGc or messages tagged with another deal's id. Message 1 shows the
 * loading view, 2 reports an error, and 261 delivers the content. showContent fills the title,
 * HTML body, validity period, address and up to three phone numbers, hiding each section that has
 * no data. clearHistroy resets the view so it can load another deal, and onClick handles map,
 * dial, retry and share actions.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.wxapi.WXEntryActivity;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PlazaContentBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.location.Location;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.PlazaContentService;
import com.torvivex.client.util.CommonUtil;

public class DealsContentView extends BaseView {
	
	View mMainView = null;
	View mTitleBar = null;
	ImageView mBackIV = null;
	TextView mTitleText = null;
	TextView mPrompt = null;
	TextView mNCDeadLine = null;
	TextView mDate = null;
	
	View mDeadLineLayout= null;
	TextView mDeadLine = null;
	View mAddressLayout = null;
	TextView mAddress = null;
	View mPhoneLayout = null;
	TextView mPhone1 = null;
	TextView mPhone2 = null;
	TextView mPhone3 = null;
	View mDivider1 = null;
	View mDivider2 = null;
	View mDivider3 = null;
	
	View mContentView  =null;
	private TextView btn_refresh, btn_refresh_text;
	View mMsgWebViewLayout = null;
	WebView mMsgWebView = null;
	private TextView share;

	private PlazaContentBean mContentBean = null;
	/**
	 * Set by myGc; after that, the handler touches no views.
	 */
	boolean EXIT = false;
	/**
	 * The id of the deal being shown, or "-1" when none is. Handler messages must carry this value
	 * in arg1.
	 */
	String id = "-1";
	
	Handler mHandle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!EXIT){
				// id must be integer text for Integer.valueOf. Replies for any other id, such as
				// an earlier request, are dropped.
				if(msg.arg1 == Integer.valueOf(id)){
					switch (msg.what) {
					case 1:
						showLoadingView();
						break;
					case 2:
						dismissLoadingView();
						// If content never appeared, this shows the in-page retry controls; if
						// content is already shown, it keeps that content and only shows a toast.
						if(mContentView.getVisibility() == View.GONE){
							btn_refresh.setVisibility(View.VISIBLE);
							btn_refresh_text.setVisibility(View.VISIBLE);
							btn_refresh_text.setText(R.string.load_error_tv);
						}else {
							showToastShort(R.string.no_net_and_check);
						}
						break;
					case 261:
						dismissLoadingView();
						mContentView.setVisibility(View.VISIBLE);
						// The 261 message carries the loaded PlazaContentBean in obj.
						mContentBean = (PlazaContentBean) msg.obj;
						showContent();
						markReaded();
						break;

					default:
						break;
					}	
				}
			}
		}
	};
	
	/**
	 * Filled by showContent with up to three numbers; the phone click cases read it by slot.
	 */
	String[] mPhoneList = null;
	String PHONE_SPACE = "|";
	
	public DealsContentView(Context context,View mainView) {
		// Base initialisation runs before initView, which uses mActivity, mContext and
		// mThemeResMgr.
		super.initView(context);
		initView(mainView);
	}
	
	public void initView(View mainView) {
		mMainView = mainView;
		// The title-bar views are looked up in the activity rather than in mainView, so this view
		// reconfigures the activity's shared title bar.
		titleBar = mActivity.findViewById(R.id.titlebar);
		leftBtn = (ImageView)mActivity.findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView)mActivity.findViewById(R.id.title_text);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.detail);
		
		share = (TextView)mActivity.findViewById(R.id.send);
		share.setTextColor(mContext.getResources().getColor(R.color.child_new_word));
		share.setText(R.string.share);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(this);

		mContentView = mMainView.findViewById(R.id.deals_content_linearLayout);
		// Stays hidden until a 261 reply arrives; the handler and the refresh click both use this
		// visibility as the "content loaded" flag.
		mContentView.setVisibility(View.GONE);
		
		btn_refresh = (TextView)mMainView.findViewById(R.id.click_to_refresh);
		btn_refresh_text = (TextView)mMainView.findViewById(R.id.click_to_refresh_text);

		mPrompt = (TextView)mMainView.findViewById(R.id.deals_content_prompt);
		
		mNCDeadLine = (TextView)mMainView.findViewById(R.id.deals_content_nc_deadline);
		mNCDeadLine.setVisibility(View.GONE);
		mDate = (TextView)mMainView.findViewById(R.id.deals_content_date);
		
		mMsgWebViewLayout = mMainView.findViewById(R.id.deals_content_webview_layout);
		mMsgWebView = (WebView)mMainView.findViewById(R.id.deals_content_webView);

		mDeadLineLayout = mMainView.findViewById(R.id.deals_content_deadline);
		mDeadLine = (TextView)mMainView.findViewById(R.id.deals_content_deadline_content);
		mAddressLayout = mMainView.findViewById(R.id.deals_content_address);
		mAddress = (TextView)mMainView.findViewById(R.id.deals_content_address_content);
		mAddressLayout.setOnClickListener(this);
		mPhoneLayout = mMainView.findViewById(R.id.deals_content_phone);
		mPhone1 = (TextView)mMainView.findViewById(R.id.deals_content_phone_content_1);
		mPhone1.setOnClickListener(this);
		mPhone1.setVisibility(View.GONE);
		
		mPhone2 = (TextView)mMainView.findViewById(R.id.deals_content_phone_content_2);
		mPhone2.setOnClickListener(this);
		mPhone2.setVisibility(View.GONE);
		
		mPhone3 = (TextView)mMainView.findViewById(R.id.deals_content_phone_content_3);
		mPhone3.setOnClickListener(this);
		mPhone3.setVisibility(View.GONE);
		mDivider1 = mMainView.findViewById(R.id.deals_content_phone_divi1);
		mDivider1.setVisibility(View.GONE);
		mDivider2 = mMainView.findViewById(R.id.deals_content_phone_divi2);
		mDivider2.setVisibility(View.GONE);
		mDivider3 = mMainView.findViewById(R.id.deals_content_phone_divi3);
		mDivider3.setVisibility(View.GONE);
		load_layout = (LinearLayout) mMainView.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mMainView.findViewById(R.id.load_pb);
		load_tv = (TextView)mMainView.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);

		// Registered here and removed in myGc.
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}
	
	public void requestData(String id){
		// id is stored before the request so the handler accepts the replies tagged with it.
		this.id = id;
		PlazaContentService service = new PlazaContentService(mContext);
		service.initData(mHandle,id);
		service.updateView(id);
	}
	
	public void setViewClickListener(View.OnClickListener listener){
		// setOnClickListener replaces this object as the listener, so after this call clicks on
		// these four views no longer reach this class's onClick.
		share.setOnClickListener(listener);
		leftBtn.setOnClickListener(listener);
		load_layout.setOnClickListener(listener);
		btn_refresh.setOnClickListener(listener);
	}

	/**
	 * Resets the page to its empty, loading state.
	 */
	public void clearHistroy(){
		// showContent only hides sections, so this restores their visibility before the next deal
		// is shown.
		mMsgWebView.stopLoading();
		mMsgWebView.clearHistory();
		mMsgWebView.loadUrl("");
		mPhone1.setVisibility(View.GONE);
		mPhone2.setVisibility(View.GONE);
		mPhone3.setVisibility(View.GONE);
		mDivider1.setVisibility(View.GONE);
		mDivider2.setVisibility(View.GONE);
		mDivider3.setVisibility(View.GONE);
		mNCDeadLine.setVisibility(View.GONE);
		mMsgWebViewLayout.setVisibility(View.VISIBLE);
		mMsgWebView.setVisibility(View.VISIBLE);
		mDeadLineLayout.setVisibility(View.VISIBLE);
		mDeadLine.setVisibility(View.VISIBLE);
		mAddressLayout.setVisibility(View.VISIBLE);
		mAddress.setVisibility(View.VISIBLE);
		mPhoneLayout.setVisibility(View.VISIBLE);
		mContentView.setVisibility(View.GONE);
		// Resetting id makes late replies for the previous deal fail the handler's arg1 check.
		id = "-1";
		mContentBean = null;
		
		btn_refresh.setVisibility(View.GONE);
		btn_refresh_text.setVisibility(View.GONE);
		showLoadingView();
	}

	private void markReaded(){
		CacheBean cBean = new CacheBean();
		// Records the deal as read under the list path plus its id, with type "read_deals" and the
		// current time.
		cBean.setCid(TorvivexConfig.getTorvivexPath("plazaListPath")+id);
		cBean.setJsonData("");
		cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cBean.setType("read_deals");
		ForumDBService.insertData(mContext, cBean);
	}
	
	private void showContent() {
		if(mContentBean != null){
			mPrompt.setText(mContentBean.getTitle());
			mDate.setText(mContentBean.getDateline());
			if(mContentBean.getDeputytitle() != null && mContentBean.getDeputytitle().length() >0){
				mNCDeadLine.setVisibility(View.VISIBLE);
				mNCDeadLine.setText(mContentBean.getDeputytitle());
				mNCDeadLine.setTextColor(Color.RED);
			}
			
			if(mContentBean.getContent() != null && mContentBean.getContent().length() != 0){
				// Caps image width at the page width so wide images do not scroll sideways.
				String stye = "<style>img {max-width:100%;}</style>";
				String html ="<html><head>"+stye+"</head><body sytle=\"background:transparent;\">"+mContentBean.getContent()+"</body></html>";
				mMsgWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
				
				mMsgWebView.setWebViewClient(new WebViewClient() {


					// Returning true stops the WebView from navigating itself; every link goes to
					// CommonUtil instead.
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						CommonUtil.overrideUrlLoadType(mActivity, url,mContentBean.getTitle());
						return true;
					}

		            
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}
				});
				mMsgWebView.setDownloadListener(new DownloadListener () {

					@Override
					public void onDownloadStart(String url, String userAgent,
							String contentDisposition, String mimetype,
							long contentLength) {
					      // Downloads are handed to whatever app handles ACTION_VIEW for the URL.
					      Uri uri = Uri.parse(url);
					      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					      mActivity.startActivity(intent);						
					}
					
				});
			}else{
				mMsgWebViewLayout.setVisibility(View.GONE);
				mMsgWebView.setVisibility(View.GONE);
			}
			
			if(mContentBean.getStarttime() != null && mContentBean.getStarttime().length() != 0){
				// Shown as "start 至 end". Only the start time is checked, so the end is printed
				// even when it is missing.
				mDeadLine.setText(mContentBean.getStarttime()+" 至 "+mContentBean.getEndtime());				
			}else{
				mDeadLine.setVisibility(View.GONE);
				mDeadLineLayout.setVisibility(View.GONE);
			}

			if(mContentBean.getAddr()!= null && mContentBean.getAddr().length() != 0){
				mAddress.setText(mContentBean.getAddr());
			}else{
				mAddress.setVisibility(View.GONE);
				mAddressLayout.setVisibility(View.GONE);
			}
			
			if(mContentBean.getPhone() != null && mContentBean.getPhone().length() != 0){
				boolean next = true;
				String phones = mContentBean.getPhone();
				mPhoneList = new String[3];
				int size = 0;
				// split on PHONE_SPACE, keeping at most three numbers
				do {
					int index = phones.indexOf(PHONE_SPACE);
					String p;
					if(index > 0){
						p = phones.substring(0,index);
						phones = phones.substring(index+1);
					}else{
						p=phones;
					}
					mPhoneList[size] = p;
					size ++;
					if(index <= 0 || size >= 3){
						break;
					}
				} while (next);
				
				mPhone1.setVisibility(View.VISIBLE);
				mPhone1.setText(mPhoneList[0]);
				// Size 1 shows only the first number; each extra number also shows the divider
				// before it. mDivider3 is never shown here.
				if(size == 2){
					mPhone2.setVisibility(View.VISIBLE);
					mPhone2.setText(mPhoneList[1]);
					mDivider1.setVisibility(View.VISIBLE);
				}else if(size == 3){
					mPhone2.setVisibility(View.VISIBLE);
					mPhone2.setText(mPhoneList[1]);
					mPhone3.setVisibility(View.VISIBLE);
					mPhone3.setText(mPhoneList[2]);
					mDivider1.setVisibility(View.VISIBLE);
					mDivider2.setVisibility(View.VISIBLE);
				}
			}else{
				mPhoneLayout.setVisibility(View.GONE);
				mPhone1.setVisibility(View.GONE);
			}
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deals_content_address:
			try {
					// Parses the coordinates only to check them. If either is missing or not
					// numeric, this shows an error.
					Double.parseDouble(mContentBean.getLat());
					Double.parseDouble(mContentBean.getLng());
				Location.openMapApp(mActivity, mContentBean.getLat(), mContentBean.getLng());
			}catch (Exception e){
				Toast.makeText(mContext, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.deals_content_phone_content_1:
			// Slots match the visible views, which are shown only when mPhoneList holds a number
			// for them.
			String phone1 = mPhoneList[0];
			showCall(phone1);
			break;
		case R.id.deals_content_phone_content_2:
			String phone2 = mPhoneList[1];
			showCall(phone2);
			break;
		case R.id.deals_content_phone_content_3:
			String phone3 = mPhoneList[2];
			showCall(phone3);
			break;
			case R.id.click_to_refresh:
				// Re-requests only when no content is shown yet, using the current id. The retry
				// controls are hidden in either case.
				if(mContentView.getVisibility() == View.GONE){
					showLoadingView();
					requestData(id);
				}
				btn_refresh.setVisibility(View.GONE);
				btn_refresh_text.setVisibility(View.GONE);
				
			break;
		case R.id.send:
			// Sharing needs the loaded bean for both the title and the id used in the share URL.
			if(mContentBean == null){
				showToastShort(R.string.get_data_before);
				break;
			}
			Intent intent = new Intent(mContext, WXEntryActivity.class);
			intent.putExtra("shareTitle", mContentBean.getTitle());
			// The share URL is built as host + "Mobile/Wap/index/life/" + uid + "/" + deal id +
			// ".html".
			intent.putExtra("shareUrl", TorvivexConfig.getTorvivexHost() + "Mobile/Wap/index/life/" + TorvivexConfig.getUid() + "/" + mContentBean.getId() + ".html");
			mActivity.startActivity(intent);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	private void showCall(String phone){
	    Intent call = new Intent(); 
	    // ACTION_VIEW with a tel: URI opens a dialer prefilled with the number rather than placing
	    // the call.
	    call.setAction("android.intent.action.VIEW");
	    Uri data = Uri.parse("tel:"+phone);
	    call.setData(data);
	    mActivity.startActivity(call);		
	}
	
	public void switchTheme() {
		super.switchTheme();
	}
	
	public void myGc() {
		// Setting EXIT first stops pending handler messages from updating views whose WebView is
		// about to be destroyed.
		EXIT = true;
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
		mContentBean = null;
		// After this, mMsgWebView is null, so clearHistroy and showContent must not run on this
		// instance.
		mMsgWebView.destroy();
		mMsgWebView = null;
	}
}
