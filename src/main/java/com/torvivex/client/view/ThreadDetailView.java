/*
 * Drives a forum thread detail screen. It loads one page of a thread at a time through
 * ThreadDetailService and shows it in a pull-to-refresh list through ThreadDetailAdapter. Readers
 * can page up, page down or jump to a page, switch between all floors and author-only floors, and
 * post replies with pictures and an address through ReplyCommentService. Every result comes back
 * as a Handler message, and the shared fields page, detailListData, adapter, allFloor,
 * threadStatus and fromReply decide how each message updates the list. initView, called from the
 * constructor, wires widgets that live in the hosting activity, so the other methods assume it has
 * already run.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torvivex.client.activity3824.LocationActivity;
import com.torvivex.client.activity3824.LoginActivity;
import com.torvivex.client.activity3824.MainActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.wxapi.WXEntryActivity;
import com.torvivex.client.adapter.ThreadDetailAdapter;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostDetialListBean;
import com.torvivex.client.bean.ThreadDetailBean;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.listener.AdItemClickListener;
import com.torvivex.client.listener.ReplyThreadListener;
import com.torvivex.client.listener.TVSizeChangeListener;
import com.torvivex.client.location.Location;
import com.torvivex.client.service.PostFavoriteService;
import com.torvivex.client.service.ReplyCommentService;
import com.torvivex.client.service.ReportService;
import com.torvivex.client.service.ThreadDetailService;
import com.torvivex.client.util.InputMethodUtil;
import com.torvivex.client.util.PopupWindowUtil;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.xunfei.XunFeiSpeeker;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnTouchListener for the parent view and the list, OnItemClickListener for list taps,
 * AdItemClickListener for the adapter's ad rows and TVSizeChangeListener for font changes. onClick
 * comes from BaseView, which is why setOnClickListener(this) compiles here.
 */
public class ThreadDetailView extends BaseView implements TVSizeChangeListener, OnTouchListener, OnItemClickListener, AdItemClickListener {
	private ThreadDetailAdapter adapter = null;
	private ThreadDetailListView threadDetailList = null;
	private LayoutInflater mInFlater = null;
	private LinearLayout headView = null;
	private LinearLayout pageTip = null;
	private ThreadDetailService serviceInstance = null;
	/**
	 * True shows every floor through getData. False shows the author's floors through
	 * getAuthorData. The floor button in the header bar flips it, and clearHistroy sets it back to
	 * true.
	 */
	private boolean allFloor = true;
	private LinearLayout smallT, midT, bigT;
	private PopupWindow threadIWin = null;
	private boolean fromReply = false;
	/**
	 * Read by the click_to_refresh case: 0 reloads the page, 1 finishes the activity, and any
	 * other value goes to login. Every assignment in this class sets 0.
	 */
	private int clickFlag = 0;
	/**
	 * page holds a decimal string. Paging converts it with Integer.parseInt and concatenates the
	 * result back, so "3" minus one becomes "2". It starts at "1", and a null page passed to
	 * setView is also turned into "1".
	 */
	private String tid, action, page = "1";
	private String titleName;
	private TextView titleText;
	private TextView btn_refresh;
	private TextView btn_refresh_text;
	/**
	 * Holds the currently shown page data. Null means nothing has loaded yet, or a load that
	 * replaces the whole list is in flight: page-up, a page jump and pull-to-refresh all clear it
	 * before their result arrives.
	 */
	private PostDetialListBean detailListData;
	private PopupWindow pageWin;
	private EditText pageNum;
	View mParentView = null;
	/**
	 * Stamp of the latest request made with the main handler. Casting currentTimeMillis to int
	 * keeps only its low 32 bits, which is enough because handler only tests it for equality
	 * against msg.arg1.
	 */
	int time = 0;
	private ProgressBar progressBar;
	/**
	 * True while a reply post is outstanding. RqSendData refuses a second post while it is set,
	 * and every finishing case of sendHandler clears it.
	 */
	private boolean isSending = false;
	/**
	 * FREE when idle, BUSY while a reply is being sent, and DESTROY once the back button is
	 * pressed. sendHandler drops every message in DESTROY. The floor toggle and per-floor replies
	 * are refused while BUSY.
	 */
	private ThreadStatus threadStatus = ThreadStatus.FREE;
	/**
	 * The floor chosen through replyThreadListener, passed to postMsg together with the text. A
	 * touch on the screen, or clearHistroy, sets it back to null.
	 */
	private ThreadDetailBean replyThreadBean = null;
	private EditText mReplyContentEt = null;
	private ImageView mFooterBarMoreBtn = null, mHeaderBarMoreBtn = null;
	private TextView mSendReplyBtnTv = null;
	private ImageView mReplyVoiceInputIv = null;
	private ImageView mFloorIv = null;
	private View mMoreActionLayout = null;
	private TextView mLocationTv = null; 	// 发帖时的定位TextView
	private GridView mAddImageGridView = null; // 发送时添加图片的GridView
	private View mFooterLayout = null;
	View mInputLayout = null;
	XunFeiSpeeker speeker = null;
	String mReplyContentStr = null; // 回复内容
	private Location mylocation = null;
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initView hands it to Location.
	 */
	private MyLocationListener myLocListener = new MyLocationListener();
	private boolean deleteLoc = false; 		// 是否使用定位；true：不使用；false：使用
	private AddMultiPicView mAddMultiPicView = null; // 添加图片
	private View mReplyingView = null;
	/**
	 * Set when a touch hides an open keyboard. The next touch-down then also resets the reply hint
	 * and the chosen floor, so leaving a floor reply takes two touches when the keyboard is open.
	 */
	boolean hide;
	/**
	 * Only the first successful load through handler may replace titleName with the first floor's
	 * title. Later loads keep whatever title was already chosen.
	 */
	private boolean firstTime = true;

	// 构造方法
	public ThreadDetailView(Context context, View view) {
		// The constructor does nothing beyond BaseView's constructor and wiring the views. The
		// view argument must contain the list, progress bar and load widgets, because initView
		// finds them inside it.
		super();
		initView(context, view);
	}

