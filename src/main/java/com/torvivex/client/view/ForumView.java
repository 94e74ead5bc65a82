/*
 * Drives the forum tab: a pull-to-refresh expandable list of board groups and their boards, a
 * title bar that switches between the full list and favourite boards, and a sliding search bar.
 * initView must run first, because it binds every widget, measures the refresh header and builds
 * the animations that later methods use. setView and setFavForumView start a HomeService load,
 * whose results come back as Message objects to handler or favHandler; those handlers rebuild the
 * adapter and the list. Touches on the list drive a small state machine held in the state field.
 * changeHeaderViewByState redraws the header for each state, and onRefreshComplete returns it to
 * DONE.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity3824.PostsListActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.SearchActivity;
import com.torvivex.client.adapter.MyExpandableListAdapter;
import com.torvivex.client.bean.CatAndForumList;
import com.torvivex.client.service.HomeService;
import com.torvivex.client.util.InputMethodUtil;
import com.torvivex.client.util.PopupWindowUtil;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.xunfei.XunFeiSpeeker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ForumView extends BaseView implements AbsListView.OnScrollListener, View.OnTouchListener {

    /**
     * Marks a refresh started by the pull gesture, so that the next successful load (message 4 in
     * handler) also resets the header. It is cleared once that happens.
     */
    private boolean isUpdate = false;

    View mainView;
    private TextView btn_refresh;
    private TextView btn_refresh_text;
    private LinearLayout headView;
    private TextView tipsTextview;
    private TextView lastUpdatedTextView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;

    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;

    // 用于保证startY的值在一个完整的touch事件中只被记录一次
    private boolean isRecored;

    /**
     * Natural header height in pixels, measured once in initView. The hidden header has top
     * padding -headContentHeight, and pull distances are compared against this value.
     */
    private int headContentHeight;

    /**
     * Y position where the pull began. Every drag distance below is tempY - startY.
     */
    private int startY;
    /**
     * First visible list position, kept up to date by onScroll. A pull is tracked only while this
     * is 0, that is, while the list is at its top.
     */
    private int firstItemIndex;
    // 阀值
    private static final int RATIO = 3;
    /**
     * 下拉刷新
     */
    private static final int PULL_To_REFRESH = 1;
    /**
     * 松开刷新
     */
    private static final int RELEASE_To_REFRESH = 0;
    /**
     * 正在刷新
     */
    private static final int REFRESHING = 2;

    /**
     * Header fully hidden and idle; this is the starting state.
     */
    private static final int DONE = 3;
    /**
     * Blocks the touch state machine just as REFRESHING does; no code in this class assigns it.
     */
    private static final int LOADING = 4;

    /**
     * Set when the pull crosses into RELEASE_To_REFRESH, so that falling back to PULL_To_REFRESH
     * plays the reverse arrow rotation once. It is cleared on ACTION_UP.
     */
    private boolean isBack;

    /**
     * Last list loaded by either handler. Null means nothing is on screen yet, which decides
     * whether an error shows the retry button or only a toast.
     */
    CatAndForumList mCatAndForumlsit = null;
    private String mOldTheme = null;
    private ExpandableListView exList = null;
    private MyExpandableListAdapter adapter = null;

    private List<Map<String, String>> groups = null;
    private List<List<Map<String, String>>> childs = null;

    View mSearchLayout = null;
    TextView mForumTypeTv = null;
    ImageView mSearchBtn = null;
    EditText mInputEt = null;
    ImageView mCanleSearchIv = null;
    ImageView mVoiceInputIv = null;
    TextView mSearchWindowTv = null;
    /**
     * True while the search bar is open. It decides whether the search button opens the bar or
     * runs a search.
     */
    private boolean mIsSearchState = false;
    /**
     * Position in data: 0 for the list loaded by setView, 1 for the favourites loaded by
     * setFavForumView. It also decides which load upDateView repeats.
     */
    private int mCurrentTypeIndex = 0;
    /**
     * Labels for the type popup, filled in initView. Their positions match the values of
     * mCurrentTypeIndex.
     */
    List<String> data = new ArrayList<String>();

    XunFeiSpeeker speeker = null;    
    TranslateAnimation mShowSearchWindowAnim = null;
    TranslateAnimation mHideSearchWindowAnim = null;
    
    /**
     * Time of the last load started by setView or setFavForumView, read through
     * getLastRefreshTime. A pull refresh does not change it.
     */
    private long mLastRefreshTime = 0;

    /**
     * Binds widgets and listeners from view, then prepares the header, theme and animations. It
     * must come before every other call, since the fields used later are all set here.
     */
    public void initView(Context context, View view) {
        super.initView(context);
        mainView = view;

        btn_refresh = (TextView)view.findViewById(R.id.click_to_refresh);
        btn_refresh_text = (TextView)view.findViewById(R.id.click_to_refresh_text);
        btn_refresh.setOnClickListener(this);

        headView = (LinearLayout)mainView.findViewById(R.id.pull_down_refresh);

        arrowImageView = (ImageView)mainView.findViewById(R.id.head_arrowImageView);
        arrowImageView.setMinimumWidth(70);
        arrowImageView.setMinimumHeight(50);
        progressBar = (ProgressBar)mainView.findViewById(R.id.head_progressBar);
        tipsTextview = (TextView)mainView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView)mainView.findViewById(R.id.head_lastUpdatedTextView);

        // The header is measured before layout so that headContentHeight is known; a negative top
        // padding of the same size then pushes it out of sight. For example, a 60 px header gets
        // padding -60.
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();

        headView.setPadding(0, -1 * headContentHeight, 0, 0);

        headView.invalidate();

        // The arrow turns from 0 to -180 degrees around its centre once the pull is deep enough.
        // fillAfter keeps it turned, and reverseAnimation turns it back.
        animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);

        // These fields are declared outside this class. Tapping load_layout reloads the full list.
        topView = (LinearLayout)mainView.findViewById(R.id.top_view);
        load_layout = (LinearLayout)mainView.findViewById(R.id.load_layout);
        load_pb = (ProgressBar)mainView.findViewById(R.id.load_pb);
        load_tv = (TextView)mainView.findViewById(R.id.load_tv);

        load_layout.setOnClickListener(this);

        login_hint = (TextView)mainView.findViewById(R.id.login_hint);
        // 登录注册文字超级链接效果
        login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        login_hint.setOnClickListener(this);
        login_hint.setVisibility(View.GONE);
        // The list reports its touches and scrolls to this class, which drives pull-to-refresh
        // without consuming those events.
        exList = (ExpandableListView)mainView.findViewById(R.id.home_expandableListView);
        exList.setOnChildClickListener(onChildClickListener);
        exList.setOnTouchListener(this);
        exList.setOnScrollListener(this);
        exList.setFocusable(false);

        titleBar = mainView.findViewById(R.id.main_forum_bar_layout);
        mSearchLayout = mainView.findViewById(R.id.main_forum_bar_search_layout);

        mSearchBtn = (ImageView)mainView.findViewById(R.id.main_forum_bar_search_btn);
        mSearchBtn.setOnClickListener(this);

        mForumTypeTv = (TextView)mainView.findViewById(R.id.main_forum_bar_type_text);
        mForumTypeTv.setOnClickListener(this);

        mInputEt = (EditText)mainView.findViewById(R.id.main_forum_bar_search_input_text);
        mCanleSearchIv = (ImageView)mainView.findViewById(R.id.main_forum_bar_search_back);
        mCanleSearchIv.setOnClickListener(this);

        mVoiceInputIv = (ImageView)mainView.findViewById(R.id.main_forum_bar_search_voice);
        mVoiceInputIv.setOnClickListener(this);

        mSearchWindowTv = (TextView)mainView.findViewById(R.id.main_forum_search_window);
        mSearchWindowTv.setVisibility(View.GONE);
        mSearchWindowTv.setOnClickListener(this);

        // Returns true for every back key event, down and up alike, after closing the search bar,
        // so the back key does not travel further from this view.
        mainView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideSearchBar();
                    return true;
                }
                return false;
            }
        });

        // The order matters: positions 0 and 1 here are the values mCurrentTypeIndex takes.
        data.add("全部版块");
        data.add("收藏版块");
        // Registers for theme changes, remembers the current style, then applies the theme once.
        mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
        mOldTheme = mThemeResMgr.getThemeLoader().getCurStyleName();
        switchTheme();

        // The speeker is bound to the search input field.
        speeker = new XunFeiSpeeker(context, mInputEt);
        initAnim();
    }

    /**
     * Applies the base theme, then records the new style name if it changed. The comparison only
     * updates mOldTheme.
     */
    @Override
    public void switchTheme() {
        super.switchTheme();
        if (!mThemeResMgr.getThemeLoader().getCurStyleName().equals(mOldTheme)) {
            mOldTheme = mThemeResMgr.getThemeLoader().getCurStyleName();
        }
    }

    /**
     * Loads the full board list. It hides the list until handler receives message 4, resets the
     * type label to position 0, stamps the refresh time and stores the forum type choice.
     */
    public void setView() {
        exList.setVisibility(View.GONE);

        mCurrentTypeIndex = 0;
        mForumTypeTv.setText(data.get(mCurrentTypeIndex));

        mLastRefreshTime = System.currentTimeMillis();
        HomeService home = new HomeService(mContext);
        home.initData(handler);

        SharedPreUtil.saveSetUpInfo(mContext, "forum_type", "forum");  
    }

    /**
     * Repeats the load for the current type when the user pulls to refresh. Favourites go to
     * favHandler and leave isUpdate false. The full list uses updateCache and sets isUpdate, so
     * handler resets the header on success.
     */
    public void upDateView() {
        HomeService home = new HomeService(mContext);
        if (mCurrentTypeIndex == 1) {
            home.getFavForum(favHandler, "1");
            return;
        }
        home.updateCache(handler);
        isUpdate = true;
    }

    public long getLastRefreshTime() {
        return mLastRefreshTime;
    }

    /**
     * Switches to favourites. With an empty stored token it asks for login using request code 203,
     * and onViewResult answers an OK result by calling this method again. Otherwise it fetches the
     * favourites into favHandler.
     */
    public void setFavForumView() {
        SharedPreUtil.saveSetUpInfo(mContext, "forum_type", "fav");
        mCurrentTypeIndex = 1;
        mForumTypeTv.setText(data.get(mCurrentTypeIndex));

        exList.setVisibility(View.GONE);
        if ("".equals(SharedPreUtil.getToken(mContext))) {
            goLogin(203);
        } else {
            mLastRefreshTime = System.currentTimeMillis();
            HomeService home = new HomeService(mContext);
            home.getFavForum(favHandler, "1");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Retry button: hides itself and its message, then reloads the full list.
        case R.id.click_to_refresh:
            btn_refresh.setVisibility(View.GONE);
            btn_refresh_text.setVisibility(View.GONE);
            setView();
            break;

        case R.id.load_layout:
            setView();
            break;
        case R.id.login_hint:
            goLogin(316);
            break;
        // The first tap opens the bar; a tap while the bar is open runs the search.
        case R.id.main_forum_bar_search_btn: {
            if (mIsSearchState) {
                toSearch();
            } else {
                showSerachBar();
            }
            break;
        }
        case R.id.main_forum_bar_type_text: {
            PopupWindowUtil.showListPopupWindow(mContext, titleBar, data, mPWSlistener, mCurrentTypeIndex);
            break;
        }
        case R.id.main_forum_bar_search_back: {
            hideSearchBar();
            break;
        }
        // Opens the speeker dialog on the root view and hides the soft keyboard.
        case R.id.main_forum_bar_search_voice: {
            speeker.openSpeekerDialog(mainView);
            InputMethodUtil.hideInputMethod(mContext, v);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Passes the typed text as keywords to SearchActivity with request code 601. An OK result
     * closes the search bar in onViewResult.
     */
    private void toSearch() {
        Intent intent = new Intent();
        intent.putExtra("keywords", mInputEt.getText().toString());        
        intent.setClass(mContext, SearchActivity.class);
        mActivity.startActivityForResult(intent, 601);
        onGoTransition();
    } 
    
    /**
     * The bar and the search window both slide in from one own width to the right over 200 ms, and
     * the type label gives way to the bar.
     */
    private void showSerachBar() {
        mIsSearchState = true;

        mSearchLayout.startAnimation(mShowSearchWindowAnim);
        mSearchWindowTv.startAnimation(mShowSearchWindowAnim);
        mSearchLayout.setVisibility(View.VISIBLE);
        mForumTypeTv.setVisibility(View.GONE);
        mSearchWindowTv.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the input, restores the type label, plays the slide-out animation and hides the
     * keyboard. It is public so that callers outside this class can close the bar.
     */
    public void hideSearchBar() {
        mInputEt.setText("");
        mIsSearchState = false;
        mSearchLayout.setVisibility(View.GONE);
        mForumTypeTv.setVisibility(View.VISIBLE);
        mSearchWindowTv.setVisibility(View.GONE);

        mSearchLayout.startAnimation(mHideSearchWindowAnim);
        mSearchWindowTv.startAnimation(mHideSearchWindowAnim);

        InputMethodUtil.hideInputMethod(mContext, mInputEt);
    }

    public boolean getIsSearchState() {
        return mIsSearchState;
    }
    
    /**
     * The show animation moves from an x offset of 1.0 of the view's width to 0; the hide
     * animation moves from 0 to 1.0. The y position stays fixed in both.
     */
    private void initAnim() {
        mShowSearchWindowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowSearchWindowAnim.setDuration(200);

        mHideSearchWindowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHideSearchWindowAnim.setDuration(200);
    }

    /**
     * Only RESULT_OK is handled. Code 316 (login from the hint) reloads the full list, 601
     * (search) closes the search bar, and 203 (login for favourites) retries the favourites.
     */
    public void onViewResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 316) {
            login_hint.setVisibility(View.GONE);
            setView();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 601) {
            hideSearchBar();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 203) {
            setFavForumView();
        }
    }

    /**
     * Receives HomeService results for the full list. Code 1 shows the loading view, code 4
     * carries a CatAndForumList, and the other codes end a load with a message.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                showLoadingView();
                break;

            case 4: {
                dismissLoadingView();
                // Only a pull refresh leaves the header open, so only then is it reset.
                if (isUpdate) {
                    onRefreshComplete();
                    isUpdate = false;
                }
                exList.setVisibility(View.VISIBLE);
                mCatAndForumlsit = (CatAndForumList)msg.obj;
                groups = mCatAndForumlsit.getGroup();
                childs = mCatAndForumlsit.getChilds();
                // Each group map supplies the key g, and each child map supplies title and
                // todayposts. The child maps also carry fid, which is read on click.
                adapter = new MyExpandableListAdapter(mContext, groups, R.layout.group, new String[] {"g"}, new int[] {R.id.groupto}, childs, R.layout.child, new String[] {"title", "todayposts"}, new int[] {
                        R.id.childname, R.id.todayposts}, exList);
                exList.setAdapter(adapter);  
                
                // Every group is expanded so that all boards show without a tap.
                for (int i = 0; i < groups.size(); i++) {
                    exList.expandGroup(i);
                }
                break;
            }

            // With nothing loaded yet, the retry button shows the error; once a list is on screen
            // it stays visible and only a toast appears.
            case 2:
                dismissLoadingView();
                if (mCatAndForumlsit == null) {
                    btn_refresh.setVisibility(View.VISIBLE);
                    btn_refresh_text.setVisibility(View.VISIBLE);
                    btn_refresh_text.setText(R.string.load_error_tv);
                } else {
                    showToastShort(R.string.no_net_and_check);
                }
                onRefreshComplete();
                break;

            case 5: {
                dismissLoadingView();
                // Here msg.obj is the error text, which is shown in the same two ways as for code
                // 2.
                String errorMsg = (String)msg.obj;
                if (mCatAndForumlsit == null) {
                    btn_refresh.setVisibility(View.VISIBLE);
                    btn_refresh_text.setVisibility(View.VISIBLE);
                    btn_refresh_text.setText(errorMsg);
                } else {
                    showToastShort(errorMsg);
                }

                break;
            }
            // An empty result follows the same retry-or-toast rule, then closes the header.
            case 4104: {
                dismissLoadingView();
                if (mCatAndForumlsit == null) {
                    btn_refresh.setVisibility(View.VISIBLE);
                    btn_refresh_text.setVisibility(View.VISIBLE);
                    btn_refresh_text.setText(R.string.no_plate_yet);
                } else {
                    showToastShort(R.string.no_plate_yet);
                }
                onRefreshComplete();
                break;
            }
            case 6: {
                showToastShort(R.string.forum_list_load_error);
                break;
            }
            case 3:
                onRefreshComplete();
                break;
            default:
                break;
            }
        }
    };

    // 处理收藏版块的消息句柄
    public Handler favHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                showLoadingView();
                break;

            // Same rebuild as code 4 in handler, but fed with the favourite boards.
            case 4: {
                dismissLoadingView();
                exList.setVisibility(View.VISIBLE);
                mCatAndForumlsit = (CatAndForumList)msg.obj;
                groups = mCatAndForumlsit.getGroup();
                childs = mCatAndForumlsit.getChilds();
                adapter = new MyExpandableListAdapter(mContext, groups, R.layout.group, new String[] {"g"}, new int[] {R.id.groupto}, childs, R.layout.child, new String[] {"title", "todayposts"}, new int[] {
                        R.id.childname, R.id.todayposts}, exList);
                exList.setAdapter(adapter);
                
                for (int i = 0; i < groups.size(); i++) {
                    exList.expandGroup(i);
                }
                break;
            }

            case 2:
                dismissLoadingView();
                if (mCatAndForumlsit == null) {
                    btn_refresh.setVisibility(View.VISIBLE);
                    btn_refresh_text.setVisibility(View.VISIBLE);
                    btn_refresh_text.setText(R.string.load_error_tv);
                } else {
                    showToastShort(R.string.no_net_and_check);
                }
                onRefreshComplete();
                break;

            case 3:
                onRefreshComplete();
                break;

            // Codes 5 to 8 clear mCatAndForumlsit, so a later failure in either handler shows the
            // retry button instead of a toast.
            case 5: {
                dismissLoadingView();
                mCatAndForumlsit = null;
                showToastShort(R.string.no_net_and_check);
                break;
            }
            case 6: {
                dismissLoadingView();
                mCatAndForumlsit = null;
                showToastShort("没有收藏记录");
                break;
            }
            case 7: {
                dismissLoadingView();
                mCatAndForumlsit = null;
                showToastShort("没有收藏记录");
                break;
            }
            // Login needed: asks for login with request code 203 and hides the list, so the
            // favourites reload after a successful login.
            case 16: {
                dismissLoadingView();
                showToastShort(R.string.login_tip);
                goLogin(203);
                mCatAndForumlsit = null;
                exList.setVisibility(View.GONE);
                break;
            }
            case 8: {
                dismissLoadingView();
                // Here msg.obj is the error text, shown as a toast.
                String error = (String)msg.obj;
                showToastShort(error);
                mCatAndForumlsit = null;
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Moves the highlight from the previously tapped row to this one, then opens the board. The
     * cast assumes that each child row's root view is a RelativeLayout.
     */
    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            if (oldView == null) {
                oldView = (RelativeLayout)v;
                oldView.setBackgroundColor(mContext.getResources().getColor(R.color.child_press_true));
            } else {
                // 恢复上一个条目的背景，并高亮当前条目
                oldView.setBackgroundResource(R.drawable.child_list_item_selector);

                v.setBackgroundColor(mContext.getResources().getColor(R.color.child_press_true));
                oldView = (RelativeLayout)v;
            }
            adapter.setChildColor(groupPosition, childPosition);

            // fid and title come from the child maps the adapter was built from, so the positions
            // must match the current childs list.
            String fid = childs.get(groupPosition).get(childPosition).get("fid");
            String title = childs.get(groupPosition).get(childPosition).get("title");
            onClickItem(fid, title);
            return true;
        }

    };

    /**
     * Last highlighted child row. It gets back its selector background when another row is tapped.
     */
    private RelativeLayout oldView;

    /**
     * Called with the chosen popup row, and reloads only when the choice changes. Both load
     * methods set mCurrentTypeIndex and the label again themselves.
     */
    PopupWindowUtil.PopupWindowSelectListener mPWSlistener = new PopupWindowUtil.PopupWindowSelectListener() {

        @Override
        public void selectItem(int position) {
            if (mCurrentTypeIndex != position) {
                mCurrentTypeIndex = position;
                mForumTypeTv.setText(data.get(position));
                if (position == 0) {
                    setView();
                } else {
                    setFavForumView();
                }
            }
        }

    };

    /**
     * Returns false in every case, so the list still scrolls and handles clicks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The start is recorded once per gesture and only at the top. ACTION_MOVE records it
            // later if the list reaches the top during the drag.
            if (firstItemIndex == 0 && !isRecored) {
                isRecored = true;
                startY = (int)event.getY();
            }
            break;

        case MotionEvent.ACTION_UP:

            // On release, a pull short of the threshold snaps back to DONE, while one past it
            // starts a refresh through upDateView.
            if (state != REFRESHING && state != LOADING) {
                if (state == DONE) {
                }
                if (state == PULL_To_REFRESH) {
                    state = DONE;
                    changeHeaderViewByState();
                }

                if (state == RELEASE_To_REFRESH) {
                    state = REFRESHING;
                    changeHeaderViewByState();
                    upDateView();
                }
            }

            // Resets the gesture flags so the next touch records a new start.
            isRecored = false;
            isBack = false;

            break;

        case MotionEvent.ACTION_MOVE:
            int tempY = (int)event.getY();

            if (!isRecored && firstItemIndex == 0) {
                isRecored = true;
                startY = tempY;
            }

            // Moves are ignored while a refresh runs. The checks below run in order, so one move
            // can pass through more than one state.
            if (state != REFRESHING && isRecored && state != LOADING) {
                if (state == RELEASE_To_REFRESH) {
                    // With a 60 px header the threshold is 180 px of finger travel, because the
                    // distance is divided by RATIO 3. Dropping under 180 returns to
                    // PULL_To_REFRESH; moving back to the start or above it hides the header.
                    if (((tempY - startY) / RATIO < headContentHeight) && (tempY - startY) > 0) {
                        state = PULL_To_REFRESH;
                        changeHeaderViewByState();

                    } else if (tempY - startY <= 0) {
                        state = DONE;
                        changeHeaderViewByState();
                    }
                }

                if (state == PULL_To_REFRESH) {
                    if ((tempY - startY) / RATIO >= headContentHeight) {
                        state = RELEASE_To_REFRESH;
                        isBack = true;
                        changeHeaderViewByState();

                    } else if (tempY - startY <= 0) {
                        state = DONE;
                        changeHeaderViewByState();
                    }
                }

                // From DONE, any downward move starts a pull.
                if (state == DONE) {
                    if (tempY - startY > 0) {
                        state = PULL_To_REFRESH;
                        changeHeaderViewByState();                       
                    }
                }

                // The header follows the finger at a third of its speed: a 90 px drag on a 60 px
                // header gives padding -60 + 30 = -30.
                if (state == PULL_To_REFRESH) {
                    headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);

                }

                // Past the threshold the padding turns positive. For example, a 240 px drag on a
                // 60 px header gives 80 - 60 = 20.
                if (state == RELEASE_To_REFRESH) {
                    headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
                }

            }

            break;
        }

        return false;
    }

    /**
     * Keeps firstItemIndex current for onTouch.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Measures a view that has not been laid out yet. Missing layout params default to full width
     * and wrap height. A positive fixed height is measured exactly; otherwise the height is left
     * unspecified, so the view reports the height it wants.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * REFRESHING pins the header fully open with the spinner showing. DONE hides the header again
     * and resets the arrow image.
     */
    private void changeHeaderViewByState() {
        switch (state) {
        case RELEASE_To_REFRESH:
            arrowImageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tipsTextview.setVisibility(View.VISIBLE);
            lastUpdatedTextView.setVisibility(View.VISIBLE);

            arrowImageView.clearAnimation();
            arrowImageView.startAnimation(animation);

            tipsTextview.setText(mContext.getResources().getString(R.string.release_to_refresh));

            break;
        case PULL_To_REFRESH:
            progressBar.setVisibility(View.GONE);
            tipsTextview.setVisibility(View.VISIBLE);
            lastUpdatedTextView.setVisibility(View.VISIBLE);
            arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.VISIBLE);

            // 是由RELEASE_To_REFRESH状态转变来的
            if (isBack) {
                isBack = false;
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(reverseAnimation);

                tipsTextview.setText(mContext.getResources().getString(R.string.pull_down_refresh));
            } else {
                tipsTextview.setText(mContext.getResources().getString(R.string.pull_down_refresh));
            }
            break;

        case REFRESHING:

            headView.setPadding(0, 0, 0, 0);

            progressBar.setVisibility(View.VISIBLE);
            arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.GONE);
            tipsTextview.setText(mContext.getResources().getString(R.string.refresh_ing));
            lastUpdatedTextView.setVisibility(View.VISIBLE);

            break;
        case DONE:
            headView.setPadding(0, -1 * headContentHeight, 0, 0);

            progressBar.setVisibility(View.GONE);
            arrowImageView.clearAnimation();
            arrowImageView.setImageResource(R.drawable.arrow);
            tipsTextview.setText(mContext.getResources().getString(R.string.pull_down_refresh));
            lastUpdatedTextView.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * Current pull-to-refresh state, one of the constants above. It starts as DONE, with the
     * header hidden.
     */
    private int state = DONE;

    /**
     * Ends a refresh, and is also called after failures. It sets the last-update text to the
     * current local time and hides the header.
     */
    public void onRefreshComplete() {
        state = DONE;
        lastUpdatedTextView.setText(mContext.getResources().getString(R.string.lately_refresh) + new Date().toLocaleString());
        changeHeaderViewByState();
    }

    // 点击跳转
    public void onClickItem(String fid, String title) {
        // Opens PostsListActivity with the board's fid and title as extras, then runs the base
        // transition.
        Intent intent = new Intent(mContext, PostsListActivity.class);
        intent.putExtra("fid", fid);
        intent.putExtra("title", title);
        mActivity.startActivity(intent);
        onGoTransition();
    }

}
