/*
 * Shows menus in a PopupWindow backed by a ListView and reports the tapped row's position through
 * PopupWindowSelectListener. showListPopupWindow renders text rows with MyPullMenuListAdapter,
 * marking the current choice, and keeps its window in a local variable. showMenuListPopupWindow
 * and showFooterMenuWindow render button rows with MyPicMenuListAdapter and store their window in
 * the static field, which MenuOnClickListener closes through dismissWindow after a row tap. Only
 * one such window is tracked: opening another replaces the reference to the previous one.
 */
package com.torvivex.client.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;

import java.util.List;

public class PopupWindowUtil {

    /**
     * Most recent window opened by showMenuListPopupWindow or showFooterMenuWindow; dismissWindow
     * acts on this one only.
     */
    public static PopupWindow window = null;

    /**
     * Callback for a menu choice; selectItem receives the zero-based position of the tapped row.
     */
    public interface PopupWindowSelectListener {
        public void selectItem(int menu_id);
    }

    /**
     * 
     * @param context
     * @param parent
     * @param menuNames
     * @param listener
     * @param curPosition    -1表示不选该项
     */
    public static void showListPopupWindow(Context context, View parent, List<String> menuNames,
                                           final PopupWindowSelectListener listener, int curPosition) {
        // This local hides the static field of the same name, so dismissWindow cannot close it;
        // the item click listener below dismisses it directly.
        final PopupWindow window = new PopupWindow(context);

        // Width is a third of the screen: a 1080-pixel-wide display gives 360 pixels, while height
        // follows the list's content.
        int width = context.getResources().getDisplayMetrics().widthPixels / 3;
        window.setWidth(width);
        window.setHeight(LayoutParams.WRAP_CONTENT);
        ListView contentView = new ListView(context);
        contentView.setBackgroundResource(R.drawable.common_ic_pulldown);
        contentView.setPadding(10, 0, 10, 0);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        contentView.setSelector(R.drawable.pulldown_list_menu_selector);
        contentView.setDivider(context.getResources().getDrawable(R.drawable.common_ic_pulldown_line));
        contentView.setDividerHeight(2);

        // curPosition only decides which row shows the selection mark.
        MyPullMenuListAdapter adapter = new MyPullMenuListAdapter(context, menuNames, curPosition);

        contentView.setAdapter(adapter);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Dismissing before the callback means the listener runs with the menu already
                // closed.
                window.dismiss();
                listener.selectItem(position);
            }
        });
        window.setContentView(contentView);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.update();
        // Shown directly below parent, aligned with its left edge.
        window.showAsDropDown(parent, 0, 0);
    }

    /**
     * 显示弹出列表
     *
     * @param context     上下文
     * @param parent      父节点
     * @param menuNames   菜单列表
     */
    public static void showMenuListPopupWindow(Context context,
                                               View parent,
                                               List<String> menuNames,
                                               final PopupWindowSelectListener listener) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Window width is this value plus 20 pixels: at density 2.0 that is 100 + 20 = 120 pixels.
        int width = (int) (50 * dm.density);

        // Kept in the static field so that MenuOnClickListener can close it after a row tap.
        window = new PopupWindow(context);
        window.setWidth(width + 20);
        window.setHeight(LayoutParams.WRAP_CONTENT);
        ListView contentView = new ListView(context);
        contentView.setPadding(0, 10, 10, 0);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT));
        // An empty drawable with divider height 20 leaves 20-pixel blank gaps between rows.
        contentView.setDivider(new BitmapDrawable());
        contentView.setDividerHeight(20);
        contentView.setBackgroundColor(0x00000000);

        MyPicMenuListAdapter adapter = new MyPicMenuListAdapter(context, menuNames, listener);

        contentView.setAdapter(adapter);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                window.dismiss();
                listener.selectItem(position);
            }
        });
        window.setContentView(contentView);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.update();
        window.showAsDropDown(parent);
    }

    /**
     * 显示弹出列表
     *
     * @param context     上下文
     * @param parent      父节点
     * @param menuNames   菜单列表
     */
    public static void showFooterMenuWindow(Context context,
                                            View parent,
                                            List<String> menuNames,
                                            final PopupWindowSelectListener listener) {
        // Shares the static field with showMenuListPopupWindow, replacing whatever window it last
        // held.
        window = new PopupWindow(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = (int) (50 * dm.density);
        window.setWidth(width + 20);
        window.setHeight(LayoutParams.WRAP_CONTENT);
        ListView contentView = new ListView(context);
        contentView.setPadding(10, 0, 10, 0);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        contentView.setDivider(new BitmapDrawable());
        contentView.setDividerHeight(20);
        contentView.setBackgroundColor(0x00000000);

        MyPicMenuListAdapter adapter = new MyPicMenuListAdapter(context, menuNames, listener);

        contentView.setAdapter(adapter);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                window.dismiss();
                listener.selectItem(position);
            }
        });
        window.setContentView(contentView);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.update();
        // The window sits at the lower-left of the window holding parent, raised 65 dp: at density
        // 2.0 that is 130 pixels above the bottom edge.
        int offY = (int) (65 * context.getResources().getDisplayMetrics().density);
        window.showAtLocation(parent, Gravity.LEFT | Gravity.BOTTOM,
                0, offY);

    }

    /**
     * 关闭弹出列表
     */
    private static void dismissWindow() {
        // Does nothing if neither stored-window method has run yet.
        if (window != null)
            window.dismiss();
    }

    /**
     * Row click handler for MyPicMenuListAdapter: reports the fixed position it was built with,
     * then closes the window in the static field.
     */
    static class MenuOnClickListener implements OnClickListener {
        int position = 0;
        PopupWindowSelectListener listener = null;

        public MenuOnClickListener(PopupWindowSelectListener listener, int position) {
            this.position = position;
            this.listener = listener;
        }


        @Override
        public void onClick(View v) {
            listener.selectItem(position);
            dismissWindow();
        }
    }

    /**
     * Draws each string of the list as a centered white text button with a selector background and
     * a fixed size.
     */
    public static class MyPicMenuListAdapter extends BaseAdapter {

        List<String> mImageResIdList = null;
        Context mContext = null;
        PopupWindowSelectListener listener = null;
        int mWidth = 0;
        int mHeight = 0;

        public MyPicMenuListAdapter(Context context, List<String> resIdList, PopupWindowSelectListener listener) {
            mContext = context;
            mImageResIdList = resIdList;
            this.listener = listener;
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Row size in pixels: at density 1.5, 50 dp and 40 dp give 75 by 60.
            mWidth = (int) (50 * dm.density);
            mHeight = (int) (40 * dm.density);
        }

        @Override
        public int getCount() {
            return mImageResIdList.size();
        }

        @Override
        public Object getItem(int position) {
            return mImageResIdList.get(position);
        }

        @Override
        public long getItemId(int p) {
            return p;
        }

        @Override
        public View getView(int p, View cView, ViewGroup parent) {
            // A new TextView is built on every call; cView is never reused.
            TextView menu = new TextView(mContext);
            menu.setBackgroundResource(R.drawable.common_btn_more_selector);
            menu.setText(mImageResIdList.get(p));
            menu.setGravity(Gravity.CENTER);
            menu.setTextColor(Color.WHITE);
            menu.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));
            // Giving the row its own click listener makes the row take the tap, so the choice is
            // reported through MenuOnClickListener, which also closes the stored window.
            menu.setOnClickListener(new MenuOnClickListener(listener, p));
            return menu;
        }

    }

    /**
     * Text rows inflated from a layout, with a mark icon shown only on the row whose position
     * equals the selected index.
     */
    public static class MyPullMenuListAdapter extends BaseAdapter {
        List<String> mData = null;
        Context mContext;
        /**
         * The default of -1 matches no position, so no row is marked.
         */
        private int mCurSelectId = -1;

        /**
         * Holds the two child views looked up once per inflated row and kept in that row's tag.
         */
        class HolderView {
            ImageView mark;
            TextView name;
        }


        public MyPullMenuListAdapter(Context context, List<String> menuNames, int curSelectId) {
            mContext = context;
            mData = menuNames;
            mCurSelectId = curSelectId;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handling uses the position, not this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;

            // convertView is a recycled row when ListView has one; only a fresh row is inflated
            // and searched for its children.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_list_text_layout, null);
                holderView.mark = (ImageView) convertView.findViewById(R.id.select_mark_icon);
                holderView.name = (TextView) convertView.findViewById(R.id.menu_name);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            holderView.name.setText(mData.get(position));
            // INVISIBLE rather than GONE keeps the mark's space in the layout, so hiding it does
            // not move the row's other views.
            if (mCurSelectId == position) {
                holderView.mark.setVisibility(View.VISIBLE);
            } else {
                holderView.mark.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

    }
}