	public void initView(Context context, View view) {
		// Runs first because everything after it reads BaseView's mContext, mActivity and
		// mThemeResMgr.
		super.initView(context);
		String openLocation = SharedPreUtil.getSetUpInfo(mContext, "location");
		
		// Only the stored value "yes" starts locating. Any other value, including a missing
		// setting, sets deleteLoc and never creates mylocation.
		if("yes".equals(openLocation)){
			deleteLoc = false;
			mylocation = new Location(mContext, myLocListener);
			mylocation.startLocation();
		}else{
			deleteLoc = true;
		}

		mParentView = view;
		mParentView.setOnTouchListener(this);
		mInFlater = LayoutInflater.from(context);
		// Both headers are inflated without a parent. pageTip is the child of the second header
		// that showPageTip toggles.
		headView = (LinearLayout) mInFlater.inflate(R.layout.thread_detail_list_header, null);
		LinearLayout pageTipMsg = (LinearLayout) mInFlater.inflate(R.layout.page_tip_msg, null);
		pageTip = (LinearLayout) pageTipMsg.findViewById(R.id.page_tip);
		mActivity.findViewById(R.id.thread_detail_headerbar_layout).setOnClickListener(this);
		titleText = (TextView) mActivity.findViewById(R.id.thread_detail_headerbar_title_textView);
		titleText.setOnClickListener(this);

		threadDetailList = (ThreadDetailListView) mParentView.findViewById(R.id.thread_detail_list);
		threadDetailList.setOnTouchListener(this);
		threadDetailList.setOnItemClickListener(this);
		threadDetailList.setonRefreshListener(refreshListener);
		threadDetailList.setonLoadListener(loadListener);
		// ListView positions count header views. Changing how many headers there are, or their
		// order, shifts which row onItemClick treats as position 2.
		threadDetailList.addHeaderView(headView);
		threadDetailList.addHeaderView(pageTipMsg);

		progressBar = (ProgressBar) mParentView.findViewById(R.id.thread_center_progressBar);

		leftBtn = (ImageView) mActivity.findViewById(R.id.thread_detail_headerbar_back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		// 以下几个控件在activity里面，所以此处使用mActivity.findViewById的方式来获取
		// headerbar 右边的floor datail..T的按钮
		mHeaderBarMoreBtn = (ImageView) mActivity.findViewById(R.id.thread_detail_headerbar_menu_more);
		mHeaderBarMoreBtn.setOnClickListener(this);

		// 底部的 More 按钮
		mFooterBarMoreBtn = (ImageView) mActivity.findViewById(R.id.thread_detail_footerbar_more_action);
		mFooterBarMoreBtn.setOnClickListener(this);

		// 底部的输入框
		mReplyContentEt = (EditText) mActivity.findViewById(R.id.thread_detail_footerbar_reply_input_text);
		// mTextWather enables the send button once the input has text and disables it again when
		// the input is emptied.
		mReplyContentEt.clearFocus();
		mReplyContentEt.setOnClickListener(this);
		mReplyContentEt.addTextChangedListener(mTextWather); // 设置监听事件

		// 底部的发送消息按钮
		mSendReplyBtnTv = (TextView) mActivity.findViewById(R.id.thread_detail_footerbar_reply);
		mSendReplyBtnTv.setOnClickListener(this);
		mSendReplyBtnTv.setEnabled(false); // 默认字数为0时，发送按钮不可以
		// View.setAlpha exists only from Honeycomb on, so older devices just get a disabled button
		// without the dimming.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mSendReplyBtnTv.setAlpha(0.5f);
		}

		// 底部输入框的语音输入
		mReplyVoiceInputIv = (ImageView) mActivity.findViewById(R.id.thread_detail_footerbar_reply_voice);
		mReplyVoiceInputIv.setOnClickListener(this);

		mInputLayout = mActivity.findViewById(R.id.thread_detail_footer_bar_input_layout);
		mInputLayout.setOnClickListener(this);

		mFooterLayout = mActivity.findViewById(R.id.thread_detail_footerbar_layout);
		mFooterLayout.setOnClickListener(this);

		mFloorIv = (ImageView) mActivity.findViewById(R.id.thread_detail_headerbar_floor);
		mFloorIv.setOnClickListener(this);

		topView = (LinearLayout) mParentView.findViewById(R.id.top_view);
		load_layout = (LinearLayout) mParentView.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mParentView.findViewById(R.id.load_pb);
		load_tv = (TextView) mParentView.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);

