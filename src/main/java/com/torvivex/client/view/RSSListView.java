/*
 * Shows one feed's item list. The constructor only stores id, title and mark; setView must run
 * next to inflate the layout, attach the adapter and start the first RSSService fetch. Replies to
 * that load and to onGoRefresh go to handler, which drives the loading and retry views.
 * Pull-to-refresh replies go to refreshHandler, which also ends the gesture. Both replace rssList
 * and hand it to the adapter. Tapping an item writes a read record keyed by mark + item id and
 * opens RSSDetailActivity with all listed ids.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.RSSDetailActivity;
import com.torvivex.client.adapter.RSSListAdapter;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.RSSListBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.service.RSSService;

import java.util.ArrayList;
import java.util.List;

public class RSSListView extends BaseView implements AdapterView.OnItemClickListener {

    private TextView btn_refresh;
    private TextView btn_refresh_text;
    private TorvivexListView rssListView = null;
    private RSSService rssService = null;
    private RSSListAdapter adapter = null;
    private String id = null;
    private String tt = null;
    private String mark = null;
    /**
     * Starts empty and is replaced wholesale by each successful reply; its size decides whether an
     * empty or failed load shows the retry prompt.
     */
    private List<RSSListBean> rssList = new ArrayList<RSSListBean>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Codes: 1 shows loading, 4 carries the new list, 5 means no data and 2 means failure;
            // 5 and 2 show the prompt only if nothing is listed yet, so rows from an earlier load
            // stay visible.
            switch (msg.what) {

            case 1:

                showLoadingView();
                break;

            case 4:

                dismissLoadingView();
                rssList = (List<RSSListBean>) msg.obj;
                adapter.notifyList(rssList);
                break;

            case 5:

                dismissLoadingView();
                if (rssList.size() < 1) {
                    btn_refresh.setVisibility(View.VISIBLE);
                    btn_refresh_text.setVisibility(View.VISIBLE);
                    btn_refresh_text.setText(R.string.load_empty_data);
                }
                break;

            case 2:

                dismissLoadingView();
                if (rssList.size() < 1) {
                    btn_refresh.setVisibility(View.VISIBLE);
                    btn_refresh_text.setVisibility(View.VISIBLE);
                    btn_refresh_text.setText(R.string.load_error_tv);
                }
                break;

            }
        };
    };

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every outcome calls onRefreshComplete, so the pull header is released even when the
            // fetch fails or returns nothing.
            switch (msg.what) {

            case 4:
                rssList = (List<RSSListBean>) msg.obj;
                adapter.notifyList(rssList);
                rssListView.onRefreshComplete();
                break;

            case 5:
                rssListView.onRefreshComplete();
                break;

            case 2:
                rssListView.onRefreshComplete();
                break;
            }
        };
    };

    /**
     * onRefresh replies to refreshHandler and onGoRefresh to handler, so only the latter also
     * shows the loading and retry views.
     */
    private TorvivexListView.OnRefreshListener refreshListener = new TorvivexListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            rssService.getListData(refreshHandler, id, mark);
        }

        @Override
        public void onGoRefresh() {
            rssService.getListData(handler, id, mark);
        }
    };

    public RSSListView(Context Context, String id, String title, String mark) {
        super.initView(Context);
        this.id = id;
        this.tt = title;
        this.mark = mark;
    }

    /**
     * Must run before onClick, notifyItemState or any handler reply, because they use the views
     * and the adapter created here.
     */
    public void setView() {

        mActivity.setContentView(R.layout.rss_list);

        titleBar = mActivity.findViewById(R.id.rss_simple_title);
        leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);

        leftBtn.setOnClickListener(this);
        title = (TextView) mActivity.findViewById(R.id.title_text);
        title.setText(tt);

        load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
        load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
        load_tv = (TextView) mActivity.findViewById(R.id.load_tv);

        btn_refresh = (TextView) mActivity.findViewById(R.id.click_to_refresh);
        btn_refresh_text = (TextView) mActivity
                .findViewById(R.id.click_to_refresh_text);

        btn_refresh.setOnClickListener(this);

        rssListView = (TorvivexListView) mActivity
                .findViewById(R.id.rss_list_view);
        rssListView.setonRefreshListener(refreshListener);
        rssListView.setOnItemClickListener(this);
        switchTheme();

        adapter = new RSSListAdapter(mContext, rssList, rssListView);
        rssListView.setAdapter(adapter);

        rssService = new RSSService(mContext);
        rssService.getListData(handler, id, mark);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
        case R.id.click_to_refresh:

            // Retries only while the list is empty; a null rssService means setView has not run.
            if (rssService != null && rssList.size() < 1) {
                rssService.getListData(handler, id, mark);
                btn_refresh.setVisibility(View.GONE);
                btn_refresh_text.setVisibility(View.GONE);
            }

            break;
        }
    }

    /**
     * Sets each row's read flag by checking whether ForumDBService holds a record under mark +
     * item id, the key written by onItemClick and RSSDetailView.markReaded, then redraws the list.
     */
    public void notifyItemState() {
        if (rssList != null) {
            for (RSSListBean bean : rssList) {
                if (ForumDBService.queryData(mContext, mark + bean.getId())!=null) {
                    bean.setIsRead(true);
                } else {
                    bean.setIsRead(false);
                }
            }
            adapter.notifyList(rssList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // The list has a header row, so positions are shifted by one
        RSSListBean rss = rssList.get(position - 1);
        boolean isRead = rss.getIsRead();
        if (!isRead) {
            // Recolors the tapped title at once rather than waiting for notifyItemState.
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setTextColor(mContext.getResources().getColor(
                    R.color.post_title_click));
        }
        CacheBean cBean = new CacheBean();
        cBean.setCid(mark + rss.getId());
        cBean.setJsonData("");
        cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
        cBean.setType("read_rss");
        ForumDBService.insertData(mContext, cBean);

        ArrayList<String> idsList = new ArrayList<String>();
        int len = rssList.size();
        for (int i = 0; i < len; i++) {
            idsList.add(rssList.get(i).getId());
        }

        Intent i = new Intent(mContext, RSSDetailActivity.class);
        // The extra named "id" holds the list index, not an item id: tapping the first item at
        // position 1 sends 0, which indexes idsList.
        i.putExtra("id", position - 1);
        i.putExtra("title", tt);
        i.putExtra("mark", mark);
        i.putStringArrayListExtra("idsList", idsList);
        mContext.startActivity(i);
        onGoTransition();
    }
}
