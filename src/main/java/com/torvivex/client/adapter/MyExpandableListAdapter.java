/*
 * Renders a two-level forum list. Each group title comes from the "g" key, and each child uses its
 * "title", "todayposts" and "imgurl" keys, with markup stripped from the titles. Both view methods
 * inflate their own layouts instead of the ones given to the constructor. A child icon appears
 * only when the stored "getPicSwitch" preference equals "1": it starts as a default drawable and
 * is replaced by an image loaded asynchronously, whose callback finds the icon again in mListView
 * by tag. setChildColor records one group and child position whose row gets a fixed highlight
 * colour, and every other child gets the normal selector background.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.util.DiskCacheManager;
import com.torvivex.client.util.TextUtil;

import java.util.List;
import java.util.Map;

public class MyExpandableListAdapter extends SimpleExpandableListAdapter {

  /**
   * Group and child position of the highlighted child; group -1 matches no row, so nothing is
   * highlighted until setChildColor runs.
   */
  private int[] selects = new int[] { -1, 0 };

  private Context context;

  /**
   * Default icon, loaded on first use and then shared by every child row.
   */
  private Drawable forumIcon = null;

  private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

  /**
   * Searched by tag in the load callback to reach the icon that should receive the image.
   */
  ListView mListView = null;

  private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
  
  /**
   * The same lists handed to the superclass, read directly by the view methods.
   */
  List<? extends Map<String, ?>> groupData;
  
  List<? extends List<? extends Map<String, ?>>> mChildData;

  public MyExpandableListAdapter(Context context, List<? extends Map<String, ?>> groupData,
      int expandedGroupLayout, String[] groupFrom, int[] groupTo,
      List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom,
      int[] childTo, ListView listView) {
    super(context, groupData, expandedGroupLayout, groupFrom, groupTo, childData, childLayout, childFrom,
        childTo);
    this.context = context;
    // Prepares the shared loader before any row is bound.
    asyncLoader.initImageLoader(context);
    this.groupData = groupData;
    this.mChildData = childData;
    this.mListView = listView;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    ViewHolderG viewHolderG;
    if (convertView == null) {

      convertView = LayoutInflater.from(context).inflate(R.layout.group, null);
      viewHolderG = new ViewHolderG();
      viewHolderG.groupText = (TextView) convertView.findViewById(R.id.groupto);
      convertView.setTag(viewHolderG);
    } else {
      viewHolderG = (ViewHolderG) convertView.getTag();
    }
    // Html.fromHtml followed by toString keeps only the text and drops the markup.
    String title = (String) (groupData.get(groupPosition).get("g"));
    Spanned sp = Html.fromHtml(title);
    viewHolderG.groupText.setText(sp.toString());
    convertView.setClickable(true);
    return convertView;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
      ViewGroup parent) {

    ViewHolder viewholder;
    if (convertView == null) {
      viewholder = new ViewHolder();

      convertView = LayoutInflater.from(context).inflate(R.layout.child, null);
      viewholder.forumIcon = (ImageView) convertView.findViewById(R.id.forum_icon);
      viewholder.childView = (RelativeLayout) convertView.findViewById(R.id.child_layout);
      viewholder.childText = (TextView) convertView.findViewById(R.id.childname);
      viewholder.todaypost = (TextView) convertView.findViewById(R.id.todayposts);

      convertView.setTag(viewholder);
    } else {
      viewholder = (ViewHolder) convertView.getTag();
    }
    // Read again for each child bound, so a changed preference applies to rows bound after the
    // change.
    String getPicSwitch = (String) SharedPreManager.getData(context, "torvivex_app", "getPicSwitch",String.class);
    if("1".equals(getPicSwitch)){
      viewholder.forumIcon.setVisibility(View.VISIBLE);
      if (forumIcon == null) {
        forumIcon = context.getResources().getDrawable(R.drawable.forum_default_icon);
      }
      // The default is set first so a recycled row does not show another forum's image while
      // loading; it stays if the URL is empty.
      viewholder.forumIcon.setImageDrawable(forumIcon);
      String url = (String) mChildData.get(groupPosition).get(childPosition).get("imgurl");
      if (!TextUtil.isEmpty(url)) {
          String viewTag = url + "_list_" + (groupPosition + childPosition);//按位置区分tag，避免复用的行显示错图
          viewholder.forumIcon.setTag(viewTag);
          // Key without a position, shared by every row with the same URL.
          String bmpTag = url + "_list";
          // Loads with no size limit (0, 0) under the head-icon disk cache type; a non-null return
          // is shown at once below.
          Bitmap headPicBitmap = asyncLoader.imageLoader(viewTag, bmpTag, url, 
              TorvivexBitmapFactory.CompressType.TYPE_0, null, DiskCacheManager.TYPE_HEADICON, 0, 0,
              true, new SimpleImageLoadingListener() {
      
                @Override
                public void onLoadingComplete(Object viewTag, final String imageUri,
                    Bitmap loadedImage) {
                  // Found by tag, so an icon rebound in the meantime is not drawn into; only
                  // completion is handled here.
                  View view = mListView.findViewWithTag(viewTag);
                  if (view != null && view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    displayer.display(loadedImage, iv);
                  }
                }
              });
          if (headPicBitmap != null) {
            displayer.display(headPicBitmap, viewholder.forumIcon);
          }
        } 
    }else{
      //默认不显示图片
      viewholder.forumIcon.setVisibility(View.GONE);
    }
    // Both branches set a background, so a recycled row loses an old highlight.
    if (groupPosition == selects[0] && childPosition == selects[1]) {
      viewholder.childView.setBackgroundColor(context.getResources().getColor(R.color.child_press_true));

    } else {
      viewholder.childView.setBackgroundResource(R.drawable.child_list_item_selector);
    }

    Spanned sp_title = Html.fromHtml((String) (mChildData.get(groupPosition).get(childPosition).get("title")));
    viewholder.childText.setText(sp_title.toString());

    String todayposts = (String) (mChildData.get(groupPosition).get(childPosition).get("todayposts"));
    if (todayposts != null) {
      Spanned sp_todayposts = Html.fromHtml(todayposts);
      //为0不显示
      if ("0".equals(sp_todayposts.toString())) {
        viewholder.todaypost.setText("");
      } else {
        // Unlike the titles, the spans are kept when the count is shown.
        viewholder.todaypost.setText(sp_todayposts);
      }
    }

    return convertView;
  }

  /**
   * Only stores the position; the list must be refreshed for the highlight to move.
   */
  public void setChildColor(int group, int child) {
    selects[0] = group;
    selects[1] = child;
  }

  private final class ViewHolder {

    public TextView childText;

    public RelativeLayout childView;

    public ImageView forumIcon;

    public TextView todaypost;
  }

  private final class ViewHolderG {

    public TextView groupText;
  }

}
