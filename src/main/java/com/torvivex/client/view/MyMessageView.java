/*
 * Builds a "my messages" screen with two collapsible sections, post messages and system messages,
 * inside a pull-down-to-refresh container. setView starts two service requests, and their results
 * arrive on two Handlers. Each finished request calls showView, which counts completions in
 * dataStatus. Only after both have finished does it reveal the sections, end the refresh animation
 * and redraw whichever lists are expanded. Failures go through openRefreshBtn, which shows a
 * tap-to-reload prompt when nothing has loaded yet and a toast otherwise; rows are inflated per
 * bean, avatars load through the shared async loader, and row taps open notice, thread or user
 * screens.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity3824.NoticeActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.ThreadDetailActivity;
import com.torvivex.client.activity3824.UserInfoActivity;
import com.torvivex.client.bean.MyThreadMsgBean;
import com.torvivex.client.bean.MyThreadsMsgBean;
import com.torvivex.client.bean.SystemMsgBean;
import com.torvivex.client.bean.SystemMsgsBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.pulltorefresh.PullDownElasticImp;
import com.torvivex.client.pulltorefresh.PullDownScrollView;
import com.torvivex.client.service.MyMessageService;
import com.torvivex.client.util.DiskCacheManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的消息
 * 
 */
public class MyMessageView extends BaseView implements PullDownScrollView.RefreshListener {
	/** 我的消息服务对象 */
	private MyMessageService serviceInstance = null;
	/** 头像淡入显示 */
	private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
	/** 异步加载图像 */
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	/** 整体容器的view */
	View mParentView = null;
	/** 帖子消息 */
	private LinearLayout mPostMessageLL = null;
	/** 系统消息 */
	private LinearLayout mSystemMessageLL = null;
	/** 帖子消息新标志 */
	ImageView mPostMsgMarkIv = null;
	/** 系统消息的有新标志 */
	ImageView mSystemMsgMarkIv = null;
	/** 帖子消息标记 */
	ImageView mPostMsgExpIv = null;
	/** 系统消息标记 */
	ImageView mSystemMsgExpIv = null;
	/** 帖子消息抬头 */
	TextView mPostMsgTitleTv = null;
	/** 系统消息抬头 */
	TextView mSystemMsgTitielTv = null;

	/** 帖子消息列表 */
	private LinearLayout mPostMsgListLv = null;
	/** 系统消息列表 */
	private LinearLayout mSystemMsgListLv = null;

	/** 帖子消息 */
	private MyThreadsMsgBean myThreadsMsgBean = null;
	/** 系统消息解析类 */
	private SystemMsgsBean systemMsgsBean = null;
	/** 下拉刷新 */
	private PullDownScrollView pullDownScrollView = null;
	/** 已结束的请求数 */
	private int dataStatus = 0;
	/** 请求 我的消息 参数page */
	private String mp_page = "1";
	/** 请求 系统消息 参数page */
	private String ms_page = "1";
	/** 刷新标志 */
	private boolean refresh = false;
	/** Inflate for view */
	private LayoutInflater inflater;

	/** load refresh btn */
	private TextView btn_refresh;
	/** load refresh text btn */
	private TextView btn_refresh_text;

