/*
 * Shows one feed item inside a host activity. The constructor wires the title-bar controls from
 * the activity and the content views from a passed-in layout. setView(id, tt, mark) then starts an
 * RSSService fetch, and the replies come back through handler, which renders an RSSDetailBean or
 * shows a retry prompt. id filters stale replies, mark + id keys the read record, and the bean
 * gates sharing. clearHistroy resets all of this so the same view can show another item.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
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

import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.wxapi.WXEntryActivity;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.RSSDetailBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.RSSService;
import com.torvivex.client.util.CommonUtil;

public class RSSDetailView extends BaseView {

    /**
     * Must hold a decimal integer, or the "-1" set by clearHistroy, because handleMessage parses
     * it with Integer.valueOf to compare against msg.arg1.
     */
    private String id = null;
    private String tt = null;
    private String mark = null;
    private TextView source = null;
    private WebView webView = null;
    private RSSService rssService = null;
    private LinearLayout content = null;
    private RSSDetailBean rSSDetailBean = null;
    private View parentView = null;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Ignore results that belong to another item
            if (msg.arg1 != Integer.valueOf(id))
                return;
            // Codes: 1 shows the loading view, 4 carries the RSSDetailBean to render, and 2 means
            // the fetch failed; other codes fall through with no effect.
            switch (msg.what) {
            case 1:

                showLoadingView();

                break;

            case 4:

                dismissLoadingView();

                markReaded();

                rSSDetailBean = (RSSDetailBean) msg.obj;

                setData();

                content.setVisibility(View.VISIBLE);
                source.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);

                break;

            case 2:

                dismissLoadingView();
                // GONE means nothing has been shown for this item yet, so the full retry prompt
                // appears; if content is already visible, a failed reload only raises a toast and
                // keeps the old content.
                if (webView.getVisibility() == View.GONE) {
                    btn_refresh.setVisibility(View.VISIBLE);
                    btn_refresh_text.setVisibility(View.VISIBLE);
                    btn_refresh_text.setText(R.string.load_error_tv);
                } else {
                    showToastShort(R.string.no_net_and_check);
                }

                break;

            }
        };
    };

    private TextView share;
    private TextView btn_refresh;
    private TextView btn_refresh_text;

    /**
     * The title-bar views come from mActivity, while content, source, web view, retry and loading
     * widgets come from the passed view, so that view must contain those ids.
     */
    public RSSDetailView(Context Context, View view) {
        super.initView(Context);
        parentView = view;
        titleBar = mActivity.findViewById(R.id.titlebar);
        leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        title = (TextView) mActivity.findViewById(R.id.title_text);
        title.setVisibility(View.VISIBLE);
        share = (TextView) mActivity.findViewById(R.id.send);
        share.setText(R.string.share);
        share.setTextColor(mContext.getResources().getColor(
                R.color.child_new_word));
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(this);

        content = (LinearLayout) parentView.findViewById(R.id.content);
        content.setVisibility(View.GONE);
        source = (TextView) parentView.findViewById(R.id.source);
        source.setVisibility(View.GONE);
        source.setOnClickListener(this);

        webView = (WebView) parentView.findViewById(R.id.web_view);

        btn_refresh = (TextView) parentView.findViewById(R.id.click_to_refresh);
        btn_refresh_text = (TextView) parentView
                .findViewById(R.id.click_to_refresh_text);

        topView = (LinearLayout) parentView.findViewById(R.id.top_view);

        load_layout = (LinearLayout) parentView.findViewById(R.id.load_layout);
        load_pb = (ProgressBar) parentView.findViewById(R.id.load_pb);
        load_tv = (TextView) parentView.findViewById(R.id.load_tv);
        load_layout.setOnClickListener(this);

        switchTheme();
    }

    /**
     * Stores the keys, shows tt as the title, hides the previous item's content and asks
     * RSSService for the detail, replying to handler.
     */
    public void setView(String id, String tt, String mark) {

        this.id = id;
        this.tt = tt;
        this.mark = mark;

        title.setText(tt);

        content.setVisibility(View.GONE);
        source.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);

        rssService = new RSSService(mContext);
        rssService.getDetailData(handler, id, mark);
    }

    /**
     * Refetches the current id and mark without touching the title or visibility; onClick uses it
     * for retries.
     */
    public void setView() {

        rssService = new RSSService(mContext);
        rssService.getDetailData(handler, id, mark);
    }

    /**
     * Replaces the listeners on share, back, loading area and retry; source keeps this view as its
     * listener. btn_refresh gets a listener only here, not in the constructor.
     */
    public void setViewClickListener(android.view.View.OnClickListener listener) {

        share.setOnClickListener(listener);
        leftBtn.setOnClickListener(listener);
        load_layout.setOnClickListener(listener);
        btn_refresh.setOnClickListener(listener);
    }

    /**
     * Resets the view for reuse: stops the page, drops its back history, hides the content and
     * shows the loading view. Setting id to "-1" makes handleMessage drop late replies tagged with
     * the old id, and nulling the bean blocks sharing until new data arrives.
     */
    public void clearHistroy() {

        webView.stopLoading();
        webView.clearHistory();
        webView.loadUrl("");
        content.setVisibility(View.GONE);
        source.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        showLoadingView();

        id = "-1";
        rSSDetailBean = null;
        btn_refresh.setVisibility(View.GONE);
        btn_refresh_text.setVisibility(View.GONE);
    }

    /**
     * Saves a "read_rss" CacheBean keyed by mark + id with the current time;
     * RSSListView.notifyItemState looks up the same key. For example, mark "a" and id "12" give
     * the key "a12".
     */
    private void markReaded() {

        CacheBean cBean = new CacheBean();
        cBean.setCid(mark + id);
        cBean.setJsonData("");
        cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
        cBean.setType("read_rss");
        ForumDBService.insertData(mContext, cBean);
    }

    private void setData() {

        if (rSSDetailBean != null) {
            source.setTag(rSSDetailBean.getSourceurl());

            String stye = "<style>img {max-width:100%;}</style>";
            String html = "<html><head>"
                    + stye
                    + "</head><body sytle=\"background:transparent;\">"
                    + rSSDetailBean.getContent() + "</body></html>";

            System.out.println("html content = " + html);

            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

            // Every link tap is handed to CommonUtil.overrideUrlLoadType and true is returned, so
            // the WebView itself never navigates away from the rendered content.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    CommonUtil.overrideUrlLoadType(mActivity, url, null);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                }
            });

            // The WebView does not save downloads; the URL is passed to an ACTION_VIEW intent for
            // another app to handle.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                        String contentDisposition, String mimetype,
                        long contentLength) {

                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
        case R.id.send:

            if (rSSDetailBean == null) {

                showToastShort(R.string.get_data_before);
                return;
            }

            Intent intent = new Intent(mContext, WXEntryActivity.class);

            intent.putExtra("shareTitle", tt);
            // The link is host + "Mobile/Wap/index/" + mark + "/" + uid + "/" + bean id + ".html";
            // for example, mark "m", uid "7" and id "42" give host +
            // "Mobile/Wap/index/m/7/42.html".
            intent.putExtra("shareUrl", TorvivexConfig.getTorvivexHost()
                    + "Mobile/Wap/index/" + mark + "/" + TorvivexConfig.getUid()
                    + "/" + rSSDetailBean.getId() + ".html");

            mActivity.startActivity(intent);
            break;

        case R.id.click_to_refresh:

            // Refetches only when no content is shown yet, but the prompt is hidden either way.
            if (webView.getVisibility() == View.GONE) {

                showLoadingView();
                setView();
            }

            btn_refresh.setVisibility(View.GONE);
            btn_refresh_text.setVisibility(View.GONE);

            break;

        case R.id.load_layout:

            if (webView.getVisibility() == View.GONE) {

                showLoadingView();
                setView();
            }

            break;

        case R.id.source:

            // Any failure, such as a missing tag or no app able to open the URL, is caught and
            // printed, so the tap does nothing.
            try {
                String url = (String) source.getTag();
                Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
