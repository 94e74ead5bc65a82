/*
 * Builds the plaza screen: a ListView whose header LinearLayout stacks optional sections (a
 * picture gallery bar, a daily joke, a horoscope grid) and whose adapter rows show subscription
 * articles. initView must run first to inflate and wire every view. setView then asks PlazaService
 * for data and passes it mHandler. The handler sends message 262, carrying a JSON string, into
 * showFeedContent, and sends codes 7 and 258 to the error view. showFeedContent detaches all
 * sections and re-adds them in the order the JSON array lists them, and onClick opens other
 * activities using the ids saved during parsing.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.JokeActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.SquareImgListActivity;
import com.torvivex.client.activity3824.StarFortuneActivity;
import com.torvivex.client.adapter.WeixinDyAdapter;
import com.torvivex.client.bean.MJTJBean;
import com.torvivex.client.bean.MRBXBean;
import com.torvivex.client.bean.WXDYBean;
import com.torvivex.client.bean.WeiXinDyItem;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.service.PlazaService;
import com.torvivex.client.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广场页面*
 */
public class PlazaView extends BaseView {

    /**
     * Root passed to initView; the loading views and the list view are looked up inside it.
     */
    private View mMainView = null;
    /**
     * Id of the last joke entry that had content, sent as the "jokeId" extra; it stays null until
     * such an entry has been parsed.
     */
    private String jokeId = null;

    /**
     * The section layouts are inflated once in initView and reused on every refresh; the show and
     * close methods only attach or detach them.
     */
    View mJoyTextLayout = null;
    View mJoyPicLayout = null;
    TextView mJoyTextTV = null;
    TextView mJoyTextTitle = null;
    View mJoyPicPromptBg = null;
    TextView mJoyPicPromptCount = null;
    TextView mJoyPicPrompt = null;
    TextView mJoyPicTitle = null;
    AutoScrollGallery mJoyPicGallery = null;
    //星座运势星座
    View mHoroscope;
    /**
     * The two horoscope rows inside the inflated horoscope layout.
     */
    View mHoroscopeLayout1;
    View mHoroscopeLayout2;
    TextView mHoroscopeTitle = null;
    ImageView mHoroscopeAries = null; // 星座白羊
    ImageView mHoroscopeTaurus = null; // 星座金牛
    ImageView mHoroscopeGemini = null; // 星座双子
    ImageView mHoroscopeCancer = null; // 星座巨蟹
    ImageView mHoroscopeLeo = null; // 星座狮子
    ImageView mHoroscopeVirgo = null; // 星座处女
    ImageView mHoroscopeLibra = null; // 星座天秤
    ImageView mHoroscopeScorpio = null; // 星座天蝎
    ImageView mHoroscopeSagittrius = null; // 星座射手
    ImageView mHoroscopeCapricoin = null; // 星座摩羯
    ImageView mHoroscopeAquarius = null; // 星座水瓶
    ImageView mHoroscopePisces = null; // 星座双鱼
    TextView mLoadPromptTv = null;

    /**
     * Its header holds the section views and its adapter rows hold the subscription items.
     */
    ListView mWeixinResLv = null;

    /**
     * Full screen width in pixels, set by getContentWidth; horoscope cells (1/6) and gallery
     * previews (2/3 and 1/3) are derived from it.
     */
    private int mContentWidth = 0;
    /**
     * Display density, used to turn the 10dp spacer height into pixels.
     */
    private float mDensity = 1;

    /**
     * Last parsed picture bean; gotoJoyPicList reads its child ids from here.
     */
    MJTJBean mMJTJBean = null;

    private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

    LayoutInflater mInflater = null;

    WeixinDyAdapter mAdapter = null;

    /**
     * Vertical container added as the list header; every section and spacer view is added to it
     * and removed from it.
     */
    LinearLayout mHeaderView = null;

    View mSpaceView = null;