	/**
	 * 帖子消息请求结果处理
	 * 
	 */
	private Handler msgHandler = new Handler() {
		// Codes arrive from the service the handler is passed to. Code 1 only shows the progress
		// bar, code 4 carries a MyThreadsMsgBean, and 2, 5, 6, 7, 8 and 16 end the request with a
		// message. Every code except 1 calls showView, so each finished request counts toward
		// dataStatus.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// While refresh is true the progress bar stays hidden; the pull-down view is ended
				// through finishRefresh once both requests are done.
				if (!refresh) {
					load_pb.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				// showView must run before openRefreshBtn: it increments dataStatus, and
				// openRefreshBtn does nothing until the count reaches 2. So when the first request
				// to finish fails, its message is never shown, and only the second finisher's
				// message can appear.
				showView();
				openRefreshBtn(R.string.not_reply_message_error);
				break;
			case 5:
				showView();
				openRefreshBtn(R.string.no_net_and_check);
				break;
			case 6:
				showView();
				// Code 6 carries the error text itself in msg.obj rather than a string resource
				// id, so the String overload of openRefreshBtn is used.
				String error = (String) msg.obj;
				openRefreshBtn(error);
				break;
			case 4:
				load_pb.setVisibility(View.GONE);
				myThreadsMsgBean = (MyThreadsMsgBean) msg.obj;
				// The page is stored from the response, but setView resets mp_page to "1" before
				// each request, so every request this class sends asks for page 1.
				mp_page = myThreadsMsgBean.getNowPage();
				showView();
				break;
			case 7:
				showView();
				openRefreshBtn(R.string.not_reply_message_error);
				break;
			case 8:
				showView();
				openRefreshBtn(R.string.not_reply_message_yet);
				break;
			case 16:
				showView();
				openRefreshBtn(R.string.login_tip);
				break;
			}
		}
	};

	/**
	 * 系统消息请求结果处理
	 * 
	 */
	private Handler noticeHandler = new Handler() {
		// Mirrors msgHandler for the system-message request, with its own resource texts; both
		// handlers increment the same dataStatus counter through the synchronized showView.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!refresh) {
					load_pb.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				showView();
				openRefreshBtn(R.string.not_system_message_error);
				break;
			case 5:
				showView();
				openRefreshBtn(R.string.no_net_and_check);
				break;
			case 6:
				showView();
				String error = (String) msg.obj;
				openRefreshBtn(error);
				break;
			case 4:
				load_pb.setVisibility(View.GONE);
				// Stored before showView so that, when the count reaches 2, the new bean is what
				// gets drawn if the system list is expanded.
				systemMsgsBean = (SystemMsgsBean) msg.obj;
				ms_page = systemMsgsBean.getNowPage();
				showView();
				break;
			case 7:
				showView();
				openRefreshBtn(R.string.not_system_message_error);
				break;
			case 8:
				showView();
				openRefreshBtn(R.string.not_system_message_yet);
				break;
			case 16:
				showView();
				openRefreshBtn(R.string.login_tip);
				break;
			}
		}
	};

	/**
	 * Description:用于初始作爲一個view,初始与其用于整個容器，不获取数据
	 * 
	 * @param con
	 * @param view
	 *            ：整體容器的view,在這裏需要放入一個整體的弟view
	 */
	public MyMessageView(Context con, View view) {
		super.initView(con);
		inflater = LayoutInflater.from(mContext);
		mParentView = view;
		pullDownScrollView = (PullDownScrollView) mParentView
				.findViewById(R.id.my_message_pulltorefresh_view);// 下拉刷新
		// 设置，监听器
		pullDownScrollView.setRefreshListener(this);
		// 设置下拉弹性效果
		pullDownScrollView.setPullDownElastic(new PullDownElasticImp(con));

		// 帖子消息
		mPostMessageLL = (LinearLayout) mParentView
				.findViewById(R.id.mymessage_post_message_layout);
		// Both section headers and the reload button share this class's onClick, which dispatches
		// on the view id.
		mPostMessageLL.setOnClickListener(this);
		// 系统消息
		mSystemMessageLL = (LinearLayout) mParentView
				.findViewById(R.id.mymessage_system_message_layout);
		mSystemMessageLL.setOnClickListener(this);
		// 帖子消息有新信息
		this.mPostMsgMarkIv = (ImageView) mParentView
				.findViewById(R.id.post_message_has_msg_imageview);
		this.mPostMsgMarkIv.setVisibility(View.GONE);
		// 系统消息有新信息
		this.mSystemMsgMarkIv = (ImageView) mParentView
				.findViewById(R.id.system_message_has_msg_imageView);
		this.mSystemMsgMarkIv.setVisibility(View.GONE);
		// 帖子消息开关标记
		this.mPostMsgExpIv = (ImageView) mParentView
				.findViewById(R.id.post_message_exp_imageview);
		// 系统消息开关标记
		this.mSystemMsgExpIv = (ImageView) mParentView
				.findViewById(R.id.system_message_exp_imageView);
		// 帖子消息列表
		mPostMsgListLv = (LinearLayout) mParentView
				.findViewById(R.id.mymessage_post_message_listView);
		// 系统消息列表
		mSystemMsgListLv = (LinearLayout) mParentView
				.findViewById(R.id.mymessage_system_message_listView);

		// 帖子消息抬头
		mPostMsgTitleTv = (TextView) mParentView
				.findViewById(R.id.post_message_title_textview);
		// 系统消息抬头
		mSystemMsgTitielTv = (TextView) mParentView
				.findViewById(R.id.system_message_title_textView);
		load_pb = (ProgressBar) mParentView.findViewById(R.id.load_pb);
		btn_refresh = (TextView) mParentView
				.findViewById(R.id.click_to_refresh);
		btn_refresh_text = (TextView) mParentView
				.findViewById(R.id.click_to_refresh_text);

		// Only the reload button gets a listener; the text shown under it is not clickable.
		btn_refresh.setOnClickListener(this);
	}

	/**
	 * 监听器
	 */
	@Override
	public void onClick(View v) {
		// Every tap is ignored while a pull-down refresh runs, so sections cannot be toggled and
		// no reload can start until showView clears refresh.
		if (!refresh) {
			switch (v.getId()) {
			case R.id.click_to_refresh:
				// Hides the prompt, then reloads both sections from page 1; since refresh is false
				// here, code 1 shows the progress bar.
				closeRefreshBtn();
				setView();
				break;
			case R.id.mymessage_post_message_layout:// 帖子消息
				if (mPostMsgListLv.getVisibility() == View.VISIBLE) {
					this.mPostMsgListLv.setVisibility(View.GONE);
					this.mPostMsgExpIv
							.setImageResource(R.drawable.common_ic_doc_down);
				} else {
					this.mPostMsgListLv.setVisibility(View.VISIBLE);
					this.mPostMsgExpIv
							.setImageResource(R.drawable.common_ic_doc_up);
					// Expanding rebuilds the rows from the current bean, while collapsing only
					// hides them; showView later rebuilds only sections that are expanded.
					showMPListView();
				}
				break;
			case R.id.mymessage_system_message_layout:// 系统消息
				if (mSystemMsgListLv.getVisibility() == View.VISIBLE) {
					this.mSystemMsgListLv.setVisibility(View.GONE);
					this.mSystemMsgExpIv
							.setImageResource(R.drawable.common_ic_doc_down);
				} else {
					this.mSystemMsgListLv.setVisibility(View.VISIBLE);
					this.mSystemMsgExpIv
							.setImageResource(R.drawable.common_ic_doc_up);
					showMSListView();
				}
				break;
			}
		}
	}

	/**
	 * close refresh btn
	 */
	private void closeRefreshBtn() {
		btn_refresh.setVisibility(View.GONE);
		btn_refresh_text.setVisibility(View.GONE);
	}

	/**
	 * open refresh btn
	 * 
	 * @param msg
	 *            the text information
	 * */
	private void openRefreshBtn(String msg) {
		// Acts only once both requests have finished. If neither bean was ever loaded the full
		// reload prompt appears; otherwise the old data stays and the error is a toast. setView
		// never clears the beans, so after one success every later failure shows as a toast.
		if (dataStatus >= 2) {
			if (myThreadsMsgBean == null && systemMsgsBean == null) {
				btn_refresh.setVisibility(View.VISIBLE);
				btn_refresh_text.setVisibility(View.VISIBLE);
				// Null or empty text clears the label instead of leaving an earlier message in
				// place.
				if (msg != null && !"".equals(msg)) {
					btn_refresh_text.setText(msg);
				} else {
					btn_refresh_text.setText("");
				}
			} else {
				showToastShort(msg);
			}
			load_pb.setVisibility(View.GONE);
		}
	}

	/**
	 * open refresh btn
	 * 
	 * @param id
	 *            is R.string.xxx
	 * @see MyMessageView#openRefreshBtn(String)
	 * */
	private void openRefreshBtn(int id) {
		// Same rule as the String overload, with the text given as a string resource id.
		if (dataStatus >= 2) {
			if (myThreadsMsgBean == null && systemMsgsBean == null) {
				btn_refresh.setVisibility(View.VISIBLE);
				btn_refresh_text.setVisibility(View.VISIBLE);
				btn_refresh_text.setText(id);
			} else {
				showToastShort(id);
			}
			load_pb.setVisibility(View.GONE);
		}
	}

	/** 整个界面的加载 */
	public void setView() {
		// Resetting the counter to 0 makes showView wait for exactly these two responses; the
		// beans are kept, so old data stays on screen while reloading.
		dataStatus = 0;
		mp_page = "1";
		ms_page = "1";
		// The two requests are started back to back and their handlers may run in either order.
		setMsgView();
		setNoticeView();
	}

	/**
	 * 两个请求都结束后把基本View显示到页面
	 */
	private synchronized void showView() {

		// Example: the post request fails first, dataStatus becomes 1 and nothing is shown; the
		// notice request then succeeds, dataStatus becomes 2, and the sections appear with only
		// system data.
		dataStatus++;
		if (dataStatus >= 2) {
			if (refresh) {
				refresh = false;
				// Clearing refresh lets onClick accept taps again; the refresh header is closed
				// with the current time as its label text.
				pullDownScrollView.finishRefresh(new Date().toLocaleString());
			}
			// If both requests failed and nothing was loaded earlier, the sections are left
			// unchanged and openRefreshBtn shows the reload prompt instead.
			if (myThreadsMsgBean != null || systemMsgsBean != null) {
				pullDownScrollView.setVisibility(View.VISIBLE);
				mPostMessageLL.setVisibility(View.VISIBLE);
				mSystemMessageLL.setVisibility(View.VISIBLE);
				if (mPostMsgListLv.getVisibility() == View.VISIBLE) showMPListView();
				if (mSystemMsgListLv.getVisibility() == View.VISIBLE) showMSListView();
			}
			load_pb.setVisibility(View.GONE);
		}
	}

	/** 加载帖子消息 */
	private void setMsgView() {
		// One service instance is created lazily and shared by both loaders.
		if (serviceInstance == null) {
			serviceInstance = new MyMessageService(mContext);
		}
		serviceInstance.getMsg(msgHandler, mp_page);
	}

	/** 加载系统通知 */
	private void setNoticeView() {
		if (serviceInstance == null) {
			serviceInstance = new MyMessageService(mContext);
		}
		serviceInstance.getNotice(noticeHandler, ms_page);
	}
	public void showMPListView(){
		if(myThreadsMsgBean != null){
			// Clears old rows first, so re-expanding or reloading replaces the list instead of
			// appending duplicates.
			mPostMsgListLv.removeAllViews();
			List<MyThreadMsgBean> msgListData = myThreadsMsgBean.getMyThreadsMsgBean();
			for (int i = 0; i < msgListData.size(); i++) {
				MyThreadMsgBean myThreadBean = msgListData.get(i);
				
				View view = inflater.inflate(R.layout.my_message_row, null);
				TextView title = (TextView) view.findViewById(R.id.my_msg_title);
				TextView posttime = (TextView) view.findViewById(R.id.my_msg_time);
				TextView userName = (TextView) view.findViewById(R.id.my_msg_person_name);
				ImageView avtUrl = (ImageView) view.findViewById(R.id.my_msg_person_img);
				// The index i is the row's position in msgListData; MyThreadMsgOnItemClick uses it
				// to index parallel lists built from the bean current at click time.
				view.setOnClickListener(new MyThreadMsgOnItemClick(i));
				mPostMsgListLv.addView(view);
				
				
				// 是否被浏览过
				int news = myThreadBean.getNews();
				// news == 0 gets the post_title_click color and any other value gets
				// post_title_word.
				if (news == 0){
					title.setTextColor(mContext.getResources().getColor(
							R.color.post_title_click));
				} else {
					title.setTextColor(mContext.getResources().getColor(
							R.color.post_title_word));
				}
				Spanned sp = Html.fromHtml(myThreadBean.getNote());
				// Html.fromHtml followed by toString keeps the text but drops markup and styling,
				// so the title shows plain text.
				title.setText(sp.toString());
				posttime.setText(myThreadBean.getDateline());
				userName.setText(myThreadBean.getAuthor());
				//点击头像查看用户的信息
				avtUrl.setOnClickListener(new AvtUrlOnClickListener(myThreadBean.getAuthorid()));
				// The bean is the view tag and also the loader's tag; the callback looks the
				// ImageView up with findViewWithTag, so a row already removed by removeAllViews is
				// skipped when its image arrives.
				avtUrl.setTag(myThreadBean);
				// The avatar URL goes in a separate keyed tag, so it does not replace the bean tag
				// used for lookup.
				avtUrl.setTag(R.id.img_url_id, myThreadBean.getAuthoravatar());
				//利用异步加载图片
				Bitmap headPicBitmap = asyncLoader.imageLoader(
						myThreadBean, 
						myThreadBean.getAuthoravatar(),
						TorvivexBitmapFactory.CompressType.TYPE_0, 
						null, 
						DiskCacheManager.TYPE_HEADICON, 0, 0, true, 
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(Object tag,String imageUri, Bitmap loadedImage) {
								ImageView iv = (ImageView) mPostMsgListLv.findViewWithTag(tag);
								if (iv != null) {
									displayer.display(loadedImage, iv);
								}
							}
						}
				);
				// A non-null bitmap returned by the call is shown at once; otherwise the avatar
				// waits for onLoadingComplete.
				if (headPicBitmap != null) {
					displayer.display(headPicBitmap, avtUrl);
				}
			}
		}
	}
	public void showMSListView(){
		if(systemMsgsBean != null){
			mSystemMsgListLv.removeAllViews();
			List<SystemMsgBean> systemMsgsBeans = systemMsgsBean.getSystemMsgsBean();
			for (int i = 0; i < systemMsgsBeans.size(); i++) {
				SystemMsgBean mySysMsgBean = systemMsgsBeans.get(i);
				
				
				// System rows reuse the post-message row layout, but their avatars get no click
				// listener.
				View view = inflater.inflate(R.layout.my_message_row, null);
				TextView title = (TextView) view.findViewById(R.id.my_msg_title);
				TextView posttime = (TextView) view.findViewById(R.id.my_msg_time);
				TextView userName = (TextView) view.findViewById(R.id.my_msg_person_name);
				ImageView avtUrl = (ImageView) view.findViewById(R.id.my_msg_person_img);
				/*利用监听器实现点击事件，跳转到通知查看页面*/
				view.setOnClickListener(new SystemMsgOnItemClick(i));
				mSystemMsgListLv.addView(view);
				// status == 1 picks the post_title_click color; any other status gets
				// post_title_word.
				if (mySysMsgBean.getStatus() == 1) {
					title.setTextColor(mContext.getResources().getColor(
							R.color.post_title_click));
				} else {
					title.setTextColor(mContext.getResources().getColor(
							R.color.post_title_word));
				}
				Spanned sp = Html.fromHtml(mySysMsgBean.getMessage());
				title.setText(sp.toString());
				posttime.setText(mySysMsgBean.getDateline());
				userName.setText(mySysMsgBean.getAuthor());
				// Same tagging as the post list, so the load callback can find this avatar in
				// mSystemMsgListLv.
				avtUrl.setTag(mySysMsgBean);
				avtUrl.setTag(R.id.img_url_id, mySysMsgBean.getAuthoravatar());
				//利用异步加载图片
				Bitmap headPicBitmap = asyncLoader.imageLoader(
						mySysMsgBean,
						mySysMsgBean.getAuthoravatar(), 
						TorvivexBitmapFactory.CompressType.TYPE_0, 
						null, 
						DiskCacheManager.TYPE_HEADICON, 0, 0, true, 
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(Object tag,String imageUri, Bitmap loadedImage) {
								ImageView iv = (ImageView) mSystemMsgListLv.findViewWithTag(tag);
								if (iv != null) {
									displayer.display(loadedImage, iv);
								}
							}
						}
				);
				if (headPicBitmap != null) {
					displayer.display(headPicBitmap, avtUrl);
				}
			}
		}
	}
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh(PullDownScrollView view) {
		// Setting refresh first keeps the progress bar hidden on code 1 and makes onClick ignore
		// taps until showView has seen both responses.
		this.refresh = true;
		closeRefreshBtn();
		setView();	
	}


	
	/***************************************消息的点击事件***********************************************/
	/**
	 * 点击系统消息，相应的事件
	 * 调用NoticeActivity通知内容页面
	 * 
	 */
	class SystemMsgOnItemClick implements View.OnClickListener {

		private int position;
		/**
		 * This initializer runs when the listener is constructed inside showMSListView, so it
		 * captures the list held by systemMsgsBean at that moment.
		 */
		private List<SystemMsgBean> beans = systemMsgsBean.getSystemMsgsBean();

		public SystemMsgOnItemClick(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			// Reads the list this row was built from, so the position matches the displayed
			// data.
			SystemMsgBean systemMsgBean = beans.get(position);
			Intent intent = new Intent();
			intent.setClass(mContext, NoticeActivity.class);
			// The notice screen receives the message id, the full message text as titleName, and a
			// fixed plate name.
			intent.putExtra("id", systemMsgBean.getId());
			intent.putExtra("titleName", systemMsgBean.getMessage());
			intent.putExtra("plateName", mContext.getResources().getString(
					R.string.use_message));
			mActivity.startActivity(intent);
			onGoTransition();
		}
	}
	
	/**
	 * 点击消息所在行的头像，跳转到用户信息的界面
	 * 
	 */
	class AvtUrlOnClickListener implements View.OnClickListener {
		private String authorid = null;

		/**
		 * 构造方法，用于获取用户的ID
		 * 
		 * @param authorid
		 */
		public AvtUrlOnClickListener(String authorid) {
			this.authorid = authorid;
		}

		/**
		 * 根据ID判断用户是否存在，并且跳转到用户的
		 * 
		 * @see com.torvivex.client.activity3824.UserInfoActivity
		 */
		@Override
		public void onClick(View v) {
			// Only an empty id shows the no-visitor toast; any other value, null included, is
			// passed on as uid.
			if (!"".equals(authorid)) {
				Intent uiIntent = new Intent(mContext, UserInfoActivity.class);
				uiIntent.putExtra("uid", authorid);
				// mContext must be an Activity, since it is cast on the next line to set the slide
				// transition.
				mContext.startActivity(uiIntent);
				((Activity) mContext).overridePendingTransition(
						R.anim.activity_left_in, R.anim.activity_left_out);
			} else {
				Toast.makeText(mContext, R.string.no_visitor_info, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 点击帖子消息，相应的事件
	 * 调用ThreadDetailActivity帖子内容页面
	 * 
	 */
	class MyThreadMsgOnItemClick implements View.OnClickListener {
		private int position = 0;

		public MyThreadMsgOnItemClick(int position) {
			this.position = position;
		}

		/**
		 * 将所需要的数据传递到帖子内容页
		 */
		public void onClick(View v) {
			// This reads myThreadsMsgBean at click time; showView rebuilds the expanded list
			// whenever a new bean arrives, so visible row positions match it.
			List<MyThreadMsgBean> msgListData = myThreadsMsgBean
					.getMyThreadsMsgBean();
			ArrayList<String> tids = new ArrayList<String>();
			ArrayList<String> pages = new ArrayList<String>();
			ArrayList<String> titleNameList = new ArrayList<String>();
			// Builds three lists in the same order, so position selects the matching tid, page and
			// title; tapping the third row, for example, sends position 2 along with every tid.
			for (MyThreadMsgBean item : msgListData) {
				tids.add(item.getTid());
				// The raw note, markup included, is sent as the title, unlike the row text, which
				// was reduced to plain text.
				titleNameList.add(item.getNote());
				pages.add(item.getPage());
			}
			Intent intent = new Intent(mContext, ThreadDetailActivity.class);
			intent.putStringArrayListExtra("tids", tids);
			intent.putStringArrayListExtra("pages", pages);
			intent.putStringArrayListExtra("titleNameList", titleNameList);
			intent.putExtra("position", position);
			intent.putExtra("plateName", mContext.getResources().getString(
					R.string.use_message));
			mActivity.startActivity(intent);
			onGoTransition();
		}
	}

}