		login_hint = (TextView) mParentView.findViewById(R.id.login_hint);
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);
		login_hint.setVisibility(View.GONE);

		btn_refresh = (TextView) mParentView.findViewById(R.id.click_to_refresh);
		btn_refresh_text = (TextView) mParentView.findViewById(R.id.click_to_refresh_text);
		btn_refresh.setOnClickListener(this);

		// Registers this view for theme switches. myGc removes it again, and the two calls must
		// stay paired.
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();

		// 回复时不显示软件盘
		InputMethodUtil.hideInputMethod(mContext, mReplyContentEt);
		// The voice input dialog is given the reply field that it works with.
		speeker = new XunFeiSpeeker(context, mReplyContentEt);

		// 回复/编辑时的其他操作
		mMoreActionLayout = mActivity.findViewById(R.id.thread_detail_footer_bar_more_action_layout);
		mMoreActionLayout.setVisibility(View.GONE);
		mAddImageGridView = (GridView) mActivity.findViewById(R.id.thread_detail_footer_more_addimage_gridView);
		
		mAddMultiPicView = new AddMultiPicView();
		// From here on, onViewResult passes every activity result to this picture picker.
		mAddMultiPicView.initView(mActivity, mAddImageGridView);

		mLocationTv = (TextView) mActivity.findViewById(R.id.thread_detail_footer_more_location_tv);
		mLocationTv.setOnClickListener(this); 

		// 发送消息正在执行时的提示框
		mReplyingView = mActivity.findViewById(R.id.thread_detail_reply_loading_layout);
		mReplyingView.setOnClickListener(this);
		// The sending overlay stays hidden until sendHandler gets message 1.
		mReplyingView.setVisibility(View.GONE);
	}

	/**
	 * 定位监听器
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location or a null address only shows a toast. stopLocation is not called in
			// that case, so locating keeps going until an address arrives.
			if (location == null) {
				Toast.makeText(mContext, R.string.get_location_error, Toast.LENGTH_SHORT).show();
				return;
			}
			String addr = location.getAddrStr();
			if (addr == null) {
				Toast.makeText(mContext, R.string.get_location_error, Toast.LENGTH_SHORT).show();
			} else {
				// Removes every literal "null" piece from the address before trimming it. For
				// example "nullPark Road " becomes "Park Road".
				if (addr.contains("null")) {
					addr = addr.replace("null", "").trim();
				} else {
					addr = addr.trim();
				}

				showAddress(addr);
				// Locating stops after the first usable address, so each startLocation yields at
				// most one address in the location field.
				mylocation.stopLocation();
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/** 皮肤切换 */
	@Override
	public void switchTheme() {
		super.switchTheme();
	}

	/** 设置监听器 */
	public void setViewClickListener(OnClickListener listener) {
		// Sends clicks on the listed widgets to an outside listener instead of this view. The
		// footer More button, voice input, location field and sending overlay keep this view's own
		// onClick. It also resets the reply input and empties the picture list.
		titleText.setOnClickListener(listener); 			// 对titleZ栏(帖子主标题 )添加监听事件
		leftBtn.setOnClickListener(listener);

		mFloorIv.setOnClickListener(listener);// 顶部标题的按钮：主楼和所有楼层的切换

		login_hint.setOnClickListener(listener);
		load_layout.setOnClickListener(listener);
		btn_refresh.setOnClickListener(listener);

		mSendReplyBtnTv.setOnClickListener(listener);
		mHeaderBarMoreBtn.setOnClickListener(listener);
		mReplyContentEt.setOnClickListener(listener);

		mFooterLayout.setOnClickListener(listener);
		mInputLayout.setOnClickListener(listener);

		initReplyState();

		mAddMultiPicView.remove(); // 清空图片列表
	}

	/** 设置帖子详细View */
	public void setView(String tid, String page, String action, String plateName, String titleName) {
		// Opens a thread page. Here titleText shows plateName, while titleName is used for the
		// list header and for sharing.
		this.tid = tid;
		this.action = action;
		this.titleName = titleName;
		if (page == null) {
			this.page = "1";
		} else {
			this.page = page;
		}
		if (titleText != null) {
			titleText.setText(plateName);
		}
		// Cancels the older service and takes a new stamp. handler then drops any message whose
		// arg1 differs, so late results from the previous request cannot overwrite the new one.
		if (serviceInstance != null) {
			serviceInstance.setCancle(true);
		}
		time = (int) System.currentTimeMillis();
		serviceInstance = new ThreadDetailService(mContext, tid, handler);
		serviceInstance.getData(time, this.page);
	}

	/**
	 * Reloads the current tid and page into handler. It always uses getData, the all-floor
	 * request, whatever allFloor says.
	 */
	public void setView() {
		if (serviceInstance != null) {
			serviceInstance.setCancle(true);
		}
		time = (int) System.currentTimeMillis();
		serviceInstance = new ThreadDetailService(mContext, tid, handler);
		serviceInstance.getData(time, page);
	}

	/**
	 * Sends results to whichever handler the caller passes. Only handler compares msg.arg1 with
	 * time; refreshHandler and loadHandler take every message they receive.
	 */
	public void setView(Handler mHandler, boolean allfloor) {
		if (serviceInstance != null) {
			serviceInstance.setCancle(true);
		}
		time = (int) System.currentTimeMillis();
		serviceInstance = new ThreadDetailService(mContext, tid, mHandler);
		if (allfloor) {
			serviceInstance.getData(time, page);
		} else {
			serviceInstance.getAuthorData(time, page);
		}
	}

	/**
	 * 进入新帖子，清空详细历史记录
	 */
	public void clearHistroy() {
		// Resets this view for another thread: list, paging, floor mode, reply input and pictures.
		// The new stamp makes any pending result for the old thread fail handler's arg1 check.
		showLoadingView();
		adapter = null;
		detailListData = null;
		threadDetailList.setAdapter(null);
		threadDetailList.onRefreshComplete();
		threadDetailList.invisibilyPageNumber();
		threadDetailList.setVisibility(View.GONE);
		pageTip.setVisibility(View.GONE);
		mFloorIv.setSelected(false);
		allFloor = true;
		time = (int) System.currentTimeMillis();
		replyThreadBean = null;
		page = "1";
		login_hint.setVisibility(View.GONE);
		btn_refresh.setVisibility(View.GONE);
		btn_refresh_text.setVisibility(View.GONE);
		isSending = false;
		threadStatus = ThreadStatus.FREE;
		mReplyContentStr = null;
		mReplyContentEt.setText("");
		mReplyContentEt.setHint("快速回复");
		mMoreActionLayout.setVisibility(View.GONE);
		mSendReplyBtnTv.setEnabled(false);

		// 清空上一次添加的图片
		mAddMultiPicView.clear();
	}

	/**
	 * 初始化回复时的状态
	 */
	private void initReplyState() {
		// Empties the reply field, restores the default hint and hides both the keyboard and the
		// more-actions panel.
		mReplyContentEt.setHint("快速回复");
		mReplyContentEt.setText("");
		InputMethodUtil.hideInputMethod(mContext, mParentView);

		mMoreActionLayout.setVisibility(View.GONE);
	}

	/**
	 * 隐藏输入法
	 */
	private void hideInputMethod() {
		InputMethodUtil.hideInputMethod(mContext, mParentView);

		mMoreActionLayout.setVisibility(View.GONE);
	}

	// 有关事件处理
	PopupWindowUtil.PopupWindowSelectListener mHeaderWindowListener = new PopupWindowUtil.PopupWindowSelectListener() {

		// Positions follow the order of the menu list built in onClick's headerbar_menu_more case:
		// 0 share, 1 favorite, 2 jump, 3 path, 4 report. Changing one order without the other runs
		// the wrong action.
		@Override
		public void selectItem(int position) {
			if (detailListData == null) {
				showToastShort(R.string.get_data_before);
			} else {
				switch (position) {
				case 0:
					sharedThread();// 打开分享
					break;
				case 1:
					// An empty token means nobody is logged in. goLogin(315) then leads to
					// onViewResult, which hides login_hint and reloads the page on success.
					if ("".equals(SharedPreUtil.getToken(mContext))) {
						goLogin(315);
					} else {
						saveFavorite(); // 保存收藏
					}
					break;
				case 2:
					// An empty totalPage is treated as a thread with a single page, so there is
					// nothing to jump to.
					if (detailListData.getPageinfo() != null && "".equals(detailListData.getPageinfo().getTotalPage())) {
						showToastShort(R.string.current_only_1page);
					} else {
						openPageJumpPop(); // 跳页
					}
					break;
				case 3:
					if (detailListData != null) {
						List<String> navigations = detailListData.getNavigation();// 路径
						openThradTrack(navigations);
					}
					break;
				case 4:
					if ("".equals(SharedPreUtil.getToken(mContext))) {
						goLogin(315);
					} else {
						ReportService reportService = new ReportService();
						reportService.sendData(reportHandler, mContext, tid, "");
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/** 帖子数据载入结果处理 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages carry the request stamp in arg1. Case 1 shows loading, 2 reports empty
			// data, 4 delivers a page, 5 and 7 report load errors, and 6 carries an error text in
			// obj.
			if (time != msg.arg1) { // 忽略已过期请求的结果
				return;
			}
			switch (msg.what) {
			case 1:
				showLoadingView();
				break;
			case 2:
				dismissLoadingView();
				// When nothing is on screen, the tap-to-reload text appears with clickFlag 0. When
				// a page is already shown, it stays and only a toast appears.
				if (detailListData == null) {
					btn_refresh.setVisibility(View.VISIBLE);
					btn_refresh_text.setVisibility(View.VISIBLE);
					btn_refresh.setText(R.string.no_data_and_click);
					btn_refresh_text.setText(R.string.load_empty_data);
					clickFlag = 0;
				} else {
					showToastShort(R.string.no_data);
				}
				progressBar.setVisibility(View.GONE);
				break;
			case 4:
				progressBar.setVisibility(View.GONE);
				threadDetailList.setVisibility(View.VISIBLE);
				detailListData = (PostDetialListBean) msg.obj;
				if (detailListData != null) {
					if (firstTime) {
						// Reads index 0 of the floor list, so this load expects at least one
						// floor.
						String title = detailListData.getForummsginfo().get(0).getTitle();
						if (title != null && !"".equals(title)) {
							titleName = title;
						}
						firstTime = false;
					}
					dismissLoadingView();
					// page now follows the server's nowPage, and all later paging arithmetic
					// starts from that value.
					page = detailListData.getPageinfo().getNowPage();
					// The first page creates the adapter and its header. Later pages reuse the
					// adapter through notifyList, so the list widget is not rebuilt.
					if (adapter == null) {
						adapter = new ThreadDetailAdapter(mContext, detailListData, threadDetailList, replyThreadListener, ThreadDetailView.this);
						threadDetailList.setAdapter(adapter);
						if (titleName != null && !"".equals(titleName)) {
							adapter.setHeaderView(headView, titleName, this);
						} else {
							adapter.setHeaderView(headView, detailListData.getTitle(), this);
						}
					} else {
						adapter.notifyList(detailListData);
					}
					// fromReply is set by showLastItemView after a successful reply. Scrolling to
					// adapter.getCount() jumps to the end, where the new reply is expected. The
					// flag is cleared so later loads keep their position. When the reply opened a
					// new last page, that page is loaded instead.
					if (fromReply && !page.equals(detailListData.getPageinfo().getTotalPage())) {
						showLastItemView();
					} else if (fromReply) {
						threadDetailList.setSelection(adapter.getCount());
						fromReply = false;
					}
					// false keeps the page toast quiet for a normal load. Refresh and paging
					// results pass true.
					setPageNumber(false);
				}
				break;
			case 5:
				progressBar.setVisibility(View.GONE);
				dismissLoadingView();
				if (detailListData == null) {
					btn_refresh.setVisibility(View.VISIBLE);
					btn_refresh_text.setVisibility(View.VISIBLE);
					btn_refresh.setText(R.string.no_data_and_click);
					btn_refresh_text.setText(R.string.load_error_tv);
					clickFlag = 0;
				} else {
					showToastShort(R.string.no_net_and_check);
				}
				break;
			case 6:
				dismissLoadingView();
				String error = (String) msg.obj;
				showToastShort(error);
				progressBar.setVisibility(View.GONE);
				break;
			case 7:
				dismissLoadingView();
				progressBar.setVisibility(View.GONE);
				if (detailListData == null) {
					btn_refresh.setVisibility(View.VISIBLE);
					btn_refresh_text.setVisibility(View.VISIBLE);
					btn_refresh.setText(R.string.no_data_and_click);
					btn_refresh_text.setText(R.string.load_error_tv);
					clickFlag = 0;
				} else {
					showToastShort(R.string.no_net_and_check);
				}
				break;
			default:
				break;
			}
		}
	};

	/** 收藏结果处理 */
	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Favorite results: 1 shows a saving toast, 4 and 7 show the server's text from obj, 5
			// and 6 show the collect error, and 16 asks the user to log in.
			switch (msg.what) {
			case 1:
				showToastShort(R.string.saving);
				break;
			case 2:
				loadingErrorView();
				break;
			case 4:
				String success = (String) msg.obj;
				showToastShort(success);
				break;
			case 5:
				showToastShort(R.string.collect_error);
				break;
			case 6:
				showToastShort(R.string.collect_error);
				break;
			case 7:
				String message = (String) msg.obj;
				showToastShort(message);
				break;
			case 16:
				showToastShort(R.string.login_tip);
				goLogin(315);
				break;
			default:
				break;
			}
		}
	};

	/** 举报结果处理 */
	private Handler reportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Report results use the same codes as favorites, except that 1 shows a sending toast
			// and 5 shows a success toast.
			switch (msg.what) {
			case 1:
				showToastShort(R.string.send_ing);
				break;
			case 2:
				loadingErrorView();
				break;
			case 4:
				String success = (String) msg.obj;
				showToastShort(success);
				break;
			case 5:
				showToastShort(R.string.send_success);
				break;
			case 6:
				showToastShort(R.string.collect_error);
				break;
			case 7:
				String message = (String) msg.obj;
				showToastShort(message);
				break;
			case 16:
				showToastShort(R.string.login_tip);
				goLogin(315);
				break;
			default:
				break;
			}
		}
	};

	/** 下拉刷新（上一页）结果处理 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results of pull-down refresh. Each handled case calls onRefreshComplete, which ends
			// the list's refreshing state.
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				threadDetailList.onRefreshComplete();
				break;
			case 4:
				// The previous page replaces the list instead of being added to it, and the page
				// tip appears for any page other than 1.
				detailListData = (PostDetialListBean) msg.obj;
				if (adapter == null) {
					adapter = new ThreadDetailAdapter(mContext, detailListData, threadDetailList, replyThreadListener, ThreadDetailView.this);
					threadDetailList.setAdapter(adapter);
					if (titleName != null && !"".equals(titleName)) {
						adapter.setHeaderView(headView, titleName, this);
					} else {
						adapter.setHeaderView(headView, detailListData.getTitle(), this);
					}
				} else {
					adapter.notifyList(detailListData);
				}
				setPageNumber(true);
				showPageTip();
				threadDetailList.onRefreshComplete();
				break;
			case 5:
				threadDetailList.onRefreshComplete();
				break;
			case 6:
				String error = (String) msg.obj;
				showToastShort(error);
				threadDetailList.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	private ThreadDetailListView.OnRefreshListener refreshListener = new ThreadDetailListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Does nothing while detailListData is null, for example while a refresh is already on
			// its way.
			if (detailListData != null) {
				if ("1".equals(detailListData.getPageinfo().getNowPage())) {
					showToastShort(R.string.already_page_1);
					threadDetailList.onRefreshComplete();
				} else {
					// Example: page "3" becomes "2". Clearing detailListData right after the
					// request makes further pulls do nothing until the result arrives.
					page = "" + (Integer.parseInt(page) - 1);
					if (allFloor) {
						setView(refreshHandler, true);
					} else {
						setView(refreshHandler, false);
					}
					detailListData = null;
				}
			}
		}
	};

	/** 翻页载入结果处理 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Every handled case sets threadStatus back to FREE before it updates the list.
			case 2:
				threadStatus = ThreadStatus.FREE;
				threadDetailList.onLoadError();
				progressBar.setVisibility(View.GONE);
				break;
			case 4:
				threadStatus = ThreadStatus.FREE;
				PostDetialListBean loadedData = (PostDetialListBean) msg.obj;
				// Page-down keeps detailListData, so the new floors and images are appended to it
				// and its page info is taken over. For example, page 2 is added below page 1.
				if (detailListData != null) {
					detailListData.getForummsginfo().addAll(loadedData.getForummsginfo());
					detailListData.getImgList().getImgList().addAll(loadedData.getImgList().getImgList());
					detailListData.setPageinfo(loadedData.getPageinfo());
					adapter.notifyList(detailListData);
				} else {
					detailListData = loadedData;
					adapter = new ThreadDetailAdapter(mContext, detailListData, threadDetailList, replyThreadListener, ThreadDetailView.this);
					threadDetailList.setAdapter(adapter);
					if (titleName != null && !"".equals(titleName)) {
						adapter.setHeaderView(headView, titleName, this);
					} else {
						adapter.setHeaderView(headView, detailListData.getTitle(), this);
					}
				}
				if (fromReply) {
					threadDetailList.setSelection(adapter.getCount());
					fromReply = false;
				}
				progressBar.setVisibility(View.GONE);
				setPageNumber(true);
				showPageTip();
				threadDetailList.onLoadComplete();
				break;
			case 5:
				threadStatus = ThreadStatus.FREE;
				threadDetailList.onLoadError();
				progressBar.setVisibility(View.GONE);
				break;
			// Ends the loading state and shows the hint text carried in obj.
			case 4103:
				threadStatus = ThreadStatus.FREE;
				progressBar.setVisibility(View.GONE);
				String hintMsg = (String) msg.obj;
				threadDetailList.onLoadComplete();
				showToastShort(hintMsg);
				break;
			default:
				break;
			}
		}
	};

	private ThreadDetailListView.OnLoadListener loadListener = new ThreadDetailListView.OnLoadListener() {
		private PageInfo pageinfo;

		/** 取得页码信息，成功时返回true */
		public boolean initPageInfo() {
			// Returns true only when a page is loaded and has page info. With no data it requests
			// the current page into loadHandler and returns false.
			boolean ready = false;
			if (detailListData == null) {
				setView(loadHandler, true);
				threadDetailList.onLoadComplete();
			} else {
				pageinfo = detailListData.getPageinfo();
				if (pageinfo != null) {
					ready = true;
				} else {
					showToastShort(R.string.page_error);
					threadDetailList.onLoadComplete();
				}
			}
			return ready;
		}

		@Override
		public void onLoadPageUp() {
			if (initPageInfo()) {
				// Compares the local page with "1". Otherwise the previous page replaces the list,
				// because detailListData is cleared after the request.
				if ("1".equals(page)) {
					showToastShort(R.string.already_page_1);
					threadDetailList.onLoadComplete();
				} else {
					page = "" + (Integer.parseInt(page) - 1);
					if (allFloor) {
						setView(loadHandler, true);
					} else {
						setView(loadHandler, false);
					}
					detailListData = null;
					threadDetailList.onHideOrShow(0, true);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onLoadPageDown() {
			if (initPageInfo()) {
				// Example: with page "4" and totalPage "4", there is no next page. With page "2"
				// of "4", page "3" is requested and appended to the list.
				if (page.equals(pageinfo.getTotalPage())) {
					showToastShort(R.string.no_next_page);
					threadDetailList.onLoadComplete();
				} else {
					page = "" + (Integer.parseInt(page) + 1);
					if (allFloor) {
						setView(loadHandler, true);
					} else {
						setView(loadHandler, false);
					}
					threadDetailList.onHideOrShow(0, true);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onLoadPageTo() {
			if (initPageInfo()) {
				// An empty totalPage again means a single page, so the jump dialog is not opened.
				if ("".equals(pageinfo.getTotalPage())) {
					showToastShort(R.string.current_only_1page);
					threadDetailList.onLoadComplete();
				} else {
					openPageJumpPop();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Handles clicks both from this view's own widgets and from the popups and dialogs it
		// creates, which also register this view as their listener.
		Intent intent = null;
		switch (v.getId()) {
		// 点击弹出对话框的外部时，消除对话框
		case R.id.dialog_layout:
			popDialog.dismiss();
			break;
		// 点击对话框的取消按钮
		case R.id.dialog_button_cancle:
			popDialog.dismiss();
			break;
		// 点击对话框的确定按钮
		case R.id.dialog_button_ok:
			popDialog.dismiss();
			intent = new Intent(mContext, LoginActivity.class);
			mActivity.startActivityForResult(intent, 202);
			onGoTransition();
			break;
		case R.id.click_to_refresh: // 载入失败时，单击该TextView重新载入本页数据
			btn_refresh.setVisibility(View.GONE);
			btn_refresh_text.setVisibility(View.GONE);
			// clickFlag 0 reloads only when nothing is shown yet. 1 leaves the screen, and for a
			// pushed thread it first opens MainActivity. Any other value goes to login.
			if (clickFlag == 0) {
				if (detailListData == null) {
					showLoadingView();
					setView();
				}
			} else if (clickFlag == 1) {
				if ("push".equals(action)) {
					intent = new Intent(mContext, MainActivity.class);
					mActivity.startActivity(intent);
					onBackTransition();
				}
				mActivity.finish();
			} else {
				goLogin(315);
			}
			break;
		case R.id.load_layout: // 载入数据
			if (detailListData == null) {
				showLoadingView();
				setView();
			}
			break;
		case R.id.login_hint: // 未登陆时，点击“未登录”字样
			goLogin(315);
			break;
		case R.id.pop_page: // 跳页框，点击对话框外的部分
			pageWin.dismiss();
			threadDetailList.onLoadComplete();
			break;
		case R.id.page_cancle: // 跳页的取消按键
			pageWin.dismiss();
			threadDetailList.onLoadComplete();
			break;
		// Example: entering "7" while on "3" of "10" clears the list, sets page to "7" and loads
		// into loadHandler, so page 7 replaces the list. "0", an empty entry, the current page and
		// anything above the total are rejected.
		case R.id.page_ok: // 跳页的确定按钮
			String num = pageNum.getText().toString().trim();
			pageWin.dismiss();
			if (detailListData.getPageinfo() != null) {
				String currentNum = detailListData.getPageinfo().getNowPage();
				String whole = detailListData.getPageinfo().getTotalPage();
				if (num.equals("0") || num.equals("")) {
					showToastShort(R.string.input_greater_than_0page);
					threadDetailList.onLoadComplete();
				} else if (num.equals(currentNum)) {
					showToastShort(R.string.already_current_page);
					threadDetailList.onLoadComplete();
				} else if (Integer.parseInt(num) > Integer.parseInt(whole)) {
					showToastShort(R.string.over_page);
					threadDetailList.onLoadComplete();
				} else {
					detailListData = null;
					page = num;
					threadDetailList.onHideOrShow(0, true);
					progressBar.setVisibility(ProgressBar.VISIBLE);
					if (allFloor) {
						setView(loadHandler, true);
					} else {
						setView(loadHandler, false);
					}
				}
			} else {
				showToastShort(R.string.page_error);
				threadDetailList.onLoadComplete();
			}
			break;
		case R.id.thread_detail_headerbar_layout:
		case R.id.thread_detail_headerbar_title_textView:
			// Tapping the header bar or the title scrolls back to the top of the list.
			threadDetailList.setSelection(0);
			break;
		case R.id.thread_detail_headerbar_back: // 左侧的返回按钮
			// DESTROY makes sendHandler ignore reply results that arrive after the screen is left.
			// For a pushed thread, MainActivity is started before finishing.
			threadStatus = ThreadStatus.DESTROY;
			hideInputMethod();
			if ("push".equals(action)) {
				intent = new Intent(mContext, MainActivity.class);
				mActivity.startActivity(intent);
				onBackTransition();
			}
			mActivity.finish();
			break;
		case R.id.thread_detail_headerbar_menu_more: // headerbar 右边的floor
														// datail..T的按钮
			hideInputMethod();
			// Menu items in the order mHeaderWindowListener expects for positions 0 to 4.
			final List<String> dataa = new ArrayList<String>();
			dataa.add("分享");
			dataa.add("收藏");
			dataa.add("跳页");
			dataa.add("路径");
			dataa.add("举报");
			PopupWindowUtil.showMenuListPopupWindow(mContext, v, dataa, mHeaderWindowListener);
			break;
		case R.id.thread_detail_headerbar_floor: // 顶部的 主楼/所有楼层
			// Refused while a reply is sending. Otherwise the view goes back to page 1, flips
			// allFloor and loads through handler, and the icon is selected while only the author's
			// floors are shown.
			if (threadStatus == ThreadStatus.BUSY) {
				showToastShort(R.string.replying_and_wait);
			} else {
				if (detailListData == null) {
					showToastShort(R.string.get_data_before);
				} else {
					page = "1";
					allFloor = !allFloor;
					if (allFloor) {
						mFloorIv.setSelected(false);
						setView(handler, true);
					} else {
						mFloorIv.setSelected(true);
						setView(handler, false);
					}
					progressBar.setVisibility(ProgressBar.VISIBLE);
				}

			}
			break;
		case R.id.thread_detail_footerbar_layout:
		case R.id.thread_detail_footer_bar_input_layout:
		case R.id.thread_detail_footerbar_reply_input_text:
			mMoreActionLayout.setVisibility(View.GONE);
			toReplyMode();
			break;
		case R.id.thread_detail_footerbar_reply: // 底部栏的回复按钮
			// CheckInPutMessage shows a toast for empty input. The text is checked again inside
			// RqSendData before it is posted.
			String message = CheckInPutMessage();
			if (message != null && !"".equals(message)) {
				hideInputMethod();
				// The more-actions panel is shown again when the picture map holds more than one
				// entry.
				if (mAddMultiPicView.getPicsHashMap().size() > 1) {
					mMoreActionLayout.setVisibility(View.VISIBLE);
				}

				if ("".equals(SharedPreUtil.getToken(mContext))) {
					goLogin(315); // 没有登录就跳到登录界面
				} else {

					RqSendData();
				}
			}
			break;
		case R.id.thread_detail_footerbar_more_action: // 底部More按钮
			// Toggles between the more-actions panel and the keyboard: opening one closes the
			// other.
			if (mMoreActionLayout.getVisibility() == View.VISIBLE) {
				mMoreActionLayout.setVisibility(View.GONE);
				InputMethodUtil.openInputMethod(mActivity, mReplyContentEt);
			} else {
				InputMethodUtil.hideInputMethod(mContext, v);
				mMoreActionLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.thread_detail_footerbar_reply_voice:
			speeker.openSpeekerDialog(mParentView);
			hideInputMethod();
			break;

		case R.id.thread_detail_footer_more_location_tv:
			// Request 600. onViewResult reads the "adress" and "delete" extras from the result.
			intent = new Intent(mContext, LocationActivity.class);
			mActivity.startActivityForResult(intent, 600);
			onGoTransition();
			break;
		// Jump entry in the in-thread popup. The popup is dismissed before the page data is
		// checked.
		case R.id.thread_page_to: // 跳页
			threadIWin.dismiss();
			if (detailListData == null || "".equals(detailListData.toString())) {
				showToastShort(R.string.get_data_before);
			} else {
				if ("".equals(detailListData.getPageinfo().getTotalPage())) {
					showToastShort(R.string.current_only_1page);
					threadDetailList.onLoadComplete();
				} else {
					openPageJumpPop();
				}
			}
			break;
		case R.id.thread_track: // 路径
			if (detailListData != null) {
				List<String> navigations = detailListData.getNavigation();// 路径
				openThradTrack(navigations);
			}
			break;
		// Tapping the path list dismisses both the path popup and the in-thread popup, if either
		// is showing.
		case R.id.thread_track_contain:
			if (threadTrack != null && threadTrack.isShowing()) {
				threadTrack.dismiss();
			}
			if (threadIWin != null && threadIWin.isShowing()) {
				threadIWin.dismiss();
			}
			break;
		case R.id.title_image:
			// The in-thread popup opens only once at least one floor has loaded.
			if (detailListData == null || detailListData.getForummsginfo() == null || detailListData.getForummsginfo().size() < 1) {
				break;
			} else {
				openThreadWin();
			}
			break;
		}
	}

	/**
	 * 进入回复模式
	 */
	private void toReplyMode() {
		// Enables the field and gives it focus before asking for the keyboard, so the keyboard has
		// a field to attach to.
		mReplyContentEt.setEnabled(true);
		mReplyContentEt.setFocusable(true);
		mReplyContentEt.requestFocus();

		mMoreActionLayout.setVisibility(View.GONE);
		InputMethodUtil.openInputMethod(mContext, mReplyContentEt);
	}

	/**
	 * Takes the activity's result callbacks. 202 reloads after login from the dialog, 315 hides
	 * the login hint and reloads, 318 redraws the adapter, and 600 updates the address.
	 */
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 202) {
			setView();
		} else if (resultCode == Activity.RESULT_OK && requestCode == 315) {
			login_hint.setVisibility(View.GONE);
			setView();
		} else if (resultCode == Activity.RESULT_OK && requestCode == 318) {
			adapter.notifyDataSetChanged();
		} else if (resultCode == Activity.RESULT_OK && requestCode == 600) {
			String adress = data.getStringExtra("adress");
			deleteLoc = data.getBooleanExtra("delete", false);

			// deleteLoc true clears the address. Otherwise a non-empty address replaces the shown
			// one, and an empty one leaves the field unchanged.
			if (deleteLoc) {
				showAddress("");
			} else {
				if (!"".equals(adress)) {
					showAddress(adress);
				}
			}
		}

		// Runs for every request code and result, so the picture picker must ignore results that
		// are not its own.
		mAddMultiPicView.onViewResult(requestCode, resultCode, data); // 图片添加
	}

	/** 回复后跳转至最后一页 */
	private void showLastItemView() {
		// fromReply lets handler scroll to the end once the last page arrives. Clearing adapter
		// makes that result build a new adapter instead of calling notifyList.
		fromReply = true;
		if (detailListData != null) {
			PageInfo pageInfo = detailListData.getPageinfo();
			page = pageInfo.getTotalPage();
			setView();
			adapter = null;
			System.gc();
		}

	}

	@Override
	public void onSizeChange(String size) {
		// 改变字体大小时调用此方法
		if (threadDetailList != null) {
			// Walks only the rows currently attached to the list, so rows drawn later get their
			// size from elsewhere.
			int childCount = threadDetailList.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = threadDetailList.getChildAt(i);
				if (v instanceof ViewGroup) {
					getTxView((ViewGroup) v, size);
				} else if (v instanceof TextView) {
					setTxSize((TextView) v, size);
				}
			}
			// Once the list has scrolled past its first rows, the header is also looked up. A null
			// result fails both instanceof checks, so nothing happens in that case.
			if (threadDetailList.getFirstVisiblePosition() > 1) {
				View v = threadDetailList.findViewById(R.id.list_header);
				if (v instanceof ViewGroup) {
					getTxView((ViewGroup) v, size);
				} else if (v instanceof TextView) {
					setTxSize((TextView) v, size);
				}
			}
		}
	}
	
	/**
	 * Depth-first walk over the view tree. TextView subclasses such as EditText and Button count
	 * as TextView and are resized too.
	 */
	private void getTxView(ViewGroup vg, String size) {
		int chilCount = vg.getChildCount();
		for (int i = 0; i < chilCount; i++) {
			View v = vg.getChildAt(i);
			if (v instanceof ViewGroup) {
				getTxView((ViewGroup) v, size);
			} else if (v instanceof TextView) {
				setTxSize((TextView) v, size);
			}
		}
	}

	private void setTxSize(final TextView tv, final String size) {
		// Posted to handler so the size changes run on its thread after the tree walk finishes.
		// Because the Runnable has no arg1, handler's stale-request check does not apply to it.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The tag selects the dimension group: "title", "content" or any other. The size
				// "h" or "l" selects the variant, and any other size uses the m one. Example: tag
				// "content" with "l" uses content_l_ts.
				if ("title".equals(tv.getTag())) { // 标题
					if ("h".equals(size)) {
						// getDimension already returns pixels, so COMPLEX_UNIT_PX applies them
						// without scaling them a second time.
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.title_h_ts));
					} else if ("l".equals(size)) {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.title_l_ts));
					} else {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.title_m_ts));
					}
				} else if ("content".equals(tv.getTag())) { // 内容
					if ("h".equals(size)) {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.content_h_ts));
					} else if ("l".equals(size)) {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.content_l_ts));
					} else {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.content_m_ts));
					}
				} else {
					if ("h".equals(size)) {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.h_ts));
					} else if ("l".equals(size)) {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.l_ts));
					} else {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.m_ts));
					}
				}

			}
		});
	}

	/** 打开分享页面 */
	private void sharedThread() {
		// Shares titleName and the URL of the first floor, so at least one floor must have loaded.
		Intent intent = new Intent(mContext, WXEntryActivity.class);
		intent.putExtra("shareTitle", titleName);
		intent.putExtra("shareUrl", detailListData.getForummsginfo().get(0).getUrls());
		mActivity.startActivity(intent);
	}

	/** 未登陆弹对话框 */
	private void openLoginDialog(String str) {
		// Builds the dialog only when none is showing. Its outside area, cancel button and OK
		// button all go through onClick.
		if ((popDialog == null) || (!popDialog.isShowing())) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.btn2_dialog_layout, null);
			LinearLayout dialogTip = (LinearLayout) view.findViewById(R.id.dialog_layout);
			dialogTip.setOnClickListener(this);
			TextView ok = (TextView) view.findViewById(R.id.dialog_button_ok);
			ok.setText(R.string.ok);
			TextView quit = (TextView) view.findViewById(R.id.dialog_button_cancle);
			quit.setText(R.string.cancle);
			TextView describe = (TextView) view.findViewById(R.id.dialog_content);
			TextView title = (TextView) view.findViewById(R.id.dialog_title);
			title.setText(R.string.hint_dialog_title);
			describe.setText(str);
			// A full-screen, focusable popup. The empty BitmapDrawable background lets PopupWindow
			// handle outside touches and the back key on older platform versions.
			popDialog = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
			popDialog.setBackgroundDrawable(new BitmapDrawable());
			popDialog.showAtLocation((View) mActivity.findViewById(R.id.thread_detail_list), Gravity.CENTER_HORIZONTAL, 0, 0);
			popDialog.update();
			ok.setOnClickListener(this);
			quit.setOnClickListener(this);
		}

	}

	/** 打开跳页框 */
	private void openPageJumpPop() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_page_jump, null);
		LinearLayout popPage = (LinearLayout) view.findViewById(R.id.pop_page);
		pageNum = (EditText) popPage.findViewById(R.id.page_num);
		TextView showPageNum = (TextView) popPage.findViewById(R.id.show_page_num);
		TextView pageCancle = (TextView) popPage.findViewById(R.id.page_cancle);
		TextView pageOk = (TextView) popPage.findViewById(R.id.page_ok);
		if (detailListData.getPageinfo() != null) {
			String currentNum = detailListData.getPageinfo().getNowPage();
			String whole = detailListData.getPageinfo().getTotalPage();

			// Both page values are parsed as numbers, so this dialog expects numeric nowPage and
			// totalPage. Example display: "3/10页".
			int w = Integer.parseInt(whole);
			int c = Integer.parseInt(currentNum);
			showPageNum.setText(c + "/" + w + "页");
		} else {
			showToastShort(R.string.page_error);
		}
		// Focusable, so the page number field can receive keyboard input. Taps outside the card
		// hit pop_page and close the dialog.
		pageWin = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		pageWin.setBackgroundDrawable(new BitmapDrawable());
		pageWin.showAtLocation((View) mActivity.findViewById(R.id.thread_detail_headerbar_layout), Gravity.LEFT | Gravity.TOP, 0, 0);
		pageWin.setAnimationStyle(R.style.PoppupAlphaAnimation);
		pageWin.update();
		popPage.setOnClickListener(this);
		pageCancle.setOnClickListener(this);
		pageOk.setOnClickListener(this);
	}

	/** 保存收藏 */
	public void saveFavorite() {
		if (detailListData == null || detailListData.getForummsginfo() == null || detailListData.getForummsginfo().size() < 1) {
			showToastShort(R.string.get_data_before);
		} else {
			// Uses the shared PostFavoriteService instance, initialized with this context, and
			// sends its results to saveHandler.
			PostFavoriteService postFavoriteService = PostFavoriteService.getInstance();
			postFavoriteService.initService(mContext);
			postFavoriteService.postFavoriteThread(saveHandler, tid);
		}
	}

	/**
	 * Teardown: cancels the running load, releases the image loader and adapter, and removes the
	 * theme listener registered in initView.
	 */
	public void myGc() {
		if (serviceInstance != null) {
			serviceInstance.setCancle(true);
		}
		serviceInstance = null;
		BasicAsyncImgLoader.myGc();
		if (adapter != null) {
			adapter.myGc();
		}
		adapter = null;
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 2, a row near the top of the list, triggers the list's page-up action.
		if (position == 2) {
			threadDetailList.onLoadPageUp();
		}
	}

	/**
	 * 帖子主界面点击监听事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the list still scroll and handle clicks after this check. Example:
		// with the keyboard open, the first touch only hides it and sets hide; the next touch
		// resets the hint and the chosen floor.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (hide) {
				mReplyContentEt.setHint("快速回复");
				replyThreadBean = null;
				hide = false;
			}
			if (mMoreActionLayout.getVisibility() == View.VISIBLE) {
				mMoreActionLayout.setVisibility(View.GONE);
			}
			if (InputMethodUtil.isActive(mActivity)) {
				InputMethodUtil.hideInputMethod(mContext, mParentView);
				hide = true;
			} else {
				mReplyContentEt.setHint("快速回复");
				replyThreadBean = null;
			}
		}
		return false;
	}

	/** 设置页面信息，包括设置顶上的页码， 设置底部页码信息 */
	public void setPageNumber(boolean showToast) {
		// Expects detailListData to be non-null. Every caller runs this right after storing a
		// page.
		if (detailListData.getPageinfo() != null) {
			String currentNum = detailListData.getPageinfo().getNowPage();
			if (showToast) {
				showToastShort("第 " + currentNum + " 页");
			}
			threadDetailList.setPageNumber(currentNum, detailListData.getPageinfo().getTotalPage());
		} else {
			showToastShort(R.string.page_error);
		}
	}

	private void showPageTip() {
		if (detailListData != null) {
			// The page tip shows on every page except page 1.
			if ("1".equals(detailListData.getPageinfo().getNowPage())) {
				pageTip.setVisibility(View.GONE);
			} else {
				pageTip.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 打开帖子内的弹出窗口（字号、跳页、路径） */
	private void openThreadWin() {
		// Builds the in-thread popup each time and marks the font size stored in preferences as
		// the current one.
		View view = mInFlater.inflate(R.layout.thread_inside_pop_window, null);
		smallT = (LinearLayout) view.findViewById(R.id.text_size_small);
		midT = (LinearLayout) view.findViewById(R.id.text_size_mid);
		bigT = (LinearLayout) view.findViewById(R.id.text_size_big);
		view.findViewById(R.id.thread_page_to).setOnClickListener(this);
		view.findViewById(R.id.thread_track).setOnClickListener(this);

		String tx_size = SharedPreUtil.getDetailTxContentSize(mContext);
		setViewPress(tx_size);
		smallT.setOnClickListener(this);
		midT.setOnClickListener(this);
		bigT.setOnClickListener(this);
		threadIWin = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		threadIWin.setBackgroundDrawable(new BitmapDrawable());
		threadIWin.showAtLocation((View) mActivity.findViewById(R.id.titlebar), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		threadIWin.update();

	}

	private void setViewPress(String tx_size) {
		Resources resource = mContext.getResources();
		// "" or "m" selects the middle size, "l" the small one and "h" the big one. The selected
		// item gets the highlight color and stops being clickable. Any other value leaves all
		// three items as they are.
		if (!"".equals(tx_size) && !"m".equals(tx_size)) {
			if ("l".equals(tx_size)) {
				midT.setBackgroundResource(R.drawable.plate_popwin_item_selector);
				smallT.setBackgroundColor(resource.getColor(R.color.plate_popwin_select_on));
				bigT.setBackgroundResource(R.drawable.plate_popwin_item_selector);

				midT.setClickable(true);
				smallT.setClickable(false);
				bigT.setClickable(true);
			} else if ("h".equals(tx_size)) {
				midT.setBackgroundResource(R.drawable.plate_popwin_item_selector);
				smallT.setBackgroundResource(R.drawable.plate_popwin_item_selector);
				bigT.setBackgroundColor(resource.getColor(R.color.plate_popwin_select_on));

				midT.setClickable(true);
				smallT.setClickable(true);
				bigT.setClickable(false);
			}
		} else {
			midT.setBackgroundColor(resource.getColor(R.color.plate_popwin_select_on));
			smallT.setBackgroundResource(R.drawable.plate_popwin_item_selector);
			bigT.setBackgroundResource(R.drawable.plate_popwin_item_selector);

			midT.setClickable(false);
			smallT.setClickable(true);
			bigT.setClickable(true);
		}
	}

	// 路径
	private PopupWindow threadTrack;

	/**
	 * Adds one single-line label per navigation entry and shows the popup below the header bar at
	 * the thread_track_margin_top offset.
	 */
	private void openThradTrack(List<String> navigations) {
		View view = mInFlater.inflate(R.layout.thread_track_list, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.thread_track_contain);
		layout.setOnClickListener(this);
		for (int i = 0; i < navigations.size(); i++) {
			TextView text = makeTextView();
			text.setText(navigations.get(i));
			layout.addView(text);
		}
		threadTrack = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		threadTrack.setBackgroundDrawable(new BitmapDrawable());
		threadTrack.showAtLocation((View) mActivity.findViewById(R.id.thread_detail_headerbar_layout), Gravity.RIGHT | Gravity.TOP, 0, (int) mContext.getResources().getDimension(R.dimen.thread_track_margin_top));
		threadTrack.update();
	}

	private TextView makeTextView() {
		TextView textView = new TextView(mContext);
		textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER);
		// setPadding takes pixels, while setTextSize(float) takes scaled pixels, so the text
		// scales with the user's font setting but the padding does not.
		textView.setPadding(8, 8, 8, 8);
		textView.setTextSize(14);
		textView.setLines(1);
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundResource(R.drawable.thread_path_bg);
		return textView;
	}

	@Override
	public void onAdItemClick(String tid, String title) {
		// clearHistroy resets page to "1", so the ad's thread opens on its first page. The empty
		// action means back does not start MainActivity.
		clearHistroy();
		titleText.setText(title);
		setView(tid, page, "", "推送帖", title);
		detailListData = null;
	}

	/** 返回当前的帖子回复状态 */
	public ThreadStatus getThreadStatus() {
		return threadStatus;
	}

	// 回复消息处理...................................................................................................
	private TextWatcher mTextWather = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any text enables the send button and restores full opacity. An empty field disables
			// it and dims it to 0.5 on Honeycomb and later.
			String str = s.toString();

			if (str == null || str.length() == 0) {
				mSendReplyBtnTv.setEnabled(false);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mSendReplyBtnTv.setAlpha(0.5f);
				}
			} else {
				mSendReplyBtnTv.setEnabled(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mSendReplyBtnTv.setAlpha(1.0f);
				}
			}
		}
	};

	/** 列表开始滑动时隐藏输入法和更多操作栏 */
	private AbsListView.OnScrollListener mScrollLisntener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				InputMethodUtil.hideInputMethod(mContext, mParentView);
				mMoreActionLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/** 点击某一楼层的回复 */
	private ReplyThreadListener replyThreadListener = new ReplyThreadListener() {

		// Called by the adapter when a floor's reply is tapped. While a send is running the
		// request is refused; otherwise the floor is stored and the keyboard opens.
		@Override
		public void reply(ThreadDetailBean threadBean, String replyHint) {
			if (threadStatus == ThreadStatus.BUSY) {
				showToastShort(R.string.replying_and_wait);
			} else {
				mReplyContentEt.setHint(replyHint);
				mMoreActionLayout.setVisibility(View.GONE);
				replyThreadBean = threadBean;
				toReplyMode();
			}
		}
	};

	protected Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 shows the sending overlay and 3 only hides it. Every other handled case
			// also resets threadStatus and isSending. Case 4 reloads the last page so the new
			// reply can be seen.
			if (threadStatus == ThreadStatus.DESTROY) { // 线程被摧毁时的发送处理失效
				return;
			}

			switch (msg.what) {
			case 4:
				threadStatus = ThreadStatus.FREE; // 帖子回复状态置为空闲
				mReplyingView.setVisibility(View.GONE);
				isSending = false;
				showToastShort(R.string.send_success);
				showLastItemView();
				hideInputMethod();

				// 清除已经添加的图片
				mAddMultiPicView.remove(); // 清空列表

				mReplyContentEt.setText("");
				mReplyContentEt.setHint("快速回复");
				break;
			case 5:
				threadStatus = ThreadStatus.FREE; // 帖子回复状态置为空闲
				mReplyingView.setVisibility(View.GONE);
				isSending = false;
				String fmsg = (String) msg.obj;
				if (fmsg == null || "".equals(fmsg)) {
					showToastShort(R.string.send_fail);
				} else {
					showToastShort(fmsg);
				}
				break;
			case 2:
				threadStatus = ThreadStatus.FREE; // 帖子回复状态置为空闲
				mReplyingView.setVisibility(View.GONE);
				isSending = false;
				showToastShort(R.string.send_fail);
				break;
			case 6:
				threadStatus = ThreadStatus.FREE; // 帖子回复状态置为空闲
				mReplyingView.setVisibility(View.GONE);
				isSending = false;
				showToastShort(R.string.no_net_and_check);
				break;
			case 7:
				threadStatus = ThreadStatus.FREE; // 帖子回复状态置为空闲
				mReplyingView.setVisibility(View.GONE);
				isSending = false;
				showToastShort(R.string.send_fail);
				break;
			case 9:
				threadStatus = ThreadStatus.FREE; // 帖子回复状态置为空闲
				mReplyingView.setVisibility(View.GONE);
				isSending = false;
				String message = (String) msg.obj;
				if (message != null && !"".equals(message)) {
					showToastShort(message);
				}
				break;
			case 1:
				mReplyingView.setVisibility(View.VISIBLE);
				break;
			case 3:
				mReplyingView.setVisibility(View.GONE);
				break;
			case 16:
				threadStatus = ThreadStatus.FREE; // 帖子回复状态置为空闲
				mReplyingView.setVisibility(View.GONE);
				isSending = false;
				showToastShort(R.string.login_tip);
				goLogin(315);
				break;
			}
		}
	};

	/**
	 * 发送消息时的处理
	 */
	private void RqSendData() {
		// Marks the thread BUSY before anything else. A second send while isSending is set only
		// shows the sending overlay again.
		threadStatus = ThreadStatus.BUSY; // 帖子回复状态设置为忙碌
		ReplyCommentService rqserviceInstance = ReplyCommentService.getInstance();
		rqserviceInstance.initService(mContext);

		if (isSending) {
			sendHandler.sendEmptyMessage(1); // 提示正在发送消息
		} else {
			String message = CheckInPutMessage();
			if (message != null && !"".equals(message)) {
				isSending = true;
				threadStatus = ThreadStatus.BUSY; // 帖子回复状态设置为忙碌

				String address = mLocationTv.getText().toString();

				// The placeholder "插入位置", an empty field and the literal "null" are all sent as a
				// null address.
				if ("插入位置".equals(address) || "".equals(address) || "null".equals(address)) {
					address = null;
				}
				rqserviceInstance.postMsg(sendHandler, replyThreadBean, tid, message, mAddMultiPicView, mAddMultiPicView.getPicsHashMap(), address);
			}
		}
	}

	/**
	 * 检查回复的输入框中是否有信息
	 * 
	 * @return String 信息数据
	 */
	private String CheckInPutMessage() {
		// Returns the text even when it is empty. Callers decide for themselves whether to send,
		// and this method only adds the toast.
		String message = mReplyContentEt.getText().toString();

		if (message == null || "".equals(message)) {
			showToastShort(R.string.message_hint);
		}

		return message;
	}

	private void showAddress(CharSequence adress) {
		// A null or empty address clears the field and shows the input hint. The underline flag is
		// applied in both branches.
		if (adress == null || "".equals(adress)) {
			mLocationTv.setText("");
			mLocationTv.setHint(R.string.please_input_location); // 提示
		} else {
			mLocationTv.setText(adress); // 用户输入地址
		}

		mLocationTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
}
