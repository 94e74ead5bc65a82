/*
 * Drives the new-thread compose screen. initView binds the widgets, optionally starts a location
 * lookup, and sets up voice input and a multi-picture grid; setForumInfo then fetches the forum
 * list and presets the target forum. Sending checks the subject, message and forum id, switches
 * into the sending state and hands the bean, pictures and optional address to PostMsgService,
 * whose replies arrive on mSendPostHandler and end that state. The forum picker and the location
 * screen write back into mFid, mTypeid, mPath and the location label. Saved instance state carries
 * postdatainfo and the picture selection across recreation.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torvivex.client.activity3824.LocationActivity;
import com.torvivex.client.activity3824.LoginActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.ThreadDetailActivity;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.PostDetailDataInfo;
import com.torvivex.client.bean.PostThemeType;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.location.Location;
import com.torvivex.client.service.PostMsgService;
import com.torvivex.client.service.getForumService;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.InputMethodUtil;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.xunfei.XunFeiSpeeker;

import java.util.List;

public class PostMsgView extends PostBaseView {
    
	private View mParentView = null;
	private View msg_layout;
	private TextView theme_type;
	private TextView send;
	private int clickFlag = 0;
	private TextView btn_refresh;
	private TextView btn_refresh_text;
	private PostMsgService serviceInstance;
	private PostDetailDataInfo postdatainfo;
	private Location mylocation = null;
	private MyLocationListener myLocListener = new MyLocationListener();
	private TextView mlocation;
	/**
	 * When true the post is sent without an address; it is set from the location setting in
	 * initView and from the location screen's "delete" result.
	 */
	private boolean deleteLoc;
	private GridView mAddPicGallery = null;
	private AddMultiPicView mAddMultiPicView = null;
	private View mSendPostLoading = null;
	/**
	 * Set only by setForumInfo; after a successful send (message 9) it makes the activity finish
	 * with RESULT_OK.
	 */
	private boolean mHasFinish = false;
	private XunFeiSpeeker speeker;
	
	/**
	 * Must run before the other methods here, since it binds every widget field they use; the
	 * location lookup starts only when the stored setting equals "yes", and any other value
	 * disables the address.
	 */
	public void initView(Context context, View parent) {
		super.initView(context);
        String openLocation = SharedPreUtil.getSetUpInfo(mContext, "location");
        if ("yes".equals(openLocation)) {
            deleteLoc = false;
            mylocation = new Location(mContext, myLocListener);
            mylocation.startLocation();
        } else {
            deleteLoc = true;
        }
		mParentView = parent;
		leftBtn = (ImageView)mParentView.findViewById(R.id.post_back);
		leftBtn.setVisibility(View.GONE);
		leftBtn.setOnClickListener(this);
		send = (TextView)mParentView.findViewById(R.id.post_send_tv);
		send.setOnClickListener(this);
		mParentView.findViewById(R.id.post_content_voice_iv).setOnClickListener(this);
		mlocation = (TextView) mParentView.findViewById(R.id.post_add_location_tv);
		// Starts with an empty label so the hint asking for a location is shown.
		showAddress("");
		mlocation.setOnClickListener(this);
		titleBar = mParentView.findViewById(R.id.post_title_bar);
		titleBar.setOnClickListener(this);
		//板块的分类
		theme_type = (TextView) mParentView.findViewById(R.id.post_theme_tv);
		mParentView.findViewById(R.id.post_theme_layout).setOnClickListener(this);
		subject = (EditText)mParentView.findViewById(R.id.post_title_et);
		message = (EditText)mParentView.findViewById(R.id.post_content_et);
		mAddPicGallery = (GridView) mParentView.findViewById(R.id.post_add_pic_gallery);
		mAddMultiPicView = new AddMultiPicView();
		mAddMultiPicView.initView(mActivity, mAddPicGallery);
		mSendPostLoading = mParentView.findViewById(R.id.post_send_loading);
		mSendPostLoading.setVisibility(View.GONE);
		mSendPostLoading.setOnClickListener(this);//为了让语音按钮不可点击
		speeker = new XunFeiSpeeker(context, message);
		// Registers for theme switches, then applies the current theme once.
		ThemeResManager.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}
	@Override
	public void switchTheme() {
		super.switchTheme();
	}

    /**
     * Starts the asynchronous forum-list fetch, then presets the chosen forum: the label shows the
     * path, the back button becomes visible, and mHasFinish makes a later successful send close
     * the activity.
     */
    public void setForumInfo(String path, String fid, String typeid) {
        getForumListData();
        mFid = fid;
        mTypeid = typeid;
        mPath = path;
        theme_type.setText(mPath);
        leftBtn.setVisibility(View.VISIBLE);
        mHasFinish = true;
    }

    /**
     * Both 4 and 5 mark the list as fetched so the picker may open, but only 4 supplies the list;
     * after 5 mForumList stays null and the picker shows no rows.
     */
    private Handler mForumListHandle = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {

            case 5: {
                mHasForumListData = true;
                break;
            }

            case 4: {
                mHasForumListData = true;
                mForumList = (List<HomeChildren>) msg.obj;
            }
                break;

            default:
                break;
            }

        }
    };

	/**
	 * Gates the forum picker in onClick; it stays false until mForumListHandle receives message 4
	 * or 5.
	 */
	private boolean mHasForumListData = false;
	private List<HomeChildren> mForumList = null;
	private String mFid = null;
	private String mTypeid = null;
	private String mPath = null;

	/**
	 * 获取板块列表
	 */
	public void getForumListData() {
		// Each call creates a new service and gives it the handler, so results are delivered to
		// mForumListHandle on the thread that created it.
		getForumService service = new getForumService(mContext);
		service.initData(mForumListHandle);

	}
	
	public void setView() {
		// Takes the shared PostMsgService and initialises it with this context; sendData needs
		// serviceInstance to be set here first.
		serviceInstance = PostMsgService.getInstance();
		serviceInstance.initService(mContext);
	}
	
	public void restoreView() {
		serviceInstance = PostMsgService.getInstance();
		serviceInstance.initService(mContext);
		restoreData();
	}

	private void restoreData() {
		// Shows the first theme type by default and keeps its id in the view tag; no postdatainfo
		// or a null or empty list leaves the view unchanged.
		if (postdatainfo != null && postdatainfo.getThemetype() != null && postdatainfo.getThemetype().size() > 0) {
			theme_type.setVisibility(View.VISIBLE);
			theme_type.setOnClickListener(this);
			theme_type.setText(postdatainfo.getThemetype().get(0).getTypeName());
			theme_type.setTag(postdatainfo.getThemetype().get(0).getTypeId());
		}
	}

	/**
	 * 保存postmsg里面的状态
	 * */
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("postdatainfo", postdatainfo);
		if (mAddMultiPicView != null) {
			mAddMultiPicView.onSaveInstanceState(outState);
		}
	}

	/**
	 * The pictures are restored before postdatainfo; restoreView then initialises the service
	 * again and reapplies the first theme type.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (mAddMultiPicView != null) {
			mAddMultiPicView.onRestoreInstanceState(savedInstanceState);
		}
		postdatainfo = (PostDetailDataInfo) savedInstanceState
				.getSerializable("postdatainfo");
		restoreView();
	}

	/**
	 * 处理POSTMSGSView中的onResult
	 * */
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the picture grid first so it can handle its own request codes.
		mAddMultiPicView.onViewResult(requestCode, resultCode, data);
		// 313 is the login request: after a successful login the login hint is hidden and the
		// service is set up again.
		if (resultCode == Activity.RESULT_OK && requestCode == 313) {
			login_hint.setVisibility(View.GONE);
			setView();
		}else if(resultCode == Activity.RESULT_OK && requestCode == 600){
			String adress = data.getStringExtra("adress");
			deleteLoc = data.getBooleanExtra("delete", false);
			if (deleteLoc) {
				showAddress("");
			} else if(!("".equals(adress))){
				showAddress(adress);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the give-up popup ids, and the switch below handles this screen's
		// own widgets.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.click_to_refresh: {
			if (clickFlag == 0) {
				btn_refresh.setVisibility(View.GONE);
				btn_refresh_text.setVisibility(View.GONE);
				setView();
			} else if (clickFlag == 1) {
				btn_refresh.setVisibility(View.GONE);
				btn_refresh_text.setVisibility(View.GONE);
				onKeyCodeBackDown();
			} else {
				goLogin(313);
			}
			break;
		}
		case R.id.load_layout: {
			setView();
			break;
		}
		case R.id.login_hint: {
			goLogin(313);
			break;
		}
		case R.id.post_title_bar:
			//点击标题栏或者内容都要使键盘隐藏
			InputMethodUtil.hideInputMethod(mContext, v);
			break;
		case R.id.post_back: {
			onKeyCodeBackDown();
			break;
		}

		case R.id.post_send_tv: {
			InputMethodUtil.hideInputMethod(mContext, v);
			// An empty stored token is treated as logged out, so the login screen opens with
			// request 101 instead of sending.
			if("".equals(SharedPreUtil.getToken(mContext))){
				//去登陆
				Intent intent = new Intent(mContext, LoginActivity.class);
				((Activity)mContext).startActivityForResult(intent, 101);
				onGoTransition();
            } else {
            	sendData();
            }
			
			break;
		}
		case R.id.post_theme_layout: {
            // The picker opens only once the forum fetch has answered; before that only a toast is
            // shown.
            if (mHasForumListData) {
                // 弹出分类日志版块
                InputMethodUtil.hideInputMethod(mContext, v);
                showForumList();
            } else {
                Toast.makeText(mContext, "还没有获取到板块列表信息", Toast.LENGTH_SHORT).show();
            }
			break;
		}
		case R.id.post_content_voice_iv:
			speeker.openSpeekerDialog(mParentView);
			break;
		case R.id.post_add_location_tv: {
			// onViewResult matches request 600 to pick up the chosen or removed address.
			Intent locIntent = new Intent(mContext, LocationActivity.class);
			mActivity.startActivityForResult(locIntent, 600);
			onGoTransition();
			break;
		}
		case R.id.theme_type:
			openThemeWin();
			break;
		default:
			break;
		}
	}

	/**
	 * Enters the sending state: back navigation in the base class is blocked, the send button is
	 * disabled and the overlay is shown, which also takes clicks so the voice button cannot be
	 * hit.
	 */
	private void sendPosting() {
		isSending = true;
		send.setEnabled(false);
		mSendPostLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * Undoes sendPosting; every message code that mSendPostHandler handles calls it.
	 */
	private void sendPostDone() {
		isSending = false;
		send.setEnabled(true);
		mSendPostLoading.setVisibility(View.GONE);
	}
	
	/**
	 * Resets the form after a successful send, including the selected pictures.
	 */
	private void clear() {
		this.subject.setText("");
		this.message.setText("");
		mAddMultiPicView.remove();
	}

	private ThemeListAdapter themeAdapter;
	private PopupWindow themeWin;
	
	/**
	 * Builds a new dropdown as wide as theme_type and places it just below the label using its
	 * window position. For example, a label at (40, 300) with height 48 puts the popup's top-left
	 * corner at (40, 348). Item clicks index into postdatainfo's theme types, so the adapter rows
	 * must follow that list's order.
	 */
	private void openThemeWin() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.sub_forum_pop_win, null);
		ListView sub_forum_list = (ListView) view.findViewById(R.id.sub_forum_list);
		sub_forum_list.setAdapter(themeAdapter);
		sub_forum_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				themeWin.dismiss();
				PostThemeType themeType = postdatainfo.getThemetype().get(position);
				theme_type.setText(themeType.getTypeName());
				theme_type.setTag(themeType.getTypeId());
			}
		});
		themeWin = new PopupWindow(view, theme_type.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		themeWin.setBackgroundDrawable(new BitmapDrawable());
		
		int[] location = new int[2];
		theme_type.getLocationInWindow(location);
		themeWin.showAtLocation((View) mActivity.findViewById(R.id.post_msg_view), Gravity.LEFT | Gravity.TOP, location[0], location[1] + theme_type.getHeight());
		themeWin.update();
	}

	/**
	 * The checks run in order and the first failure wins; a tap while sending only posts message
	 * 1, which the handler ignores.
	 */
	public void sendData() {
		if (isSending) {
			mSendPostHandler.sendEmptyMessage(1);
		} else if ("".equals(subject.getText().toString())) {
			showToastLong(R.string.subject_hint);
		} else if ("".equals(message.getText().toString())) {
			showToastLong(R.string.message_hint);
		}else if("".equals(mFid)){
			showToastLong(R.string.choose_theme);
		} else {
			postThread.setSubject(subject.getText().toString());
			postThread.setMessage(message.getText().toString());
            postThread.setFid(mFid);
            postThread.setTypeid(mTypeid);
			sendPosting();
			// With the address turned off, null is passed instead of the label text, so no
			// location goes with the post.
			if (deleteLoc) {
				serviceInstance.postMsg(mSendPostHandler, postThread,
						postdatainfo, mAddMultiPicView, mAddMultiPicView
								.getPicsHashMap(), null);
			} else {
				serviceInstance.postMsg(mSendPostHandler, postThread,
						postdatainfo, mAddMultiPicView, mAddMultiPicView
								.getPicsHashMap(), mlocation.getText());
			}
		}
	}

	/**
	 * Handles replies from PostMsgService. Codes 2 and 5 report failure (5 shows the text in
	 * msg.obj when it is non-empty), 3 only ends the sending state, and 9 and 4 report success.
	 */
	protected Handler mSendPostHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: {
				sendPostDone();
				showToastLong(R.string.send_fail);
				dismissProgress();
				break;
			}

			case 5: {
				sendPostDone();
				String fmsg = (String) msg.obj;
				if (fmsg == null || "".equals(fmsg)) {
					showToastLong(R.string.send_fail);
				} else {
					showToastLong(fmsg);
				}
				break;
			}

			case 3: {
				sendPostDone();
				break;
			}
			// The title is read before clear() wipes the field because it is passed to the thread
			// detail screen; a null or blank tid skips opening that screen.
			case 9: {
				String titleName = subject.getText().toString();
				sendPostDone();
				String tid = (String) msg.obj;
				showToastLong(R.string.send_success);
				clear();
				if (tid != null && tid.trim().length() > 0) {
					Intent intent = new Intent(mContext, ThreadDetailActivity.class);
					intent.putExtra("tid", tid);
					intent.putExtra("titleName", titleName);
					intent.putExtra("plateName", mPath);
					mActivity.startActivity(intent);
					onGoTransition();
				}
				if(mHasFinish) {
					mActivity.setResult(Activity.RESULT_OK);
					mActivity.finish();
				}
                break;
			}
			// Sets RESULT_OK and finishes the activity whatever mHasFinish holds.
			case 4: {
				sendPostDone();
				showToastLong(R.string.send_success);
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
				onBackPressed();
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * A null or empty address shows the hint instead. The underline is applied on every call with
	 * setFlags, which replaces any other paint flags.
	 */
	private void showAddress(CharSequence address) {
		if (address == null || "".equals(address)) {
			mlocation.setText("");
			mlocation.setHint(R.string.please_input_location);
		} else {
			mlocation.setText(address);
		}
		mlocation.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
	}
	
	public void stopXF(){
		if (speeker != null) {
			speeker.stopXF();
		}
	}
	
	/**
	 * 释放资源
	 * */
	public void onMyGc(){
		BasicAsyncImgLoader.myGc();
		if (speeker != null) {
			speeker.destroy();
		}
	}
	
    /**
     * 监听函数，监听定位结果
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null result or a null address only shows a toast and leaves location updates
            // running, so a later result can still fill the label.
            if (location == null) {
                Toast.makeText(mContext, R.string.get_location_error, Toast.LENGTH_SHORT).show();
            } else {
                String address = location.getAddrStr();
                if(address == null){
                    Toast.makeText(mContext, R.string.get_location_error, Toast.LENGTH_SHORT).show();
                }else{
                    // Each literal "null" piece is removed and then only the ends are trimmed, so
                    // "Road null 5" becomes "Road  5" with two inner spaces.
                    if(address.contains("null")){
                        address = address.replace("null", "").trim();
                    }else{
                        address = address.trim();
                    }
                    showAddress(address);
                    // Stops the lookup after the first usable address.
                    mylocation.stopLocation();
                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation arg0) {

        }
    }
    
    
    PopupWindow mForumListWindow = null;
    MyListView contentView = null;
    /**
     * Position of the row picked in the forum picker, -1 until a pick; while it is -1 the row
     * matching mFid and mPath is highlighted instead.
     */
    int mCurSelectedThemeId = -1;
    int mCountHeight = 0;
    ListView mContentView = null;

    /**
     * The window is built once and reused, so its size and adapter, which keeps the mForumList
     * reference it received, are fixed at the first opening. The height is the space below the
     * forum bar minus 50dp. For example, a 1200px parent, a bar bottom at 300px and density 2 give
     * 1200 − 300 − 100 = 800px.
     */
    private void showForumList() {

        View parent = mParentView.findViewById(R.id.post_theme_layout);

        if (null == mForumListWindow) {

            int totalHeight = mParentView.getHeight();
            int bottom = parent.getBottom();
            totalHeight -= bottom;
            float countHeight = mContext.getResources().getDisplayMetrics().density * 50;

            // The compound assignment truncates the float result to int, so 800 minus 52.5 becomes
            // 747.
            totalHeight -= countHeight;

            mForumListWindow = new PopupWindow(mContext);

            mForumListWindow.setWidth(parent.getWidth());
            mForumListWindow.setHeight(totalHeight);

            mContentView = new ListView(mContext);
            mContentView.setPadding(10, 0, 10, 20);

            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, totalHeight);
            mContentView.setLayoutParams(param);

            // This divider is replaced further down by the themed divider resource.
            mContentView.setDivider(new BitmapDrawable());
            mContentView.setDividerHeight(2);

            mContentView.setBackgroundResource(R.drawable.write_post_forum_theme_bg);

            // A local adapter, separate from the themeAdapter field, serves both the rows and the
            // item clicks.
            ThemeListAdapter themeAdapter = new ThemeListAdapter(mForumList);

            mContentView.setAdapter(themeAdapter);
            mContentView.setOnItemClickListener(themeAdapter);
            mContentView.setSelector(R.drawable.common_list_bg_selector);

            mContentView.setDivider(mContext.getResources().getDrawable(
                    R.drawable.write_post_forum_theme_div));
            mContentView.setDividerHeight(2);

            mForumListWindow.setContentView(mContentView);

            mForumListWindow.setBackgroundDrawable(new BitmapDrawable());
            mForumListWindow.setFocusable(true);
            mForumListWindow.setOutsideTouchable(false);

        }
        mForumListWindow.update();

        mForumListWindow.showAsDropDown(parent, 0, 0);// 放置在版块选择栏下方
    }

    private class ThemeListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        List<HomeChildren> mForumListData = null;

        public ThemeListAdapter(List<HomeChildren> list) {
            mForumListData = list;
        }

        public int getCount() {

            // A null list gives zero rows, which is how the picker stays empty after message 5.
            return (mForumListData != null) ? mForumListData.size() : 0;
        }

        public Object getItem(int position) {

            return (mForumListData != null) ? mForumListData.get(position) : new Object();
        }

        public long getItemId(int position) {

            // Every row reports id 0, so item ids cannot tell forums apart.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewholder;

            if (null == convertView) {
                viewholder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.post_theme_item_layout, null);
                viewholder.tv = (TextView) convertView.findViewById(R.id.theme_item_name);
                viewholder.mark = (ImageView) convertView.findViewById(R.id.theme_item_select_mark);
                viewholder.mark.setVisibility(View.GONE);
                convertView.setTag(viewholder);
            }

            viewholder = (ViewHolder) convertView.getTag();

            HomeChildren forum = mForumListData.get(position);

            // 初始化，当有选项没有被点击时进行处理
            
            if (mCurSelectedThemeId == position) {
                viewholder.mark.setSelected(true);
                viewholder.tv.setSelected(true);
            } else {
                viewholder.mark.setSelected(false);
                viewholder.tv.setSelected(false);
            }
            // Before any pick, the row whose title and fid equal the preset path and fid is
            // highlighted, overriding the position check above.
            if(null != mFid && null != mPath && mCurSelectedThemeId == -1){
                if(mPath.equals(forum.getTitle()) && mFid.equals(forum.getFid())){
                    viewholder.mark.setSelected(true);
                    viewholder.tv.setSelected(true);
                }else{
                    viewholder.mark.setSelected(false);
                    viewholder.tv.setSelected(false);
                }
            }
            
            
            // node controls both the mark's visibility and the indent: each level above 1 adds
            // eight spaces, so node 3 gives 16 spaces before the title.
            int node = forum.getNode();
            if(node > 0){
                viewholder.mark.setVisibility(View.VISIBLE);
            }else{
                viewholder.mark.setVisibility(View.GONE);
            }
            
            
            String html = "";

            for (int i = 1; i < node; i++) {
                 html += "        ";
            }

            String title = html + forum.getTitle();

            // Leaf rows get a prefix by type: "sub" marks a sub-forum and an empty type marks a
            // theme category, while any other type keeps the plain title.
            if (!forum.isHasChild()) {

                String type = forum.getType();

                if ("sub".equals(type)) {
                    Spanned sp_sub = Html.fromHtml(forum.getTitle());
                    title = html + "[子版块]" + sp_sub.toString();
                } else if ("".equals(type)) {
                    Spanned sp_theme = Html.fromHtml(forum.getTitle());
                    title = html + "[主题分类]" + sp_theme.toString();
                }
            }

            // The title is passed through Html so entities and tags in it become plain text.
            Spanned sp = Html.fromHtml(title);

            viewholder.tv.setText(sp.toString());

            return convertView;
        }

        /**
         * Only rows with a node above 0 can be picked, and other rows leave the window open. A
         * pick records the position for highlighting, shows the row's path, sets the forum and
         * type ids that sendData uses, then closes the window.
         */
        public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
            HomeChildren bean = mForumListData.get(position);
            
            if(bean.getNode() > 0){
                mCurSelectedThemeId = position;
                theme_type.setText(bean.getPath());
                mFid = bean.getFid();
                mTypeid = bean.getTypeid();
                mContentView.setSelection(position);
                mForumListWindow.dismiss();
            }
        }
    }
    
    public final class ViewHolder {
        public TextView tv;
        public ImageView mark;
    }

}
