/*
 * Shows a list of forum posts that the user can switch between five listing types, headed by an ad
 * gallery with a row of radio-button dots and a title. The first load goes through setView or
 * showFocusType into handler. A pull to refresh goes through refreshHandler, and a scroll to the
 * bottom asks for the next page through loadHandler; each of these reacts to the same message
 * codes in its own way. All three paths share postsData, page, mCurrentTypeIndex, changeItem and
 * loadingmore, and a FocusImgListAdapter is used for type index 4 while a FocusListAdapter is used
 * for the other types. initView has to run first, because it binds every view and fills the
 * parallel label and type lists that the other methods index into.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity3824.PostsListActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.ThreadDetailActivity;
import com.torvivex.client.adapter.AdGalleryAdapter;
import com.torvivex.client.adapter.FocusImgListAdapter;
import com.torvivex.client.adapter.FocusListAdapter;
import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.AdService;
import com.torvivex.client.service.FocusThreadService;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.PopupWindowUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 推荐关注页面。根据不同类型，加载列表数据。
 * 
 */
public class FocusView extends BaseView implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    
    /**
     * Anchor view for the popup that chooses the listing type; it is looked up in the parent
     * container in initView.
     */
    private View                             mFocusBarView          = null;
    /**
     * Shows the label of the current type, and opens the type popup when clicked through onClick.
     */
    private TextView                         mFocusTypeTv           = null;
    /**
     * Data of the list on screen, or null until a first successful result arrives. The handlers
     * test it for null to decide between showing the full-screen retry button and only a toast. A
     * next-page load appends its rows into this object's forum list.
     */
    private PostsDataBean                    postsData              = null;
    /**
     * Pull-to-refresh list that carries the ad header, the loading footer and the post rows; its
     * refresh and load callbacks are the two listeners below.
     */
    private PullToRefreshRightListView       listView               = null;
    private LinearLayout                     headerView             = null;
    /**
     * Adapter for type indexes 0 to 3; it is rebuilt when changeItem is set and otherwise updated
     * through notifyList.
     */
    private FocusListAdapter                 rightListAdapter       = null;
    /**
     * Adapter for type index 4, kept apart from rightListAdapter so that switching back and forth
     * can reuse or rebuild each one on its own.
     */
    private FocusImgListAdapter              focusImgListAdapter    = null;
    /**
     * Retry button that handler shows when the first load fails or comes back empty; clicking it
     * runs the click_to_refresh branch of onClick.
     */
    private TextView                         btn_refresh            = null;
    /**
     * Message shown next to the retry button, set to either load_error_tv or load_empty_data.
     */
    private TextView                         btn_refresh_text       = null;
    /**
     * Service singleton for list requests. It is null until setView or requestData assigns it, and
     * the refresh and load listeners call it without checking.
     */
    private FocusThreadService               rigthService           = null;
    private RecommendGallery                 recommend_gallery      = null;
    /**
     * Created by the ad callback on the first non-empty ad list and reused on later ones; it also
     * owns the rotation timer that onRefresh cancels.
     */
    private AdGalleryAdapter                 galleryAdapter         = null;
    /**
     * Holds one radio-button dot per ad, with ids 0 to size-1, rebuilt by
     * createRecommendTitlePoint.
     */
    private RadioGroup                       title_point            = null;
    private TextView                         recommend_title        = null;
    private RelativeLayout                   recommend_layout       = null;
    /**
     * Loading panel in the parent container. onClick shows it only when neither posts nor ads are
     * on screen, and handler hides it after every message.
     */
    private LinearLayout                     focus_load_layout      = null;
    private ViewPager                        viewPager              = null;
    /**
     * Set when the user picks a different type, so that the next result builds a fresh adapter of
     * the right kind instead of notifying the old one. handler clears it once the new adapter is
     * set.
     */
    private boolean                          changeItem             = false;
    /**
     * Guard against overlapping next-page requests: set when one is sent, and cleared by
     * loadHandler on success or error and by a type change.
     */
    private boolean                          loadingmore            = false;
    /**
     * Display labels for the popup and mFocusTypeTv; entry i names the request type at entry i of
     * type.
     */
    List<String>                             data                   = new ArrayList<String>();
    /**
     * Request type codes, filled in the same order as data, so index 4 is TYPE_PIC, the one that
     * uses the image adapter.
     */
    List<String>                             type                   = new ArrayList<String>();
    /**
     * Index into data and type, from 0 to 4; it selects both the request type and which adapter is
     * used.
     */
    int                                      mCurrentTypeIndex      = 0;
    /**
     * Time in milliseconds of the latest requestData call, or 0 before any; read through
     * getLastRefreshTime.
     */
    long                                     mLastRefreshTime       = 0L;
    
    /**
     * Number of the last page shown, as a decimal string. Refresh, a type change and showFocusType
     * reset it to "1", and loadHandler advances it only when a next page arrives.
     */
    private String                           page                   = "1";
    
    /**
     * Receives the results of requestData for a first load or a type change; msg.what picks the
     * outcome, and code 4 carries a PostsDataBean in msg.obj.
     */
    private Handler                          handler                = new Handler() {
                                                                        @Override
                                                                        public void handleMessage(Message msg) {
                                                                            
                                                                            // Pull-to-refresh is turned off in initView and
                                                                            // turned on here by the first code other than 1, so
                                                                            // pulling only works once a request has settled.
                                                                            if (msg.what != 1) {
                                                                                listView
                                                                                        .setRefreshable(true);
                                                                            }
                                                                            
                                                                            switch (msg.what) {
                                                                            
                                                                                // Code 1 only shows the loading view and leaves
                                                                                // refresh turned off.
                                                                                case 1:{
                                                                                    showLoadingView();
                                                                                    break;
                                                                                }
                                                                                
                                                                                // With nothing loaded yet, the retry button and the
                                                                                // error text take the screen; with a list already
                                                                                // shown, that list stays and only a toast reports
                                                                                // the failure.
                                                                                case 2:{
                                                                                    listView
                                                                                            .removeFooterView();
                                                                                    dismissLoadingView();
                                                                                    if (postsData == null) {
                                                                                        btn_refresh
                                                                                                .setVisibility(View.VISIBLE);
                                                                                        btn_refresh_text
                                                                                                .setVisibility(View.VISIBLE);
                                                                                        btn_refresh_text
                                                                                                .setText(R.string.load_error_tv);
                                                                                    } else {
                                                                                        showToastShort(R.string.not_net_and_refresh_failure);
                                                                                    }
                                                                                    
                                                                                    break;
                                                                                }
                                                                                
                                                                                // Success path: the retry controls are hidden and
                                                                                // the list is filled from msg.obj.
                                                                                case 4: {
                                                                                    dismissLoadingView();
                                                                                    
                                                                                    btn_refresh
                                                                                            .setVisibility(View.GONE);
                                                                                    btn_refresh_text
                                                                                            .setVisibility(View.GONE);
                                                                                    // The new result replaces postsData as a whole,
                                                                                    // since a first load starts again from page one.
                                                                                    // This holds even when its list is empty, so later
                                                                                    // failures then show a toast rather than the retry
                                                                                    // button.
                                                                                    postsData = (PostsDataBean)msg.obj;
                                                                                    // An empty forum list only gets a long toast, and
                                                                                    // the adapters and the rows on screen are left as
                                                                                    // they were.
                                                                                    if (postsData.getForumlist()
                                                                                            .size() > 0) {
                                                                                        // Index 4 is the picture type, which needs
                                                                                        // FocusImgListAdapter; every other index uses
                                                                                        // FocusListAdapter.
                                                                                        if (mCurrentTypeIndex != 4) {
                                                                                            if (rightListAdapter != null) {
                                                                                                // After a type change a new adapter is built and
                                                                                                // set, because the old one still holds rows of the
                                                                                                // previous type; without a change the same adapter
                                                                                                // is updated through notifyList.
                                                                                                if (changeItem) {
                                                                                                    rightListAdapter = new FocusListAdapter(
                                                                                                            mContext,
                                                                                                            postsData.getForumlist());
                                                                                                    // The new adapter is attached, and then the footer
                                                                                                    // is removed and set again, the same order used
                                                                                                    // after every change of list content in this class.
                                                                                                    listView.setAdapter(rightListAdapter);
                                                                                                    listView.removeFooterView();
                                                                                                    listView.setFooterView();
                                                                                                    // Cleared so that later results of the same type go
                                                                                                    // through notifyList instead of rebuilding the
                                                                                                    // adapter.
                                                                                                    changeItem = false;
                                                                                                } else {
                                                                                                    rightListAdapter
                                                                                                            .notifyList(postsData.getForumlist());
                                                                                                    listView.removeFooterView();
                                                                                                    listView.setFooterView();
                                                                                                }
                                                                                            } else {
                                                                                                // First result for the text types: no adapter exists
                                                                                                // yet, so one is built whether or not changeItem is
                                                                                                // set.
                                                                                                rightListAdapter = new FocusListAdapter(
                                                                                                        mContext,
                                                                                                        postsData.getForumlist());
                                                                                                listView.setAdapter(rightListAdapter);
                                                                                                listView.removeFooterView();
                                                                                                listView.setFooterView();
                                                                                                changeItem = false;
                                                                                            }
                                                                                        } else {
                                                                                            
                                                                                            // Same choice as above for the picture type, using
                                                                                            // focusImgListAdapter, which also takes the list
                                                                                            // view.
                                                                                            if (focusImgListAdapter != null) {
                                                                                                if (changeItem) {
                                                                                                    focusImgListAdapter = new FocusImgListAdapter(
                                                                                                            mContext,
                                                                                                            listView, postsData.getForumlist());
                                                                                                    listView.setAdapter(focusImgListAdapter);
                                                                                                    listView.removeFooterView();
                                                                                                    listView.setFooterView();
                                                                                                    changeItem = false;
                                                                                                } else {
                                                                                                    focusImgListAdapter
                                                                                                            .notifyList(postsData.getForumlist());
                                                                                                    listView.removeFooterView();
                                                                                                    listView.setFooterView();
                                                                                                }
                                                                                            } else {
                                                                                                // First result for the picture type: a new
                                                                                                // FocusImgListAdapter is built and attached, and
                                                                                                // changeItem is cleared.
                                                                                                focusImgListAdapter = new FocusImgListAdapter(
                                                                                                        mContext,
                                                                                                        listView, postsData.getForumlist());
                                                                                                listView.setAdapter(focusImgListAdapter);
                                                                                                listView.removeFooterView();
                                                                                                listView.setFooterView();
                                                                                                changeItem = false;
                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        showToastLong(R.string.load_empty_data);
                                                                                    }
                                                                                    break;
                                                                                }
                                                                                
                                                                                // Code 5 is handled as an empty result: the retry
                                                                                // controls show load_empty_data when nothing is
                                                                                // loaded, and otherwise a short toast says the same.
                                                                                case 5:
                                                                                    dismissLoadingView();
                                                                                    listView.removeFooterView();
                                                                                    if (postsData == null) {
                                                                                        btn_refresh
                                                                                                .setVisibility(View.VISIBLE);
                                                                                        btn_refresh_text
                                                                                                .setVisibility(View.VISIBLE);
                                                                                        btn_refresh_text
                                                                                                .setText(R.string.load_empty_data);
                                                                                    } else {
                                                                                        showToastShort(R.string.load_empty_data);
                                                                                    }
                                                                                    break;
                                                                                // Code 7 is handled exactly like code 2: the error
                                                                                // text with the retry button, or a toast when a list
                                                                                // is already shown.
                                                                                case 7:
                                                                                    dismissLoadingView();
                                                                                    listView.removeFooterView();
                                                                                    if (postsData == null) {
                                                                                        btn_refresh
                                                                                                .setVisibility(View.VISIBLE);
                                                                                        btn_refresh_text
                                                                                                .setVisibility(View.VISIBLE);
                                                                                        btn_refresh_text
                                                                                                .setText(R.string.load_error_tv);
                                                                                    } else {
                                                                                        showToastShort(R.string.not_net_and_refresh_failure);
                                                                                    }
                                                                                    break;
                                                                                
                                                                                // Code 8 is handled exactly like code 5.
                                                                                case 8: {
                                                                                    dismissLoadingView();
                                                                                    listView.removeFooterView();
                                                                                    
                                                                                    if (postsData == null) {
                                                                                        btn_refresh
                                                                                                .setVisibility(View.VISIBLE);
                                                                                        btn_refresh_text
                                                                                                .setVisibility(View.VISIBLE);
                                                                                        btn_refresh_text
                                                                                                .setText(R.string.load_empty_data);
                                                                                    } else {
                                                                                        showToastShort(R.string.load_empty_data);
                                                                                    }
                                                                                    break;
                                                                                }
                                                                                default:
                                                                                    break;
                                                                            }
                                                                            // Runs after every code, 1 included, so the panel
                                                                            // that onClick may have just shown is hidden as soon
                                                                            // as any message arrives.
                                                                            focus_load_layout
                                                                                    .setVisibility(View.GONE);
                                                                        }
                                                                        
                                                                    };
    
    /**
     * Receives the results of a pull to refresh, which always asks for page "1"; each branch has
     * to end the refresh header, or it would stay open.
     */
    private Handler                          refreshHandler         = new Handler() {
                                                                        
                                                                        @Override
                                                                        public void handleMessage(
                                                                                Message msg) {
                                                                            super.handleMessage(msg);
                                                                            switch (msg.what) {
                                                                                // A failed refresh keeps the current list, shows a
                                                                                // long toast and closes the header through
                                                                                // refreshError.
                                                                                case 2:
                                                                                    showToastLong(R.string.refresh_failure);
                                                                                    refreshError();
                                                                                    break;
                                                                                
                                                                                case 4: {
                                                                                    dismissLoadingView();
                                                                                    btn_refresh
                                                                                            .setVisibility(View.GONE);
                                                                                    btn_refresh_text
                                                                                            .setVisibility(View.GONE);
                                                                                    // postsData is replaced only by a non-empty result;
                                                                                    // an empty page one leaves the old rows on screen
                                                                                    // and just closes the header.
                                                                                    PostsDataBean pData = (PostsDataBean)msg.obj;
                                                                                    if (pData.getForumlist()
                                                                                            .size() < 1) {
                                                                                        listView.onRefreshComplete();
                                                                                    } else {
                                                                                        postsData = pData;
                                                                                        // showFocusListView either rebuilds or notifies the
                                                                                        // adapter for the current type with the new page
                                                                                        // one.
                                                                                        showFocusListView();
                                                                                        listView.onRefreshComplete();
                                                                                    }
                                                                                    break;
                                                                                }
                                                                                
                                                                                // Code 5 hides the retry controls and closes the
                                                                                // header, and shows a toast only when no list has
                                                                                // ever loaded.
                                                                                case 5: {
                                                                                    btn_refresh
                                                                                            .setVisibility(View.GONE);
                                                                                    btn_refresh_text
                                                                                            .setVisibility(View.GONE);
                                                                                    listView.onRefreshComplete();
                                                                                    if (postsData == null) {
                                                                                        showToastShort(R.string.load_empty_data);
                                                                                    }
                                                                                    break;
                                                                                }
                                                                                
                                                                                // Codes 7 and 8 close the header and remove the
                                                                                // footer without a message.
                                                                                case 7:
                                                                                case 8:
                                                                                    refreshError();
                                                                                default:
                                                                                    break;
                                                                            }
                                                                        }
                                                                    };
    
    /**
     * Runs when the user pulls the list down: it reloads the ads with a forced update, resets
     * paging and asks for page one of the current type through refreshHandler.
     */
    private PullToRefreshRightListView.OnRefreshListener refreshListener = new PullToRefreshRightListView.OnRefreshListener() {
                                                                        
                                                                        @Override
                                                                        public void onRefresh() {
                                                                            
                                                                            // The running rotation timer is stopped before the
                                                                            // ads are fetched again, so it does not keep cycling
                                                                            // the old set while the callback is pending.
                                                                            if (galleryAdapter != null) {
                                                                                galleryAdapter
                                                                                        .timerCancle();
                                                                            }
                                                                            setHeaderView(true);
                                                                            rigthService
                                                                                    .initService(mContext);
                                                                            // page goes back to "1" before the request, so the
                                                                            // next scroll to the bottom asks for page 2 of the
                                                                            // refreshed list.
                                                                            page = "1";
                                                                            rigthService
                                                                                    .requestFocusData(
                                                                                            refreshHandler,
                                                                                            type.get(mCurrentTypeIndex),
                                                                                            page,
                                                                                            true);
                                                                            
                                                                        }
                                                                    };
    /**
     * Runs when the list is scrolled to its end; at most one next-page request is in flight, which
     * the loadingmore flag ensures.
     */
    private PullToRefreshRightListView.OnLoadListener loadListener  = new PullToRefreshRightListView.OnLoadListener() {
                                                                        
                                                                        @Override
                                                                        public void onLoad() {
                                                                            
                                                                            // While a request is in flight, further load
                                                                            // callbacks are ignored until loadHandler clears the
                                                                            // flag.
                                                                            if (!loadingmore) {
                                                                                // The total page count comes from the page info of
                                                                                // the current postsData and is parsed as an int, as
                                                                                // is the current page string.
                                                                                PageInfo pageinfo = postsData
                                                                                        .getPageinfo();
                                                                                String totalPage = pageinfo
                                                                                        .getTotalPage();
                                                                                int pageTotal = Integer
                                                                                        .parseInt(totalPage);
                                                                                int pageNow = Integer
                                                                                        .parseInt(page);
                                                                                if (pageNow < pageTotal) {
                                                                                    // The next page is requested, and page is advanced
                                                                                    // only when it arrives. For example, with page "2"
                                                                                    // and a total of 5, page "3" is requested.
                                                                                    rigthService
                                                                                            .initService(mContext);
                                                                                    rigthService
                                                                                            .requestFocusData(
                                                                                                    loadHandler,
                                                                                                    type.get(mCurrentTypeIndex),
                                                                                                    pageNow + 1 + "",
                                                                                                    true);
                                                                                    // The flag is set only after the request is sent,
                                                                                    // and stays set until loadHandler gets a result or a
                                                                                    // type change clears it.
                                                                                    loadingmore = true;
                                                                                } else {
                                                                                    // Last page reached: for example, page "5" with a
                                                                                    // total of 5 goes here, so the list is told loading
                                                                                    // is over, the footer is removed and a toast says
                                                                                    // so.
                                                                                    listView.onLoadOver();
                                                                                    listView.removeFooterView();
                                                                                    showToastShort(R.string.load_over);
                                                                                }
                                                                                
                                                                            }
                                                                            
                                                                        }
                                                                    };
    /**
     * Receives the next-page results sent by loadListener; every branch ends the load state of the
     * list and clears loadingmore, directly or through onLoadError.
     */
    private Handler                          loadHandler            = new Handler() {
                                                                                    
                                                                                    @Override
                                                                                    public void handleMessage(
                                                                                            Message msg) {
                                                                                        super.handleMessage(msg);
                                                                                        switch (msg.what) {
                                                                                            // Success: the load state is closed and the guard is
                                                                                            // cleared so that the next scroll can ask for
                                                                                            // another page.
                                                                                            case 4:
                                                                                                listView.onLoadComplete();
                                                                                                loadingmore = false;
                                                                                                // page is advanced only here, for example from "2"
                                                                                                // to "3", so a failed load leaves it alone and the
                                                                                                // next scroll asks for the same page again.
                                                                                                page = Integer.parseInt(page) + 1 + "";
                                                                                                btn_refresh
                                                                                                        .setVisibility(View.GONE);
                                                                                                btn_refresh_text
                                                                                                        .setVisibility(View.GONE);
                                                                                                PostsDataBean pData = (PostsDataBean)msg.obj;
                                                                                                // The new rows are appended to the existing list
                                                                                                // instead of replacing it, and showFocusListView
                                                                                                // then shows the combined list.
                                                                                                postsData
                                                                                                        .getForumlist()
                                                                                                        .addAll(pData.getForumlist());
                                                                                                showFocusListView();
                                                                                                break;
                                                                                            
                                                                                            // Code 5 ends loading through onLoadError and adds a
                                                                                            // toast only when no list data exists.
                                                                                            case 5:
                                                                                                onLoadError();
                                                                                                if (postsData == null) {
                                                                                                    
                                                                                                    showToastShort(R.string.load_empty_data);
                                                                                                }
                                                                                                
                                                                                                break;
                                                                                            // Codes 7, 2 and 8 end loading silently; onLoadError
                                                                                            // also clears loadingmore so the load can be tried
                                                                                            // again.
                                                                                            case 7:
                                                                                            case 2:
                                                                                            case 8:
                                                                                                onLoadError();
                                                                                                break;
                                                                                            
                                                                                        default:
                                                                                            break;
                                                                                        }
                                                                                        
                                                                                        
                                                                                    }
                                                                                    
                                                                                };
    
    /**
     * Receives the index picked in the type popup opened by onClick.
     */
    PopupWindowUtil.PopupWindowSelectListener mPWSlistener          = new PopupWindowUtil.PopupWindowSelectListener() {
                                                                        
                                                                        @Override
                                                                        public void selectItem(
                                                                                int select) {
                                                                            
                                                                            // Picking the type already shown sends no request
                                                                            // and only clears changeItem.
                                                                            if (mCurrentTypeIndex == select) {
                                                                                changeItem = false;
                                                                            } else {
                                                                                // For a new type every piece of list state is reset:
                                                                                // changeItem forces a fresh adapter, the guard of
                                                                                // any load still in flight is dropped, and paging
                                                                                // starts again at "1" before showFocusType sends the
                                                                                // request.
                                                                                changeItem = true;
                                                                                loadingmore = false;
                                                                                mCurrentTypeIndex = select;
                                                                                page = "1";
                                                                                
                                                                                showFocusType(select);
                                                                            }
                                                                        }
                                                                    };
    
    
    
    /**
     *初始化页面
     */
    public void initView(Context context, ViewPager mPager, View parentContainer) {
        // Base setup runs first, since the lines below use mContext, which this class does not
        // declare itself.
        super.initView(context);
        viewPager = mPager;
        mFocusBarView = parentContainer.findViewById(R.id.main_focus_bar);
        mFocusTypeTv = (TextView)parentContainer.findViewById(R.id.main_focus_type);
        // The type label forwards clicks to onClick in this class, which opens the popup.
        mFocusTypeTv.setOnClickListener(this);
        
        // The header is inflated without a parent and attached to the list as a header view
        // further down.
        headerView = (LinearLayout)LayoutInflater.from(mContext).inflate(
                R.layout.right_list_header, null);
        recommend_layout = (RelativeLayout)headerView
                .findViewById(R.id.recommend_layout);
        title_point = (RadioGroup)headerView.findViewById(R.id.title_point);
        recommend_title = (TextView)headerView.findViewById(R.id.recommend_title);
        recommend_gallery = (RecommendGallery)headerView
                .findViewById(R.id.recommend_gallery);
        // The gallery passes item clicks and selections to this class and does not give callbacks
        // during a fling, so the dots and title update once scrolling settles.
        recommend_gallery.setSpacing(6);
        recommend_gallery.setPager(viewPager);
        recommend_gallery.setOnItemClickListener(this);
        recommend_gallery.setOnItemSelectedListener(this);
        recommend_gallery.setCallbackDuringFling(false);
        recommend_gallery.setFocusable(false);
        
        // The loading panel, the retry button and the list come from the parent container, and the
        // small loading row from the header.
        focus_load_layout = (LinearLayout)parentContainer
                .findViewById(R.id.focus_load_layout);
        // These three are inherited fields, filled here from the header layout.
        load_layout = (LinearLayout)headerView.findViewById(R.id.right_load_data);
        load_pb = (ProgressBar)headerView.findViewById(R.id.right_load_pb);
        load_tv = (TextView)headerView.findViewById(R.id.right_load_tv);
        btn_refresh = (TextView)parentContainer.findViewById(R.id.click_to_refresh);
        btn_refresh_text = (TextView)parentContainer
                .findViewById(R.id.click_to_refresh_text);
        btn_refresh.setOnClickListener(this);
        listView = (PullToRefreshRightListView)parentContainer
                .findViewById(R.id.right_list);
        // The header goes in before any adapter is set, which happens only later in the handlers.
        listView.addHeaderView(headerView);
        listView.setonRefreshListener(refreshListener);
        listView.setonLoadListener(loadListener);
        // Refresh stays off until handler gets its first code other than 1.
        listView.setRefreshable(false);
        listView.setOnItemClickListener(this);
        listView.setLongClickable(true);
        listView.setFocusable(false);
        
        // The ads load at once without a forced update; onRefresh and the retry click call it
        // again with true.
        setHeaderView(false);
        
        // Labels and type codes are appended in pairs, so the index the popup returns for a label
        // is also the index of its request type. The label strings are shown as they are.
        data.add("新帖");
        type.add(FocusThreadService.TYPE_NEW);
        data.add("热帖");
        type.add(FocusThreadService.TYPE_HOT);
        data.add("最新回复");
        type.add(FocusThreadService.TYPE_REPLY);
        data.add("精华");
        type.add(FocusThreadService.TYPE_DIGEST);
        data.add("图文列表");
        type.add(FocusThreadService.TYPE_PIC);
        
        // mCurrentTypeIndex is still 0 here, so the first label is shown until setView or a popup
        // choice changes it.
        mFocusTypeTv.setText(data.get(mCurrentTypeIndex));
        
        // Registers for theme changes and then applies the current theme once, so the views match
        // it from the start.
        mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
        switchTheme();
    }
    
    /**
     * Only passes the theme switch on to the base class.
     */
    public void switchTheme() {
        super.switchTheme();
    }
    
    /*为tab标签添加请求数据*/
    public void setView(int TypeIndex) {
        // Stores the type index, shows its label, fetches and initialises the service, and then
        // sends the first-load request through requestData. page is not reset here, so the request
        // uses whatever page holds.
        mCurrentTypeIndex = TypeIndex;
        mFocusTypeTv.setText(data.get(mCurrentTypeIndex));
        rigthService = FocusThreadService.getInstance();
        rigthService.initService(mContext);
        requestData(type.get(mCurrentTypeIndex));
    }
    
    /**
     * Records the request time, sends the request for the given type and the current page to
     * handler, and saves mCurrentTypeIndex as a string under the focus_currentType setting.
     */
    public void requestData(String type) {
        mLastRefreshTime = System.currentTimeMillis();
        rigthService = FocusThreadService.getInstance();
        rigthService.requestFocusData(handler, type, page, false);
        SharedPreUtil.saveSetUpInfo(mContext, "focus_currentType",
                mCurrentTypeIndex + "");
    }
    
    /**
     * Returns the milliseconds of the latest requestData call, or 0 if none has run yet.
     */
    public long getLastRefreshTime() {
        return mLastRefreshTime;
    }
    
    
    /** 初始化焦点头部View */
    private void setHeaderView(boolean isUserUpdate) {
        // Loads the ads of the header through AdService and fills the gallery, the dots and the
        // title from the callback.
        AdService adService = AdService.getInstance();
        adService.initService(mContext);
        
        // isUserUpdate is true from onRefresh and the retry click and false from initView.
        adService.showAdData(new Handler(), isUserUpdate, "2",
                new AdService.AdDataCallback() {
                    
                    @Override
                    public void getAdData(AdListBean adListBean) {
                        // The callback returns without changes if the gallery is not bound.
                        if (recommend_gallery == null) {
                            return;
                        }
                        // Only a non-empty ad list changes the header; a null or empty list leaves
                        // the layout in its current visibility.
                        if (adListBean != null
                                && adListBean.getData() != null
                                && adListBean.getData().size() >= 1) {
                            recommend_layout.setVisibility(View.VISIBLE);
                            if (galleryAdapter == null) {
                                
                                // The gallery height is set to 0.6 of the screen width, for
                                // example 648 px on a 1080 px wide screen.
                                ViewGroup.LayoutParams lp = recommend_gallery
                                        .getLayoutParams();
                                lp.height = (int)(CommonUtil
                                        .getWidthPx(mActivity) * 0.6F);
                                
                                galleryAdapter = new AdGalleryAdapter(mContext,
                                        adListBean.getData(), recommend_gallery,
                                        0.6F);
                                recommend_gallery.setAdapter(galleryAdapter);
                                // The starting position is a multiple of the ad count, so the
                                // modulo used for the dots gives 0 and the first dot is checked;
                                // for example, 3 ads start at 300000000, and 300000000 % 3 is 0.
                                recommend_gallery
                                        .setSelection(adListBean.getData()
                                                .size() * 100000000);
                                createRecommendTitlePoint(adListBean.getData()
                                        .size());
                            } else {
                                // Existing adapter: the timer is stopped, the data swapped, the
                                // position reset and the dots rebuilt for the new count.
                                galleryAdapter.timerCancle();
                                galleryAdapter.notifyData(adListBean.getData());
                                recommend_gallery
                                        .setSelection(adListBean.getData()
                                                .size() * 100000000);
                                createRecommendTitlePoint(adListBean.getData()
                                        .size());
                            }
                            
                            // Automatic rotation starts only when getIsscroll is "1"; any other
                            // value stops the timer.
                            if ("1".equals(adListBean.getIsscroll())) {
                                galleryAdapter.setTimer(new Handler());
                            } else {
                                galleryAdapter.timerCancle();
                            }
                        }
                    }
                });
    }
    
    /** 创建焦点title部分 */
    private void createRecommendTitlePoint(int size) {
        // Old dots and the old check are cleared first, since the number of ads may change between
        // loads.
        title_point.removeAllViews();
        title_point.clearCheck();
        for (int i = 0; i < size; i++) {
            RadioButton rb = (RadioButton)LayoutInflater.from(mContext)
                    .inflate(R.layout.recommend_title_point, null);
            // Each dot gets its index as id, and a height taken from the recommend_rb_w dimension.
            rb.setId(i);
            int w = mContext.getResources().getDimensionPixelSize(
                    R.dimen.recommend_rb_w);
            rb.setHeight(w);
            // The dot for selected position % size is checked; size comes from a list that the
            // callback has checked to be non-empty, so the modulo never divides by zero.
            title_point.addView(rb);
        }
        ((RadioButton)title_point.getChildAt(recommend_gallery
                .getSelectedItemPosition() % size)).setChecked(true);
        
        // The title is taken from the adapter item at the raw gallery position, the same way
        // onItemSelected reads it.
        AdBean ad = (AdBean)galleryAdapter
                .getItem(recommend_gallery.getSelectedItemPosition());
        recommend_title.setText(ad.getAdTitle());
    }
    
    /**
     * Ends a failed or empty refresh: the retry controls are hidden, the refresh header is closed
     * and the footer removed.
     */
    private void refreshError() {
        btn_refresh.setVisibility(View.GONE);
        btn_refresh_text.setVisibility(View.GONE);
        listView.onRefreshComplete();
        listView.removeFooterView();
    }
    
    /** 展示焦点列表 */
    private void showFocusListView() {
        // Shows postsData in the adapter for the current type. Unlike handler it does not clear
        // changeItem, so until handler clears it each call builds a new adapter.
        if (mCurrentTypeIndex != 4) {
            // A new adapter is needed after a type change or when none exists for this type;
            // otherwise the full list goes through notifyList.
            if (changeItem || rightListAdapter == null) {
                rightListAdapter = new FocusListAdapter(mContext,
                        postsData.getForumlist());
                listView.setAdapter(rightListAdapter);
                listView.removeFooterView();
                listView.setFooterView();
            } else {
                rightListAdapter.notifyList(postsData.getForumlist());
                listView.removeFooterView();
                listView.setFooterView();
            }
        } else {
            // The same rule for the picture type at index 4, using focusImgListAdapter.
            if (changeItem || focusImgListAdapter == null) {
                focusImgListAdapter = new FocusImgListAdapter(mContext,
                        listView, postsData.getForumlist());
                listView.setAdapter(focusImgListAdapter);
                listView.removeFooterView();
                listView.setFooterView();
            } else {
                focusImgListAdapter.notifyList(postsData.getForumlist());
                listView.removeFooterView();
                listView.setFooterView();
            }
        }
    }
    
    /**
     * Ends a failed next-page load: the retry controls are hidden, loading state is closed, the
     * footer is removed and the guard is cleared.
     */
    private void onLoadError() {
        btn_refresh.setVisibility(View.GONE);
        btn_refresh_text.setVisibility(View.GONE);
        listView.onLoadComplete();
        listView.removeFooterView();
        loadingmore = false;
    }
    
    /**
     * Passes the header reset on to the list; before initView binds the list this does nothing.
     */
    public void resetHeaderViewState() {
        if (listView != null) {
            listView.resetHeaderViewState();
        }
    }

    @Override
    public void onClick(View paramView) {
        
        // Handles the two click targets registered in initView: the retry button and the type
        // label.
        switch (paramView.getId()) {
            case R.id.click_to_refresh:// 点击刷新图标
                btn_refresh.setVisibility(View.GONE);
                btn_refresh_text.setVisibility(View.GONE);
                // Retry forces an ad update and asks again for the current type through setView.
                setHeaderView(true);
                setView(mCurrentTypeIndex);
                // The loading panel shows only when neither posts nor ads are on screen, and
                // handler hides it on its next message.
                if ((postsData == null)
                        && (recommend_layout.getVisibility() == View.GONE)) {
                    focus_load_layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.main_focus_type:
                // Opens the label list under the focus bar, with the current index passed in; the
                // choice goes to mPWSlistener.
                PopupWindowUtil.showListPopupWindow(mContext, mFocusBarView, data,
                        mPWSlistener, mCurrentTypeIndex);
                break;
            default:
                break;
        }
    }
    
    /**
     * Starts a first load of the given type: it shows the loading view, hides the retry controls,
     * shows the label and requests page "1" through requestData.
     */
    public void showFocusType(int position) {
        
        showLoadingView();
        
        btn_refresh.setVisibility(View.GONE);
        btn_refresh_text.setVisibility(View.GONE);
        
        mFocusTypeTv.setText(data.get(position));
        page = "1";
        requestData(type.get(position));
    }
    
    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int position,
            long paramLong) {
        
        // A gallery tap reports the ad through postAdCount and then opens a target chosen by
        // getAdType.
        if (paramAdapterView == recommend_gallery) {
            int index = position;
            AdBean ad = (AdBean)galleryAdapter.getItem(index);
            AdService.getInstance().postAdCount(ad.getAdID());
            
            // Ad type "2" opens the thread detail screen with one-item lists holding the ad's
            // thread id and title.
            if ("2".equals(ad.getAdType())) {
                Intent intent = new Intent(mContext, ThreadDetailActivity.class);
                ArrayList<String> tids = new ArrayList<String>();
                ArrayList<String> titleNameList = new ArrayList<String>();
                tids.add(ad.getTid());
                titleNameList.add(ad.getAdTitle());
                intent.putStringArrayListExtra("tids", tids);
                intent.putStringArrayListExtra("titleNameList", titleNameList);
                intent.putExtra("plateName",
                        mContext.getString(R.string.merge_home_news));
                mActivity.startActivity(intent);
                onGoTransition();
            } else if ("7".equals(ad.getAdType())) {
                
                // Ad type "7" opens the posts list screen for the ad's fid.
                Intent intent = new Intent(mContext, PostsListActivity.class);
                intent.putExtra("fid", ad.getFid());
                intent.putExtra("title", "主推版块");
                mActivity.startActivity(intent);
                onGoTransition();
            } else {
                // Any other type opens the ad's web address; if parsing throws, uri stays null and
                // the intent is sent with it.
                Uri uri = null;
                try {
                    uri = Uri.parse(ad.getWebUrl());
                } catch (Exception ex) {
                    
                }
                
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The stock browser activity is tried first by explicit class; if starting it
                // throws, the same address is sent as a plain ACTION_VIEW for the system to
                // resolve.
                try {
                    intent.setClassName("com.android.browser",
                            "com.android.browser.BrowserActivity");
                    mContext.startActivity(intent);
                    onGoTransition();
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                    onGoTransition();
                }
                
            }
            
        } else if (paramAdapterView == listView) {
            
            // Converts the list position into an adapter index: positions from 2 up move back by
            // 2, lower ones by 1. For example, position 5 gives 3, position 1 gives 0 and position
            // 0 gives -1.
            int index;
            if ((position - 2) < 0) {
                index = position - 1;
            } else {
                index = position - 2;
            }
            Map<String, Object> map = null;
            if (mCurrentTypeIndex != 4) {
                // An index outside the adapter's rows ends the click with no action, as for a
                // position of 0.
                if ((index < 0) || (index > (rightListAdapter.getCount() - 1))) {
                    return;
                } else {
                    map = rightListAdapter.getItem(index);
                }
            } else {// 关注图片资讯列表
                if (index < 0 || index > focusImgListAdapter.getCount() - 1) {
                    return;
                } else
                    map = focusImgListAdapter.getItem(index);
            }
            // Each row map holds the post under "pb" and a Boolean "isClick"; on the first tap the
            // flag is set and the title of the tapped row turns to the post_title_click color.
            PostsBean pb = (PostsBean)map.get("pb");
            boolean isClick = (Boolean)map.get("isClick");
            if (!isClick) {
                map.put("isClick", true);
                TextView title = (TextView)paramView.findViewById(R.id.post_title);
                title.setTextColor(mContext.getResources().getColor(
                        R.color.post_title_click));
            }
            
            // A read record is cached under the key web url + "tid=" + thread id, with the post's
            // string form and the current time, and then ControlTableCount runs on the read type
            // with the value 21.
            CacheBean cBean = new CacheBean();
            StringBuffer cid = new StringBuffer();
            cid.append(TorvivexConfig.getWebUrl()).append("tid=").append(pb.getTid());
            cBean.setCid(cid.toString());
            cBean.setJsonData(pb.toString());
            cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
            cBean.setType("read");
            ForumDBService.insertData(mContext, cBean);
            ForumDBService.ControlTableCount(mContext, 21, new String[] {
                "read"
            });
            // 进入帖子详情
            ArrayList<String> tids = new ArrayList<String>();
            ArrayList<String> titleNameList = new ArrayList<String>();
            List<Map<String, Object>> data;
            if (mCurrentTypeIndex != 4) {
                data = rightListAdapter.getData();
            } else {
                data = focusImgListAdapter.getData();
            }
            for (Map<String, Object> item : data) {
                pb = (PostsBean)item.get("pb");
                tids.add(pb.getTid());
                titleNameList.add(pb.getSubject());
            }
            
            Intent localIntent = new Intent(mContext, ThreadDetailActivity.class);
            localIntent.putStringArrayListExtra("tids", tids);
            localIntent.putStringArrayListExtra("titleNameList", titleNameList);
            localIntent.putExtra("position", index);
            localIntent.putExtra("plateName",
                    mContext.getString(R.string.merge_home_news));
            mActivity.startActivity(localIntent);
            onGoTransition();
        }
    }

    /**
     * Checks the dot at the selected position modulo the ad count and shows the title of the ad at
     * the given position.
     */
    @Override
    public void onItemSelected(AdapterView<?> paramAdapterView, View paramView,
            int position, long paramLong) {

        ((RadioButton)title_point.getChildAt(recommend_gallery
                .getSelectedItemPosition() % (galleryAdapter.getDataSize())))
                .setChecked(true);
        
        AdBean ad = (AdBean)galleryAdapter.getItem(position);
        recommend_title.setText(ad.getAdTitle());
    }

    /**
     * Empty: nothing changes when the gallery loses its selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> paramAdapterView) {

    }
}
