/*
 * Shows one forum board's thread list and keeps it in step with the server. PostService loads
 * pages and sends results back as Message codes to one of three Handlers: handler for the first
 * load or a switch of board, refreshHandler for pull-to-refresh, and loadHandler for appending the
 * next page. Several fields decide what is requested next and how errors are shown: fid, typeid,
 * currentPage and postsData. The title popup and the child screens opened with request code 204
 * switch between the full list, a sub-forum and a theme category. The save icon adds or removes
 * the board as a favorite, and after every reply the favorites are fetched again so the icon
 * matches.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.PlateSubActivity;
import com.torvivex.client.activity3824.PlateThemeActivity;
import com.torvivex.client.activity3824.PostMsgActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.ThreadDetailActivity;
import com.torvivex.client.adapter.PostsListAdapter;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.FavDataBean;
import com.torvivex.client.bean.FavsBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.bean.ThreadType;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.MyFavService;
import com.torvivex.client.service.PostFavoriteService;
import com.torvivex.client.service.PostService;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.PopupWindowUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The row click listener opens a thread. Title bar, buttons and popup items all go through the
 * single onClick switch, keyed on view id.
 */
public class PostsListView extends BaseView implements
		AdapterView.OnItemClickListener {

	private View title_bar;
	
	/**
	 * Created on the first load that has at least one post, then reused through notifyList so the
	 * list keeps one adapter.
	 */
	private PostsListAdapter postsAdapter = null;
	
	private PullToRefreshPostsListView postslistView;

	/**
	 * Name shown in the title. It changes when a sub-forum or theme is picked, so it can differ
	 * from pName.
	 */
	private String plateName = null;

	/**
	 * Board name recorded on the first successful load. It is restored to the title when the user
	 * returns to the full list.
	 */
	private String pName = null;
	
	/**
	 * Board id sent with every request. It can switch to a sub-forum's id, while baseFid keeps the
	 * one given to initView.
	 */
	private String fid;
	
	/**
	 * Null until a page has loaded. Each error branch checks it to choose between the full-screen
	 * retry button (nothing to show) and a toast (old rows stay visible).
	 */
	private PostsDataBean postsData = null;

	/**
	 * First successful result, kept so that going back to the full list can replay it through
	 * handler case 4 without a request.
	 */
	private PostsDataBean firstData = null;

	private LayoutInflater inflater;

    /**
     * Stays true until handler case 4 records firstData and pName. postList sets it again when
     * there is no firstData to replay.
     */
    private boolean isFirstTime = true;

	private PostService postService;

	/**
	 * Page number kept as a string because PostService takes it that way. onLoad parses it to
	 * compute the next page.
	 */
	private String currentPage;

	/**
	 * Theme filter passed to PostService. It is null at start, "" after returning to the full
	 * list, and the picked type after a theme choice.
	 */
	private String typeid = null;

	private PopupWindow plateWin;

	/**
	 * Sub-forum list from the last full load. subForum refuses to open its screen when this list
	 * is empty.
	 */
	private List<String> mData;

	private List<ThreadType> types;

	private LinearLayout f_List;

	/**
	 * True while the unfiltered board list is shown. openPlateWin uses it to make that item
	 * unclickable and highlighted.
	 */
	private boolean selectFL = true;

	/**
	 * True until a page loads. Writing a post, saving the board and choosing from the title popup
	 * all refuse with a toast until then.
	 */
	private boolean noDataTrack = true;

	private TextView title_text;

    private TextView btn_refresh;
    private TextView btn_refresh_text;
    /**
     * Decides what the retry button does when tapped. 0 reloads when nothing is loaded, 1 goes
     * back, any other value opens login. The error branches of handler and refreshHandler set it.
     */
    private int clickFlag = 0;

    /**
     * Labels for the title popup. Their order (0 list, 1 sub-forums, 2 themes) must match the
     * cases in mPWSlistener and the values given to mCurrentTypeIndex.
     */
    List<String> mMoreActionName = new ArrayList<String>();

	/**
	 * Binds the views and listeners and starts from page 1, but sends no request. setView must be
	 * called afterwards to load data. fid is also stored as baseFid so later board switches can be
	 * undone.
	 */
	public void initView(Context context, String fid,
			String plateName) {
		super.initView(context);

		// The layout must be set before the findViewById calls below, which look their views up in
		// it.
		mActivity.setContentView(R.layout.posts_list_view);
		
		this.fid = fid;
        this.baseFid = fid;

		this.currentPage = "1";
		this.plateName = plateName;

		inflater = LayoutInflater.from(mContext);

        title_bar = mActivity.findViewById(R.id.post_list_title_bar);
        title_bar.setOnClickListener(this);

		postslistView = (PullToRefreshPostsListView) mActivity
				.findViewById(R.id.posts_listview);
        // Pull, load-more and item clicks are routed to the three listeners and the three handlers
        // declared further down.
        postslistView.setonRefreshListener(refreshListener);
        postslistView.setonLoadListener(loadListener);
        postslistView.setOnHideOrShowListener(hideOrShowListener);
        postslistView.setOnItemClickListener(this);
        postslistView.setLongClickable(true);

        btn_refresh = (TextView) mActivity.findViewById(R.id.click_to_refresh);
        btn_refresh_text = (TextView) mActivity.findViewById(R.id.click_to_refresh_text);
        btn_refresh.setOnClickListener(this);

		title_text = (TextView) mActivity.findViewById(R.id.post_list_title);
		title_text.setVisibility(View.VISIBLE);
		title_text.setText(plateName);
        title_text.setOnClickListener(this);

        mSaveForumIv = (ImageView) mActivity.findViewById(R.id.post_list_save);
        mSaveForumIv.setOnClickListener(this);
        mSaveForumIv.setBackgroundResource(R.drawable.titlebar_backbut_selector);

        leftBtn = (ImageView) mActivity.findViewById(R.id.post_list_back);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn = (ImageView) mActivity.findViewById(R.id.post_list_write_post);

        leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
        rightBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);

		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);

		topView = (LinearLayout) mActivity.findViewById(R.id.top_view);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
        load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
        login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
        login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        login_hint.setOnClickListener(this);
        login_hint.setVisibility(View.GONE);

        // Order matters: the popup reports positions, and mPWSlistener switches on them.
        mMoreActionName.add("帖子列表");
        mMoreActionName.add("子版块");
        mMoreActionName.add("主题分类");

        // Registers for later theme changes, then applies the current theme once right away.
        ThemeResManager.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
        switchTheme();
	}
    @Override
    public void switchTheme(){
        super.switchTheme();
    }
	/**
	 * PostService is a shared instance, so initService with the current fid runs before each
	 * initData. Results for currentPage and typeid arrive on handler.
	 */
	public void setView() {
		postService = PostService.getInstance();
		postService.initService(mContext, fid);
		postService.initData(handler, currentPage, typeid);
	}
    /**
     * Asks for page "1" of the favorite forums. favHandler receives the answer and sets the save
     * icon.
     */
    public void getFavForum() {
        MyFavService myFavThreadService = new MyFavService(mContext);
        myFavThreadService.getFav(favHandler, FavoritePage, TorvivexConfig.getReqPath("myFavForumPath"));
    }
    /**
     * Walks the favorites until one has the current fid, then marks the icon selected, records its
     * favid and returns. With favorites for fids "12" and "37" and fid "37", the second entry
     * matches. When nothing matches, isFavForum stays false and the icon is not touched here.
     */
    private void setFavView() {
        if(myFavthreadListBean != null) {
            isFavForum = false;
            List<FavsBean> favsBeans = myFavthreadListBean.getData();
            for(int i = 0; i < favsBeans.size(); i++) {
                String fav_fid = favsBeans.get(i).getFid();
                if(fav_fid.equals(fid)) {
                    mSaveForumIv.setImageResource(R.drawable.bar_ic_collect_sel);
                    favid = favsBeans.get(i).getFavid();
                    isFavForum = true;
                    return;
                }
            }
        }
    }
	/**
	 * Handles the three child results: 201 after login, 213 after posting, 204 from the sub-forum
	 * or theme picker. Other codes, or non-OK results, are ignored.
	 */
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 201) {// 跳到登录
            login_hint.setVisibility(View.GONE);

			currentPage = "1";
			// After login the list that the title names reloads from page 1.
			setView();
		} else if (resultCode == Activity.RESULT_OK && requestCode == 213) {// 返回
			// The simulated pull runs refreshListener, which reloads page 1 through refreshHandler
			// so the new post shows.
			currentPage = "1";
			postslistView.simulatePullToRefresh();
		} else if (resultCode == Activity.RESULT_OK && requestCode == 204) {// 返回

			currentPage = "1";

			// tolist asks to return to the full board. The original fid, name and empty typeid are
			// restored, and the cached firstData is replayed through handler case 4 instead of a
			// request.
			boolean tolist = data.getBooleanExtra("tolist", false);

			if (tolist) {
				mCurrentTypeIndex = 0;
				selectFL = true;
                fid = baseFid;
				plateName = pName;
				typeid = "";
				title_text.setText(plateName);

				Message msg = new Message();
				msg.what = 4;
				msg.obj = firstData;
				handler.sendMessage(msg);
			} else {
				plateName = data.getStringExtra("title");
				String p_fid = data.getStringExtra("fid");
				// A missing, empty or literal "null" fid keeps the current board, so picking only
				// a theme filters the board already shown.
				if (p_fid != null && !"".equals(p_fid) && !"null".equals(p_fid)) {
					fid = p_fid;
				}
				typeid = data.getStringExtra("typeid");
				// A null typeid means a sub-forum was picked (index 1), otherwise a theme (index
				// 2). This keeps the title popup highlight in step.
				mCurrentTypeIndex = typeid == null ? 1 : 2;

				selectFL = false;
				title_text.setText(plateName);
				setView();
                // The list stays hidden until handler shows it again on success or on an error
                // when data exists.
                postslistView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds the board popup each time it is opened. The full-list item is disabled while that
	 * list is already shown.
	 */
	@SuppressWarnings("deprecation")
	private void openPlateWin(){
        View view = inflater.inflate(R.layout.plate_inside_pop_window,null);
        
        f_List = (LinearLayout) view.findViewById(R.id.plate_forum_list);
       
        f_List.setOnClickListener(this);
        
        if(selectFL){
        	f_List.setClickable(false);
        	f_List.setBackgroundColor(mContext.getResources().getColor(R.color.plate_popwin_select_on));
        }else{
        	f_List.setClickable(true);
        	f_List.setBackgroundResource(R.drawable.plate_popwin_item_selector);
        }
        
        view.findViewById(R.id.plate_sub).setOnClickListener(this);
        view.findViewById(R.id.plate_theme_list).setOnClickListener(this);
        view.findViewById(R.id.plate_save).setOnClickListener(this);
        
        plateWin = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        
        // A background must be set for the popup to close on outside touches and Back on older
        // Android versions.
        plateWin.setBackgroundDrawable(new BitmapDrawable());
        plateWin.showAtLocation((View) mActivity.findViewById(R.id.title_bar), Gravity.CENTER_HORIZONTAL|Gravity.TOP,0,(int) mContext.getResources().getDimension(R.dimen.popup_padding_top));
        plateWin.update();
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.click_to_refresh:
            btn_refresh.setVisibility(View.GONE);
            btn_refresh_text.setVisibility(View.GONE);
            // clickFlag 0 reloads only when nothing is loaded yet. The button and its text are
            // hidden first in every branch.
            if(clickFlag == 0){
                if(postsData == null){
                    setView();
                }
            }else if(clickFlag == 1){
                onBackPressed();
            }else{
                goLogin(201);
            }
            break;
        case R.id.load_layout:
            setView();
            break;
        case R.id.login_hint:
            goLogin(201);
            break;
		case R.id.plate_forum_list:
            postList();
			break;
		case R.id.plate_sub:
            subForum();
			break;
		case R.id.plate_theme_list:
            themeList();
			break;
		case R.id.post_list_back:
			onBackPressed();
			break;
		case R.id.post_list_write_post:
			// Needs loaded data and a non-empty login token. plateName, fid and typeid go to the
			// editor so the post lands in the board or theme being viewed. Its 213 result triggers
			// a refresh.
			if(noDataTrack){
				showToastLong(R.string.get_data_before);
			}else{
	
				if ("".equals(SharedPreUtil.getToken(mContext))) {
					goLogin(201);
					return;
				}
                Intent intent = new Intent(mContext, PostMsgActivity.class);
                intent.putExtra("path", plateName);
                intent.putExtra("fid", fid);
                intent.putExtra("typeid", typeid);
                mActivity.startActivityForResult(intent, 213);
                onGoTransition();
			}
			break;
			// Toggles favorite state. When isFavForum is set, the stored favid is deleted;
			// otherwise the current fid is added. saveHandler reports the result and fetches
			// favorites again.
			case R.id.post_list_save:
				if (noDataTrack) {
					showToastLong(R.string.get_data_before);
				} else {
					if ("".equals(SharedPreUtil.getToken(mContext))) {
                        showToastShort(R.string.login_tip);
						goLogin(201);
					} else {
                        if(isFavForum) {
                            PostFavoriteService postFavoriteService = PostFavoriteService.getInstance();
                            postFavoriteService.initService(mContext);
                            List<String> favorite = new ArrayList<String>();
                            favorite.add(favid);
                            postFavoriteService.postDeleteFavorite(saveHandler, favorite);
                        } else {
                            PostFavoriteService postFavoriteService = PostFavoriteService.getInstance();
                            postFavoriteService.initService(mContext);
                            postFavoriteService.postFavoriteForum(saveHandler, fid);
                        }
					}
				}

				break;
		// Opens the list popup with the current index marked. The choice comes back through
		// mPWSlistener.
		case R.id.post_list_title:
            PopupWindowUtil.showListPopupWindow(mContext,title_bar,mMoreActionName,mPWSlistener,mCurrentTypeIndex);
			break;
		default:
			break;
		}
	}

    /**
     * The thread types are passed as their toString text. PlateThemeActivity returns through
     * request code 204, handled in onViewResult.
     */
    private void themeList() {
        Intent plateThemeIntent = new Intent(mContext,
                PlateThemeActivity.class);
        Bundle themeBundle = new Bundle();

        // With no type no theme screen is opened.
        if (types.size() > 0) {
            String themeStr = types.toString();

            plateThemeIntent.putExtra("title", plateName);

            themeBundle.putString("plateTheme", themeStr);
            plateThemeIntent.putExtras(themeBundle);
            mActivity.startActivityForResult(
                    plateThemeIntent, 204);
            onGoTransition();
        } else {
            showToastShort(R.string.no_plate_theme);
        }
    }

    /**
     * Needs at least one sub-forum. It sends both the sub-forum list and the thread types as
     * strings, and the result also returns with code 204.
     */
    private void subForum() {
        Intent plateSubIntent = new Intent(mContext,
                PlateSubActivity.class);
        Bundle bundle = new Bundle();

        if (mData.size() < 1) {
            showToastShort(R.string.no_sub_forum_yet);
        } else {
            String str = mData.toString();

            plateSubIntent.putExtra("title", plateName);

            bundle.putString("themelist", types.toString());
            bundle.putString("plateSub", str);

            plateSubIntent.putExtras(bundle);
            mActivity.startActivityForResult(
                    plateSubIntent, 204);
            onGoTransition();
        }
    }

    /**
     * Returns to the full board. With firstData it replays that result locally and resets fid,
     * name, type and page. Without it, isFirstTime is set so the next success records firstData
     * and pName, and page 1 of baseFid is requested.
     */
    private void postList() {
        selectFL = true;
        if (firstData != null) {
            typeid = "";
            plateName = pName;
            title_text.setText(plateName);

            fid = baseFid;

            currentPage = "1";

            Message msg = new Message();
            msg.what = 4;
            msg.obj = firstData;
            handler.sendMessage(msg);
            postslistView.onRefreshComplete();
        } else {
            isFirstTime = true;
            title_text.setText(pName);
            typeid = "";
            currentPage = "1";

            postService.initService(mContext, baseFid);
            postService.initData(handler, currentPage, typeid);
            postslistView.onRefreshComplete();
        }
    }

	/**
	 * List positions are one ahead of adapter indexes, so position 1 maps to item 0. The same
	 * offset is sent to the detail screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, Object> map = postsAdapter.getItem(position - 1);//自己计算了
		PostsBean pb = (PostsBean) map.get("pb");
		// The read flag is stored in the row's map and the title recolored, only the first time a
		// row is tapped.
		boolean isClick = (Boolean)map.get("isClick");
		if(!isClick){
			map.put("isClick", true);
			TextView title = (TextView) view.findViewById(R.id.post_title);
			title.setTextColor(mContext.getResources().getColor(R.color.post_title_click));
		}
		//存入浏览记录
		CacheBean cBean = new CacheBean();
		// Saves a history entry keyed by the web URL plus tid, holding the post as text and the
		// time in milliseconds, then trims the "read" entries through ControlTableCount.
		cBean.setCid(TorvivexConfig.getWebUrl() + "tid=" + pb.getTid());//需要的就是tid
        cBean.setJsonData(pb.toString());//json数据
        cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));//当前时间
        cBean.setType("read");
        ForumDBService.insertData(mContext, cBean);
        ForumDBService.ControlTableCount(mContext, 21, new String[] { "read"});
		
        // Every loaded tid and subject is passed along with the tapped index, so the detail screen
        // can move between the threads already listed.
        ArrayList<String> tids = new ArrayList<String>();
        ArrayList<String> titleNameList = new ArrayList<String>();
    
		List<Map<String, Object>> data = postsAdapter.getData();
		for(Map<String, Object> map1: data){
			PostsBean bean = (PostsBean)map1.get("pb");
			tids.add(bean.getTid());
			titleNameList.add(bean.getSubject());
		}
		
		Intent intent = new Intent(mContext, ThreadDetailActivity.class);
		intent.putStringArrayListExtra("tids",tids);
		intent.putStringArrayListExtra("titleNameList",titleNameList);
		intent.putExtra("position", position - 1);
		intent.putExtra("plateName", pName);

        mActivity.startActivity(intent);
        onGoTransition();

	}

    /**
     * Only this page of favorites is requested in getFavForum.
     */
    private String FavoritePage = "1";
    /**
     * Decides whether the save button deletes (using favid) or adds the board. It is set only by
     * setFavView and cleared by favHandler's failure codes.
     */
    private boolean isFavForum = false;
    private String favid = "";
    private FavDataBean myFavthreadListBean;
    private TextView title_image;
    /**
     * Case 4 carries the favorites bean and updates the icon through setFavView. Codes 7, 8 and 16
     * drop the bean, clear isFavForum and show the unselected icon.
     */
    public Handler favHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    myFavthreadListBean = (FavDataBean) msg.obj;
                    setFavView();
                    break;
                case 7:
                    myFavthreadListBean = null;
                    isFavForum = false;
                    mSaveForumIv.setImageResource(R.drawable.bar_ic_collect);
                    break;
                case 8:
                    myFavthreadListBean = null;
                    isFavForum = false;
                    mSaveForumIv.setImageResource(R.drawable.bar_ic_collect);
                    break;
                case 16:
                    myFavthreadListBean = null;
                    isFavForum = false;
                    mSaveForumIv.setImageResource(R.drawable.bar_ic_collect);
                    break;
            }
        }
    };

	
	
	/**
	 * The fid given to initView, restored whenever the user goes back to the full board.
	 */
	private String baseFid = null;

    /**
     * Receives first loads and board switches. Code 1 shows the loading view, and every other
     * handled code hides it first. Code 4 carries a PostsDataBean, codes 7 carry a message string,
     * and the rest choose an error display.
     */
    private Handler handler = new Handler() {// 获取数据返回值主线程
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					showLoadingView();
					break;
				case 2:
					dismissLoadingView();
                    // With nothing loaded, the full-screen retry button appears and reloads on
                    // tap. Otherwise a toast appears and the list is made visible again, since
                    // onViewResult may have hidden it.
                    if(postsData == null){
                        btn_refresh.setVisibility(View.VISIBLE);
                        btn_refresh.setText(R.string.no_data_and_click);
                        btn_refresh_text.setVisibility(View.VISIBLE);
                        btn_refresh_text.setText(R.string.load_error_tv);
                        clickFlag = 0;
                    } else {
                        showToastShort(R.string.no_net_and_check);
                        postslistView.setVisibility(View.VISIBLE);
                    }

					break;
				case 4:
					dismissLoadingView();
					postsData = (PostsDataBean) msg.obj;
					// Taken from the reply's page info so onLoad continues from the page the
					// server actually returned.
					currentPage = postsData.getPageinfo().getNowPage();// 刷新后当前页码从新设置下
					types = postsData.getThreadtypes();
					noDataTrack = false;
					mData = postsData.getSubforumlist();

					// Only the first success after isFirstTime is set becomes firstData. The name
					// shown at that moment becomes pName.
					if (isFirstTime) {
						firstData = postsData;
						pName = plateName;
						isFirstTime = false;
					}

					// An empty page shows a toast but does not touch the adapter, so the rows from
					// the previous load stay on screen.
					if (postsData.getForumlist().size() > 0) {
						if (postsAdapter == null) {
							postsAdapter = new PostsListAdapter(mContext,
									postsData.getForumlist());
                            postslistView.setAdapter(postsAdapter);
						} else {
							postsAdapter.notifyList(postsData.getForumlist());
						}
                        postslistView.setSelection(0);
                        postslistView.setVisibility(View.VISIBLE);
					} else {
						showToastShort(R.string.no_threads_yet);
						postslistView.setVisibility(View.VISIBLE);
					}
					break;
				case 5:
					dismissLoadingView();
					if(postsData == null){
                        btn_refresh.setVisibility(View.VISIBLE);
                        btn_refresh.setText(R.string.no_data_and_click);
                        btn_refresh_text.setVisibility(View.VISIBLE);
                        btn_refresh_text.setText(R.string.load_error_tv);
                        clickFlag = 0;
                    } else {
						showToastShort(R.string.no_net_and_check);
						postslistView.setVisibility(View.VISIBLE);
					}
					break;
				case 6:
                    dismissLoadingView();
                    if(postsData == null) {
                        btn_refresh.setVisibility(View.VISIBLE);
                        btn_refresh.setText(R.string.login);
                        btn_refresh_text.setVisibility(View.VISIBLE);
                        btn_refresh_text.setText(R.string.load_error_tv);
                        clickFlag = 2;
                    } else {
                        showToastShort(R.string.load_error_tv);
                    }
					break;
				case 7:
					dismissLoadingView();
					// The server's message text is shown in the retry area or as a toast.
					// clickFlag 1 makes the retry button go back.
					String r_hintMsg = (String) msg.obj;
                    if(postsData == null) {
                        btn_refresh.setVisibility(View.VISIBLE);
                        btn_refresh.setText(R.string.back_to_the_previous_level);
                        btn_refresh_text.setVisibility(View.VISIBLE);
                        btn_refresh_text.setText(r_hintMsg);
                        clickFlag = 1;
                    } else {
                        showToastShort(r_hintMsg);
                    }
					break;
				case 16:
					dismissLoadingView();
					if(postsData == null) {
                        btn_refresh.setVisibility(View.VISIBLE);
                        btn_refresh.setText(R.string.login);
                        btn_refresh_text.setVisibility(View.VISIBLE);
                        btn_refresh_text.setText(R.string.login_tip);
                        clickFlag = 2;
                    } else {
                        showToastShort(R.string.login_tip);
                    }
					break;
                case 4097:
                    break;
                case 4098:
                    break;
			}
		}
	};

	// 刷新處理
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    postslistView.onRefreshComplete();
                    if(postsData == null){
                        btn_refresh.setVisibility(View.VISIBLE);
                        btn_refresh.setText(R.string.no_data_and_click);
                        btn_refresh_text.setVisibility(View.VISIBLE);
                        btn_refresh_text.setText(R.string.load_error_tv);
                        clickFlag = 0;
                    } else {
                        showToastShort(R.string.no_net_and_check);
                    }

                    break;
                case 4:
                    postsData = (PostsDataBean) msg.obj;
                    // The refresh always asks for page 1, so the page is set directly instead of
                    // read from page info.
                    currentPage = "1";
                    types = postsData.getThreadtypes();
                    noDataTrack = false;
                    mData = postsData.getSubforumlist();
                    btn_refresh.setVisibility(View.GONE);
                    btn_refresh_text.setVisibility(View.GONE);

                    if (postsAdapter == null) {
                        postsAdapter = new PostsListAdapter(mContext,
                                postsData.getForumlist());

                        postslistView.setAdapter(postsAdapter);
                    } else {
                        postsAdapter.notifyList(postsData.getForumlist());
                    }

                    postslistView.onRefreshComplete();
                    break;
                case 5:
                    postslistView.onRefreshComplete();
                    // This branch does not set clickFlag, so the retry button keeps the action
                    // left by the last error that did.
                    if(postsData == null){
                        btn_refresh.setVisibility(View.VISIBLE);
                        btn_refresh.setText(R.string.no_data_and_click);
                        btn_refresh_text.setVisibility(View.VISIBLE);
                        btn_refresh_text.setText(R.string.load_error_tv);
                    } else {
                        showToastShort(R.string.no_net_and_check);
                    }
                    break;
                case 6:
                    postslistView.onRefreshComplete();
                    if(postsData == null) {
                        btn_refresh.setVisibility(View.VISIBLE);
                        btn_refresh.setText(R.string.login);
                        btn_refresh_text.setVisibility(View.VISIBLE);
                        btn_refresh_text.setText(R.string.load_error_tv);
                        clickFlag = 2;
                    } else {
                        showToastShort(R.string.load_error_tv);
                    }
                    break;
                case 7:
                    postslistView.onRefreshComplete();
                    String r_hintMsg = (String) msg.obj;
                    if(postsData == null) {
                        btn_refresh.setVisibility(View.VISIBLE);
                        btn_refresh.setText(R.string.back_to_the_previous_level);
                        btn_refresh_text.setVisibility(View.VISIBLE);
                        btn_refresh_text.setText(r_hintMsg);
                        clickFlag = 1;
                    } else {
                        showToastShort(r_hintMsg);
                    }
                    break;
                case 16:
                    postslistView.onRefreshComplete();
                    if(postsData == null) {
                        btn_refresh.setVisibility(View.VISIBLE);
                        btn_refresh.setText(R.string.login);
                        btn_refresh_text.setVisibility(View.VISIBLE);
                        btn_refresh_text.setText(com.torvivex.client.activity3824.R.string.login_tip);
                        clickFlag = 2;
                    } else {
                        showToastShort(com.torvivex.client.activity3824.R.string.login_tip);
                    }
                    break;
            }
        }
    };

	// 加载处理

    private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2:
					postslistView.onLoadError();
					break;
				case 4:
					PostsDataBean pData = (PostsDataBean) msg.obj;

					// Moving currentPage forward is what makes the next onLoad ask for the
					// following page.
					currentPage = pData.getPageinfo().getNowPage();// 刷新后当前页码从新设置下

					if (postsData != null) {
						postsData.getForumlist().addAll(pData.getForumlist());
						postsData.setPageinfo(pData.getPageinfo());
						postsAdapter.notifyList(postsData.getForumlist());
					} else {
						postsData = pData;
						postsAdapter = new PostsListAdapter(mContext,
								postsData.getForumlist());

                        postslistView.setAdapter(postsAdapter);
					}

                    postslistView.onLoadComplete();
					break;
				case 5:
                    postslistView.onLoadError();
					break;
			}
		}
	};
	//下拉刷新
    private PullToRefreshPostsListView.OnRefreshListener refreshListener = new PullToRefreshPostsListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            currentPage = "1";
            postService.initService(mContext, fid);
            postService.initData(refreshHandler, currentPage, typeid);
        }
    };
	//加载更多
    private PullToRefreshPostsListView.OnLoadListener loadListener = new PullToRefreshPostsListView.OnLoadListener() {

		@Override
		public void onLoad() {
			PageInfo pageinfo = postsData.getPageinfo();
			String totalPage = pageinfo.getTotalPage();
			int total = Integer.parseInt(totalPage);
			int cPage = Integer.parseInt(currentPage);
			if (cPage < total) {
				postService.initService(mContext, fid);
				postService.initData(loadHandler, (cPage + 1)+"", typeid);
			}else{
				postslistView.onLoadOver();
			}

		}
	};
	//隐藏或显示标题栏
    private PullToRefreshPostsListView.OnHideOrShowListener hideOrShowListener = new PullToRefreshPostsListView.OnHideOrShowListener(){

		@Override
		public void onHideOrShowBar(int type) {
			if(type==1){
				handler.sendEmptyMessage(4098);
			}else{
				handler.sendEmptyMessage(4097);
			}
			
		}

	};
    /**
     * Index of the popup item currently in effect: 0 full list, 1 sub-forum, 2 theme. onViewResult
     * and postList's selection set it.
     */
    int mCurrentTypeIndex = 0;
    /**
     * Choosing the item already in effect does nothing. Only choice 0 updates the index here. For
     * 1 and 2 it is updated in onViewResult once the child screen returns a pick.
     */
    PopupWindowUtil.PopupWindowSelectListener mPWSlistener = new PopupWindowUtil.PopupWindowSelectListener() {
        @Override
        public void selectItem(int position) {
            if (mCurrentTypeIndex != position) {
                if(noDataTrack){
                    showToastLong(R.string.get_data_before);
                }else{
                    switch (position) {
                        case 0:
                            mCurrentTypeIndex = position;
                            postList();
                            break;
                        case 1:
                            subForum();
                            break;
                        case 2:
                            themeList();
                            break;
                        default:
                            break;
                    }
                }

            }
        }
    };
    private ImageView mSaveForumIv = null;
	/**
	 * Code 1 shows a progress toast and switches the icon to the state the request aims for. Codes
	 * 4 and 7 show the server's text, and 16 sends the user to login. 4100 to 4103 are handled in
	 * the same way with toasts.
	 */
	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if(isFavForum) {
						showToastShort(R.string.del_saving);
						mSaveForumIv.setImageResource(R.drawable.bar_ic_collect);
					} else {
						showToastShort(R.string.saving);
						mSaveForumIv.setImageResource(R.drawable.bar_ic_collect_sel);
					}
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
					goLogin(201);
					break;
                case 4100:
                    String d_success = (String) msg.obj;
                    showToastShort(d_success);
                    break;
                case 4101:
                    showToastShort(R.string.collect_error);
                    break;
                case 4102:
                    showToastShort(R.string.collect_error);
                    break;
                case 4103:
                    String d_message = (String) msg.obj;
                    showToastShort(d_message);
                    break;
			}
            // Runs after every message, including code 1, so isFavForum and favid are always
            // rebuilt from the server's favorites list.
            getFavForum();
		}
	};
}