    /**
     * Replaced on each setView call.
     */
    PlazaService mService = null;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this view, and replies are handled on that thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The retry area is re-enabled for every message, known code or not, so a tap can
            // start a new request.
            load_layout.setEnabled(true);
            switch (msg.what) {
                // Codes 7 and 258 both end in the error view.
                case 7:
                    loadingErrorView();
                    break;
                case 258:
                    loadingErrorView();
                    break;
                // The response string arrives in msg.obj.
                case 262:
                    // 处理返回数据
                    String data = (String) msg.obj;
                    System.out.println("-----------------ddata " + data);
                    // A null string, an empty string and the literal text "null" all count as a
                    // failed load. The boolean returned by showFeedContent is not checked, so JSON
                    // that yields no section still goes to dismissLoadingView.
                    if (data == null || data.equals("null")
                            || data.length() == 0) {
                        loadingErrorView();
                    } else {
                        showFeedContent(data);
                    }
                    dismissLoadingView();
                    break;

                default:
                    break;

            }
        }

    };

    /**
     * Must run before any size helper, because all of them read mContentWidth; initView calls it
     * before building views.
     */
    private void getContentWidth() {
        mDensity = mContext.getResources().getDisplayMetrics().density;
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int margin = (int) (20 * mDensity);
        mContentWidth = width;
    }

    /**
     * Square side of one horoscope cell; for example a 1080px wide screen gives 180px cells.
     */
    private int getHoroscopeWidth() {
        return mContentWidth / 6;
    }

    /**
     * A quarter of the screen height, e.g. 1920 / 4 = 480px, used for the bar, each gallery page
     * and both previews.
     */
    private int getJoyPicHeight() {
        return mContext.getResources().getDisplayMetrics().heightPixels / 4;
    }

    /**
     * Centered params, used for the gallery previews and the spacer views.
     */
    private LinearLayout.LayoutParams newLayoutParams(int width, int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                width, height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        return layoutParams;
    }

    /**
     * Inflates and wires every view; call it once before setView, showFeedContent or any click
     * handling.
     */
    public void initView(Context context, View mainView) {
        super.initView(context);
        this.mMainView = mainView;
        getContentWidth();
        load_layout = (LinearLayout) mMainView
                .findViewById(R.id.plaza_load_data_view);// 加载提示
        load_pb = (ProgressBar) mMainView
                .findViewById(R.id.plaza_load_data_progressBar);
        load_tv = (TextView) mMainView
                .findViewById(R.id.plaza_load_data_textView);
        load_layout.setOnClickListener(this);
        // Stays disabled until the handler receives its first message.
        load_layout.setEnabled(false);

        mWeixinResLv = (ListView) mMainView
                .findViewById(R.id.weixin_reads_res_listview);
        // A one-pixel-high view, added as the list footer.
        TextView defaultHeaderView = new TextView(mContext);
        defaultHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                mContentWidth, 1));
        mWeixinResLv.addFooterView(defaultHeaderView);

        // Header and footer are added before the adapter is set below, as older ListView versions
        // require for addHeaderView.
        mHeaderView = new LinearLayout(mContext);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mWeixinResLv.addHeaderView(mHeaderView);

        mInflater = LayoutInflater.from(mContext);

        // 初始化图片推荐栏
        mJoyPicLayout = mInflater.inflate(
                R.layout.community_read_mjtj_layout, null);
        // Taps on the bar, its caption and its count label are routed to onClick.
        mJoyPicLayout.setOnClickListener(this);
        mJoyPicLayout.setLayoutParams(new AbsListView.LayoutParams(
                mContentWidth, getJoyPicHeight()));
        mJoyPicGallery = (AutoScrollGallery) mJoyPicLayout
                .findViewById(R.id.joy_pic_imageView);
        mJoyPicPromptBg = mJoyPicLayout.findViewById(R.id.joy_pic_prompt_bg);
        mJoyPicPrompt = (TextView) mJoyPicLayout
                .findViewById(R.id.joy_pic_prompt);
        mJoyPicPromptCount = (TextView) mJoyPicLayout
                .findViewById(R.id.joy_pic_add_count);
        // The gallery stays non-focusable until showMJTJ gives it an adapter.
        mJoyPicGallery.setFocusable(false);
        mJoyPicPrompt.setOnClickListener(this);
        mJoyPicPromptCount.setOnClickListener(this);

        // 初始化每日爆笑
        mJoyTextLayout = mInflater.inflate(
                R.layout.community_read_mrbx_layout, null);
        mJoyTextLayout.setOnClickListener(this);
        mJoyTextTV = (TextView) mJoyTextLayout
                .findViewById(R.id.plaza_joy_content_tv);

        // 初始化星座运势
        int itemWidth = getHoroscopeWidth();
        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
                itemWidth, itemWidth);
        mHoroscope = mInflater.inflate(
                R.layout.community_read_xzys_layout, null);
        mHoroscopeLayout1 = mHoroscope.findViewById(R.id.horoscope_1);
        mHoroscopeLayout2 = mHoroscope.findViewById(R.id.horoscope_2);
        mHoroscopeAries = (ImageView) mHoroscope
                .findViewById(R.id.horoscope_aries);
        mHoroscopeAries.setOnClickListener(this);
        mHoroscopeAries.setLayoutParams(itemLp);
        mHoroscopeTaurus = (ImageView) mHoroscope
                .findViewById(R.id.horoscope_taurus);
        mHoroscopeTaurus.setOnClickListener(this);
        mHoroscopeTaurus.setLayoutParams(itemLp);
        mHoroscopeScorpio = (ImageView) mHoroscope
                .findViewById(R.id.horoscope_scorpio);
        mHoroscopeScorpio.setOnClickListener(this);
        mHoroscopeScorpio.setLayoutParams(itemLp);
        mHoroscopeAquarius = (ImageView) mHoroscope
                .findViewById(R.id.horoscope_aquarius);
        mHoroscopeAquarius.setOnClickListener(this);
        mHoroscopeAquarius.setLayoutParams(itemLp);
        mHoroscopeCancer = (ImageView) mHoroscope
                .findViewById(R.id.horoscope_cancer);
        mHoroscopeCancer.setOnClickListener(this);
        mHoroscopeCancer.setLayoutParams(itemLp);
        mHoroscopeCapricoin = (ImageView) mHoroscope
                .findViewById(R.id.horoscope_capricoin);
        mHoroscopeCapricoin.setOnClickListener(this);
        mHoroscopeCapricoin.setLayoutParams(itemLp);
        mHoroscopeGemini = (ImageView) mHoroscope
                .findViewById(R.id.horoscope_gemini);
        mHoroscopeGemini.setOnClickListener(this);
        mHoroscopeGemini.setLayoutParams(itemLp);
        mHoroscopeLeo = (ImageView) mHoroscope.findViewById(R.id.horoscope_leo);
        mHoroscopeLeo.setOnClickListener(this);
        mHoroscopeLeo.setLayoutParams(itemLp);
        mHoroscopeLibra = (ImageView) mHoroscope
                .findViewById(R.id.horoscope_libra);
        mHoroscopeLibra.setOnClickListener(this);
        mHoroscopeLibra.setLayoutParams(itemLp);
        mHoroscopePisces = (ImageView) mHoroscope
                .findViewById(R.id.horoscope_pisces);
        mHoroscopePisces.setOnClickListener(this);
        mHoroscopePisces.setLayoutParams(itemLp);
        mHoroscopeSagittrius = (ImageView) mHoroscope
                .findViewById(R.id.horoscope_sagittrius);
        mHoroscopeSagittrius.setOnClickListener(this);
        mHoroscopeSagittrius.setLayoutParams(itemLp);
        mHoroscopeVirgo = (ImageView) mHoroscope
                .findViewById(R.id.horoscope_virgo);
        mHoroscopeVirgo.setOnClickListener(this);
        mHoroscopeVirgo.setLayoutParams(itemLp);

        // Starts with no data; showWXDY fills it and closeWXDY clears it.
        mAdapter = new WeixinDyAdapter(mContext, null, mWeixinResLv);
        mWeixinResLv.setAdapter(mAdapter);

        // This registration is undone only in myGc, which must therefore be called when this view
        // is discarded; switchTheme then applies the current theme.
        mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
        switchTheme();
    }

    public void headViewRequestFoucs() {
    }

    /**
     * Starts an asynchronous load; the result comes back as a message to mHandler. The retry tap
     * calls it again.
     */
    public void setView() {
        mService = new PlazaService(mActivity);
        mService.requestReadData(mHandler);
    }

    //显示广场各栏目的内容
    public boolean showFeedContent(String data) {
        // Returns true when at least one section was shown. Any exception, such as bad JSON or an
        // entry without "mark", ends the loop, keeps the sections added so far and decides the
        // result from the count. Example: [{"mark":"xzys"},{"mark":"mrbx",...}] adds the
        // horoscope, then a spacer and the joke, and returns true.
        int readRes = 0;
        try {
            closeMJTJ();
            closeMRBX();
            closeWXDY();
            closeXZYS();
            // This also drops the spacer views added by showMRBX and showXZYS, which the close
            // methods do not remove.
            mHeaderView.removeAllViews();
            JSONArray array = new JSONArray(data);
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = array.getJSONObject(i);
                // getString throws when "mark" is missing, which ends parsing for every entry
                // after it.
                String mark = item.getString(MARK);
                if (FEED_MJTJ.equals(mark)) {
                    // The bean is stored before the check below, so gotoJoyPicList can use it even
                    // when the bar is not shown.
                    mMJTJBean = JsonUtil.parseJson2Object(item.toString(),
                            MJTJBean.class);
                    // The picture bar is shown only when both of its two lists exist.
                    if (mMJTJBean != null && (mMJTJBean.getJiong() != null && mMJTJBean.getMeng() != null)) {
                        showMJTJ(mMJTJBean);
                        readRes++;
                    }
                } else if (FEED_MRBX.equals(mark)) {
                    MRBXBean mMRBXBean = JsonUtil.parseJson2Object(
                            item.toString(), MRBXBean.class);
                    if (mMRBXBean != null && mMRBXBean.getMrbx() != null) {
                        // Updated only when the entry has content, so a later empty joke entry
                        // keeps the previous id.
                        this.jokeId = mMRBXBean.getId();
                        showMRBX(mMRBXBean);
                        readRes++;
                    }
                } else if (FEED_XZYS.equals(mark)) {
                    // The horoscope section has no payload and is shown whenever its mark appears.
                    showXZYS();
                    readRes++;
                } else if (FEED_WXDY.equals(mark)) {
                    WXDYBean dybean = JsonUtil.parseJson2Object(item.toString(),
                            WXDYBean.class);
                    if (dybean != null) {
                        List<WeiXinDyItem> weiXinChilds = dybean.getChilds();
                        List<WeiXinDyItem> wXinChilds = new ArrayList<WeiXinDyItem>();
                        WeiXinDyItem weiXinDyItem = null;
                        // Each item is marked read when the local database holds a record under
                        // mark + article id, the key WeixinDyAdapter and RSSDetailView write.
                        for (int k = 0; k < weiXinChilds.size(); k++) {
                            // getChilds must be non-null here; otherwise the exception ends
                            // parsing through the outer catch.
                            weiXinDyItem = weiXinChilds.get(k);
                            if (ForumDBService.queryData(mContext,
                                    weiXinDyItem.getMark() + weiXinDyItem.getContent().getId()) != null) {
                                weiXinDyItem.getContent().setIsRead(true);
                            } else {
                                weiXinDyItem.getContent().setIsRead(false);
                            }
                            wXinChilds.add(weiXinDyItem);
                        }
                        // The new list holds the same items in the same order, now with their read
                        // flags set.
                        dybean.setChilds(wXinChilds);
                        showWXDY(dybean);
                        readRes++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readRes > 0;
    }

    /**
     * Same steps as the "dy" branch of showFeedContent, but the read state is looked up by the
     * article's source URL instead of mark plus id.
     */
    private void showdyAtLast(WXDYBean bean) {
        if (bean != null) {
            List<WeiXinDyItem> weiXinChilds = bean.getChilds();
            List<WeiXinDyItem> wXinChilds = new ArrayList<WeiXinDyItem>();
            WeiXinDyItem weiXinDyItem = null;
            for (int k = 0; k < weiXinChilds.size(); k++) {
                weiXinDyItem = weiXinChilds.get(k);
                if (ForumDBService.queryData(mContext,
                        weiXinDyItem.getContent().getSourceurl()) != null) {
                    weiXinDyItem.getContent().setIsRead(true);
                } else {
                    weiXinDyItem.getContent().setIsRead(false);
                }
                wXinChilds.add(weiXinDyItem);
            }
            bean.setChilds(wXinChilds);
            showWXDY(bean);
        }
    }

    /**
     * Feeds the gallery: page p uses list p % n, showing that list's item 0 as a large preview
     * (2/3 width) and item 1 as a small one (1/3 width). With a 1080px screen the previews are
     * 720px and 360px; with the two lists from showMJTJ, pages alternate list 0, list 1, list 0.
     * Each list needs at least two items.
     */
    class JoyPicAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
        List<MJTJBean.PrevItemBean>[] mBeanList = null;
        int prev1Width = 0;
        int prev2Width = 0;

        /**
         * showMJTJ passes two lists, so mBeanList.length is 2.
         */
        public JoyPicAdapter(List<MJTJBean.PrevItemBean>... data) {
            this.mBeanList = data;
            prev1Width = mContentWidth * 2 / 3;
            prev2Width = mContentWidth / 3;
        }

        /**
         * 列表控件最多产生这么多条数据
         */
        @Override
        public int getCount() {
            // A count of Integer.MAX_VALUE lets the user keep scrolling; every position is mapped
            // back to a list with the modulo below.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled pages reuse their holder through the view tag.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.plaza_mjtj_preview_layout, null);
                convertView.setLayoutParams(new Gallery.LayoutParams(
                        mContentWidth, getJoyPicHeight()));
                viewHolder.preview1 = (ImageView) convertView
                        .findViewById(R.id.mjtj_preview_imageView1);
                viewHolder.preview2 = (ImageView) convertView
                        .findViewById(R.id.mjtj_preview_imageView2);
                viewHolder.preview1
                        .setLayoutParams(newLayoutParams(prev1Width, getJoyPicHeight()));
                viewHolder.preview2
                        .setLayoutParams(newLayoutParams(prev2Width, getJoyPicHeight()));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The placeholder is set first so a recycled page never shows the previous page's
            // image while loading.
            viewHolder.preview1.setImageResource(R.drawable.ad66);
            viewHolder.preview2.setImageResource(R.drawable.ad66);
            String imageUrl1 = mBeanList[position % mBeanList.length].get(0).getImgUrl();
            if (imageUrl1 != null && imageUrl1.length() > 0) {
                // Appending the position makes the tag unique per page. The callback looks the
                // view up by this tag, so if the view has been recycled to another page, no view
                // matches and the late bitmap is dropped.
                String viewTag1 = imageUrl1 + "_" + position;
                viewHolder.preview1.setTag(viewTag1);
                // 预览大图
                Bitmap bitmap1 = asyncLoader.imageLoader(viewTag1, imageUrl1,
                        TorvivexBitmapFactory.CompressType.TYPE_3, "_mjtj", prev1Width, getJoyPicHeight(), true,
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(Object picTag,
                                                          String imageUri, Bitmap loadedImage) {
                                ImageView iv = (ImageView) mJoyPicGallery
                                        .findViewWithTag(picTag);
                                if (iv != null) {
                                    iv.setImageBitmap(loadedImage);
                                }
                            }
                        });
                if (bitmap1 != null) {
                    viewHolder.preview1.setImageBitmap(bitmap1);
                }
            }
            // The small preview comes from item 1 of the same list.
            String imageUrl2 = mBeanList[position % mBeanList.length].get(1).getImgUrl();
            if (imageUrl2 != null && imageUrl2.length() > 0) {
                String viewTag2 = imageUrl2 + "_" + position;
                viewHolder.preview2.setTag(viewTag2);
                // 预览小图
                Bitmap bitmap2 = asyncLoader.imageLoader(viewTag2, imageUrl2,
                        TorvivexBitmapFactory.CompressType.TYPE_3, "_mjtj", prev2Width, getJoyPicHeight(), true,
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(Object picTag,
                                                          String imageUri, Bitmap loadedImage) {
                                ImageView iv = (ImageView) mJoyPicGallery
                                        .findViewWithTag(picTag);
                                if (iv != null) {
                                    iv.setImageBitmap(loadedImage);
                                }
                            }
                        });
                if (bitmap2 != null) {
                    viewHolder.preview2.setImageBitmap(bitmap2);
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageView preview1;
            ImageView preview2;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // The caption follows the selected page, taken from item 0 of that page's list.
            mJoyPicPrompt.setText(mBeanList[position % mBeanList.length].get(0).getTitle());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Any tap on a gallery page opens the picture list, whatever the position.
     */
    private AdapterView.OnItemClickListener mJoyPicItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            gotoJoyPicList();
        }
    };

    /**
     * Attached without a spacer, and a new adapter is built on every refresh.
     */
    private void showMJTJ(MJTJBean mMJTJBean) {
        mHeaderView.addView(mJoyPicLayout);

        JoyPicAdapter adapter = new JoyPicAdapter(mMJTJBean.getJiong(), mMJTJBean.getMeng());
        mJoyPicGallery.setAdapter(adapter);
        // The first caption comes from the second list, which must be non-null and non-empty;
        // showFeedContent only checks that both lists are non-null.
        mJoyPicPrompt.setText(mMJTJBean.getMeng().get(0).getTitle());
        mJoyPicPrompt.setVisibility(View.VISIBLE);
        mJoyPicGallery.setOnItemSelectedListener(adapter);
        mJoyPicGallery.setOnItemClickListener(mJoyPicItemClick);
        mJoyPicGallery.setFocusable(true);
    }

    /**
     * Only detaches; the inflated layout is kept for the next refresh.
     */
    private void closeMJTJ() {
        mHeaderView.removeView(mJoyPicLayout);
    }

    /**
     * The joke text is HTML. A 10dp spacer (30px at density 3) is added only when the header
     * already has a child, so the first section gets no gap above it.
     */
    private void showMRBX(MRBXBean mMRBXBean) {
        mJoyTextTV.setText(Html.fromHtml(mMRBXBean.getMrbx().getContent()));
        if (mHeaderView.getChildCount() > 0) {
            View view = new View(mContext);
            view.setLayoutParams(newLayoutParams(mContentWidth, (int) (10 * mDensity)));
            mHeaderView.addView(view);
        }
        mHeaderView.addView(mJoyTextLayout);
    }

    private void closeMRBX() {
        mHeaderView.removeView(mJoyTextLayout);
    }

    /**
     * Uses the same spacer rule as showMRBX.
     */
    private void showXZYS() {
        if (mHeaderView.getChildCount() > 0) {
            View view = new View(mContext);
            view.setLayoutParams(newLayoutParams(mContentWidth, (int) (10 * mDensity)));
            mHeaderView.addView(view);
        }
        mHeaderView.addView(mHoroscope);
    }

    private void closeXZYS() {
        mHeaderView.removeView(mHoroscope);
    }

    /**
     * A bean without children leaves the adapter as it was, which after closeWXDY means empty.
     */
    private void showWXDY(WXDYBean mWXDYBean) {
        if (mWXDYBean.getChilds() != null) {
            mAdapter.setData(mWXDYBean.getChilds());
        }
    }

    private void closeWXDY() {
        mAdapter.setData(null);
    }

    @Override
    public void switchTheme() {
        super.switchTheme();
    }

    /**
     * Handles this view's own ids, then passes every click on to BaseView.onClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry: starts a new request, shows the loading view and blocks further taps until
            // the handler replies.
            case R.id.plaza_load_data_view:
                setView();
                showLoadingView();
                load_layout.setEnabled(false);
                break;
            case R.id.plaza_joy_pic_layout:
            case R.id.joy_pic_prompt:
            case R.id.joy_pic_add_count:
                gotoJoyPicList();
                break;
            case R.id.plaza_joy_text_layout:
                Intent laughIntent = new Intent(mContext, JokeActivity.class);
                // jokeId can still be null if no joke entry with content has been parsed.
                laughIntent.putExtra("jokeId", jokeId);
                mActivity.startActivity(laughIntent);
                onGoTransition();
                break;
            // Signs map to indexes 0 to 11 in zodiac order from Aries to Pisces, sent as the
            // "startId" extra.
            case R.id.horoscope_aries:
                openStarActivity(0);
                break;
            case R.id.horoscope_taurus:
                openStarActivity(1);
                break;
            case R.id.horoscope_gemini:
                openStarActivity(2);
                break;
            case R.id.horoscope_cancer:
                openStarActivity(3);
                break;
            case R.id.horoscope_leo:
                openStarActivity(4);
                break;
            case R.id.horoscope_virgo:
                openStarActivity(5);
                break;
            case R.id.horoscope_libra:
                openStarActivity(6);
                break;
            case R.id.horoscope_scorpio:
                openStarActivity(7);
                break;
            case R.id.horoscope_sagittrius:
                openStarActivity(8);
                break;
            case R.id.horoscope_capricoin:
                openStarActivity(9);
                break;
            case R.id.horoscope_aquarius:
                openStarActivity(10);
                break;
            case R.id.horoscope_pisces:
                openStarActivity(11);
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    public void openStarActivity(int selectId) {
        Intent starIntent = new Intent(mContext, StarFortuneActivity.class);
        starIntent.putExtra("startId", selectId);
        mActivity.startActivity(starIntent);
        onGoTransition();
    }

    /**
     * Undoes the theme listener registration and stops the gallery; call it when this view is
     * discarded.
     */
    public void myGc() {
        mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
        mJoyPicGallery.destroy();
    }

    /**
     * JSON key that holds each entry's section type, and the mark values showFeedContent
     * recognises.
     */
    final protected String MARK = "mark";
    final protected String FEED_MJTJ = "mjtj";
    final protected String FEED_XZYS = "xzys";
    final protected String FEED_MRBX = "mrbx";
    final protected String FEED_WXDY = "dy";

    /**
     * Does nothing when there is no bean or it has no children. Each child id goes into an extra
     * keyed by its mark plus "_id", so children with the same mark overwrite each other and the
     * last one wins. optionId is the selected gallery position mod 2, e.g. position 5 gives 1,
     * matching the alternating lists in JoyPicAdapter.
     */
    private void gotoJoyPicList() {
        if (mMJTJBean != null) {
            Intent intent = new Intent(mContext, SquareImgListActivity.class);
            List<MJTJBean.ItemBean> list = mMJTJBean.getChilds();
            if (list != null && list.size() > 0) {
                for (MJTJBean.ItemBean bean : list) {
                    intent.putExtra(bean.getMark() + "_id", bean.getId());
                }
                int selectItem = mJoyPicGallery.getSelectedItemPosition() % 2;
                intent.putExtra("optionId", selectItem);
                mActivity.startActivity(intent);
                onGoTransition();
            }
        }
    }


}
