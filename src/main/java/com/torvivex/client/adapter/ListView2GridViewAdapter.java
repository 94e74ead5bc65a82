/*
 * Lays out a flat list of items as ListView rows, where row r holds the items at flat indexes
 * r*mColumnNum and r*mColumnNum+1, so 5 items with two columns give 3 rows and a last row with one
 * blank slot. getView fills in the title, vote counts and thumbnail for each slot. imgLoader
 * starts an asynchronous thumbnail load, and its callbacks find the target views again through
 * mListView by tag, so a view rebound to another position is not drawn into. Tapping a slot opens
 * SquareImgDetailActivity with that slot's flat index, the id list kept in mIds, and optionId.
 * notifyList swaps the data and rebuilds mIds in item order, which keeps the passed index pointing
 * at the matching id. The context must be an Activity, since it is cast to one for the screen
 * width and for the transition animation.
 */
package com.torvivex.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.SquareImgDetailActivity;
import com.torvivex.client.bean.Lv2GvItemBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ListView2GridViewAdapter extends BaseAdapter {

  private Context mContext;

  /**
   * Flat item list; may be null, in which case getCount returns 0.
   */
  private List<Lv2GvItemBean> mData;

  /**
   * Half of the usable screen width, set in the constructor. It is used as the height of each
   * slot's tap area and as both target dimensions of the thumbnail load; the WRAP_CONTENT start
   * value is overwritten before any row is bound.
   */
  private int imgWidth = LinearLayout.LayoutParams.WRAP_CONTENT;

  /**
   * The list that shows these rows; the load callbacks search it by tag to reach the views that
   * should receive a result.
   */
  private ListView mListView;

  /**
   * Shared loader instance; the constructor calls initImageLoader on it with this adapter's
   * context.
   */
  private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

  /**
   * Fades each loaded bitmap in, with 500 passed as the duration; also used to show the failure
   * drawable.
   */
  private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);

  /**
   * Items per row. getCount divides by it, so it must be positive; getView fills at most two slots
   * per row.
   */
  private int mColumnNum;

  /**
   * Passed unchanged to the detail screen as the "optionId" extra; replaced by notifyList.
   */
  private int optionId = 0;

  /**
   * Ids of mData in the same order, so the flat index sent as "id" points at the matching entry.
   */
  private ArrayList<String> mIds = new ArrayList<String>();

  public ListView2GridViewAdapter(Context c, List<Lv2GvItemBean> data, int columnNum,
      ListView lv, int optionId) {
    mContext = c;
    this.optionId = optionId;
    mData = data;
    mListView = lv;
    mColumnNum = columnNum;
    // Must come after mContext is set, since getImgWidth reads the screen width through it.
    imgWidth = getImgWidth() / 2;
    asyncLoader.initImageLoader(mContext);

    // A null or empty list leaves mIds empty.
    if (data != null && data.size() > 0) {
      for (Lv2GvItemBean bean : mData) {
        mIds.add(bean.getId());
      }
    }
  }

  /**
   * A null list is stored as well, after which getCount returns 0, and a refresh is sent for it too;
   * the id list is cleared in either case.
   */
  public void notifyList(List<Lv2GvItemBean> data, int optionId) {
    mData = data;
    this.optionId = optionId;
    notifyDataSetChanged();

    // Rebuilt after the refresh call; the click listeners read mIds only when tapped, so they send
    // the new ids.
    mIds.clear();
    if (data != null && data.size() > 0) {
      for (Lv2GvItemBean bean : mData) {
        mIds.add(bean.getId());
      }
    }
  }

  @Override
  public int getCount() {
    int count = 0;
    if (mData != null) {
      // Rounds up: 5 items with 2 columns give 5 / 2 = 2 full rows, and the remainder of 1 adds a
      // third.
      count = mData.size() / mColumnNum;
      if (mData.size() % mColumnNum > 0) {
        count++;
      }
    }
    return count;
  }

  @Override
  public Object getItem(int position) {
    // Indexes the flat list with the position as given; null when no list is set.
    return (mData != null) ? mData.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    // A new row is inflated once and its views are cached in a ViewHolder on the tag; recycled
    // rows reuse them.
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = LayoutInflater.from(mContext).inflate(R.layout.img_gv_2_item, null);
      // 1
      viewHolder.first_block = (LinearLayout) convertView.findViewById(R.id.first_block);
      viewHolder.img_1 = (ImageView) convertView.findViewById(R.id.img_1);
      viewHolder.divider_1 = (ImageView) convertView.findViewById(R.id.divider_1);
      viewHolder.title_1 = (TextView) convertView.findViewById(R.id.title_1);
      viewHolder.first_click_block =
          (RelativeLayout) convertView.findViewById(R.id.first_click_block);
      viewHolder.favour_iv_1 = (ImageView) convertView.findViewById(R.id.favour_iv_1);
      viewHolder.favour_num_1 = (TextView) convertView.findViewById(R.id.favour_num_1);
      viewHolder.disfavour_iv_1 = (ImageView) convertView.findViewById(R.id.disfavour_iv_1);
      viewHolder.disfavour_num_1 = (TextView) convertView.findViewById(R.id.disfavour_num_1);
      viewHolder.p_1 = (TextView) convertView.findViewById(R.id.p_1);

      // Makes the first tap area imgWidth tall. This is done only at inflation, because recycled
      // rows keep the same layout params.
      ViewGroup.LayoutParams lp1 = viewHolder.first_click_block.getLayoutParams();
      lp1.height = imgWidth;
      // 2
      viewHolder.second_block = (LinearLayout) convertView.findViewById(R.id.second_block);
      viewHolder.img_2 = (ImageView) convertView.findViewById(R.id.img_2);
      viewHolder.divider_2 = (ImageView) convertView.findViewById(R.id.divider_2);
      viewHolder.title_2 = (TextView) convertView.findViewById(R.id.title_2);
      viewHolder.second_click_block =
          (RelativeLayout) convertView.findViewById(R.id.second_click_block);
      viewHolder.favour_iv_2 = (ImageView) convertView.findViewById(R.id.favour_iv_2);
      viewHolder.favour_num_2 = (TextView) convertView.findViewById(R.id.favour_num_2);
      viewHolder.disfavour_iv_2 = (ImageView) convertView.findViewById(R.id.disfavour_iv_2);
      viewHolder.disfavour_num_2 = (TextView) convertView.findViewById(R.id.disfavour_num_2);
      viewHolder.p_2 = (TextView) convertView.findViewById(R.id.p_2);

      ViewGroup.LayoutParams lp2 = viewHolder.second_click_block.getLayoutParams();
      lp2.height = imgWidth;

      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    // The first slot always exists because getCount rounds up. The second is read only with more
    // than one column and an index still inside the list: for row 2 of 5 items, index 5 is not
    // below 5, so that slot stays empty.
    Lv2GvItemBean lv2GvItem1 = mData.get(position * mColumnNum);
    Lv2GvItemBean lv2GvItem2 = null;
    if (mColumnNum > 1 && position * mColumnNum + 1 < mData.size()) {
      lv2GvItem2 = mData.get(position * mColumnNum + 1);
    }

    // 设置第一个图区域--------------
    viewHolder.first_block.setVisibility(View.VISIBLE);
    viewHolder.first_block.setClickable(true);
    viewHolder.title_1.setText(lv2GvItem1.getTitle());

    String digg = lv2GvItem1.getDigg();
    // Null, empty, the text "null" and "0" all show the favour label instead of a number.
    if (digg == null || "".equals(digg) || "null".equals(digg) || "0".equals(digg)) {
      digg = mContext.getResources().getString(R.string.favour);
    }
    viewHolder.favour_num_1.setText(digg);

    String bury = lv2GvItem1.getBury();
    // Same rule for the down count, using the disfavor label.
    if (bury == null || "".equals(bury) || "null".equals(bury) || "0".equals(bury)) {
      bury = mContext.getResources().getString(R.string.disfavor);
    }
    viewHolder.disfavour_num_1.setText(bury);
    viewHolder.first_click_block.setTag(R.id.img_url_id, lv2GvItem1.getId());
    // These indexes are the flat list positions of the two slots in this row.
    final int id1 = position * mColumnNum, id2 = position * mColumnNum + 1;
    // Each bind sets a new listener that captures this row's indexes, so a recycled view opens the
    // item it now shows.
    viewHolder.first_click_block.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        String viewTag = (String) v.getTag(R.id.img_url_id);

        Intent intent = new Intent(mContext, SquareImgDetailActivity.class);
        // The "id" extra is the flat index, not the item's own id; the detail screen gets the id
        // list alongside it.
        intent.putExtra("id", id1);
        intent.putStringArrayListExtra("ids", mIds);
        intent.putExtra("optionId", optionId);
        // The transition override follows startActivity and needs the context cast to Activity.
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.activity_left_in,
            R.anim.activity_left_out);
      }
    });
    imgLoader(lv2GvItem1.getImgUrl(), viewHolder.img_1, position * mColumnNum, viewHolder.p_1);

    // 设置第二个图区域----------------
    if (lv2GvItem2 != null) {
      // Restores the divider and the vote icons, because the blank branch below paints them white
      // on rows that may be reused here.
      viewHolder.second_block.setVisibility(View.VISIBLE);
      viewHolder.second_block.setClickable(true);
      viewHolder.divider_2.setBackgroundResource(R.color.list_divider);
      viewHolder.title_2.setText(lv2GvItem2.getTitle());
      viewHolder.favour_iv_2.setBackgroundResource(R.drawable.ic_pt_up);

      digg = lv2GvItem2.getDigg();
      if (digg == null || "".equals(digg) || "null".equals(digg) || "0".equals(digg)) {
        digg = mContext.getResources().getString(R.string.favour);
      }
      viewHolder.favour_num_2.setText(digg);
      viewHolder.disfavour_iv_2.setBackgroundResource(R.drawable.ic_pt_down);

      bury = lv2GvItem2.getBury();
      if (bury == null || "".equals(bury) || "null".equals(bury) || "0".equals(bury)) {
        bury = mContext.getResources().getString(R.string.disfavor);
      }
      viewHolder.disfavour_num_2.setText(bury);
      viewHolder.second_click_block.setTag(R.id.img_url_id, lv2GvItem2.getId());
      viewHolder.second_click_block.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          String viewTag = (String) v.getTag(R.id.img_url_id);
          Intent intent = new Intent(mContext, SquareImgDetailActivity.class);
          intent.putExtra("id", id2);
          intent.putStringArrayListExtra("ids", mIds);
          intent.putExtra("optionId", optionId);
          mContext.startActivity(intent);
          ((Activity) mContext).overridePendingTransition(R.anim.activity_left_in,
              R.anim.activity_left_out);
        }
      });
      imgLoader(lv2GvItem2.getImgUrl(), viewHolder.img_2, position * mColumnNum + 1,
          viewHolder.p_2);
    } else {
      if (mColumnNum > 1) {// 最后一行填空
        // Keeps the second slot in the layout but clears every field and paints its images white.
        viewHolder.second_block.setVisibility(View.VISIBLE);
        viewHolder.img_2.setImageResource(R.color.white);
        viewHolder.divider_2.setBackgroundResource(R.color.white);
        viewHolder.title_2.setText("");
        viewHolder.favour_iv_2.setBackgroundResource(R.color.white);
        viewHolder.favour_num_2.setText("");
        viewHolder.disfavour_iv_2.setBackgroundResource(R.color.white);
        viewHolder.disfavour_num_2.setText("");
      } else {
        // With a single column the second slot is removed from the layout.
        viewHolder.second_block.setVisibility(View.GONE);
      }
      // Stops taps on the empty slot; setOnClickListener in the filled branch turns taps back on
      // when the row is reused.
      viewHolder.second_click_block.setClickable(false);
    }

    return convertView;
  }

  private void imgLoader(String imgUrl, final ImageView img, int p, final TextView progress) {
    // A null, empty or "null" URL skips loading and shows the failure drawable at once.
    if (imgUrl != null && !"".equals(imgUrl) && !"null".equals(imgUrl)) {
      String viewTag = imgUrl + "_list_" + p;// 按位置区分tag，避免复用的行显示错图
      img.setTag(viewTag);

      // Unlike viewTag, this key has no position in it, so the same URL at two positions shares
      // it.
      String bmpTag = imgUrl + "_list";
      // The progress text gets a matching tag so the callbacks can find it as well.
      progress.setTag(viewTag + "_progress");
      // Clears any picture left from a recycled row before the load starts.
      img.setImageResource(R.color.white);
      // A non-null return is shown directly below; later results arrive through the listener. The
      // thumbnail is requested at imgWidth by imgWidth.
      Bitmap bitmap =
          asyncLoader.imageLoader(viewTag, bmpTag, imgUrl, TorvivexBitmapFactory.CompressType.TYPE_3,
              "_w50p_thumb", imgWidth, imgWidth, true, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(Object viewTag, final String imageUri, Bitmap loadedImage) {
                  // Looked up by tag instead of using img, so a view rebound to another position
                  // meanwhile is not drawn into.
                  View view = mListView.findViewWithTag(viewTag);
                  if (view != null && view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    displayer.display(loadedImage, iv);
                  }
                  // Hides the progress text once the image is shown.
                  View pView = mListView.findViewWithTag(viewTag + "_progress");
                  if (pView != null && pView instanceof TextView) {
                    TextView progress = (TextView) pView;
                    if (progress != null) {
                      progress.setVisibility(View.GONE);
                    }
                  }
                }

                @Override
                public void onLoadingFailed(Object viewTag, String imageUri, FailReason failReason) {
                  View view = mListView.findViewWithTag(viewTag);
                  if (view != null && view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    // Shows the failure drawable in place of the thumbnail.
                    displayer.display(R.drawable.load_pic_fail, iv);
                  }
                  View pView = mListView.findViewWithTag(viewTag + "_progress");
                  if (pView != null && pView instanceof TextView) {
                    TextView progress = (TextView) pView;
                    if (progress != null) {
                      progress.setVisibility(View.GONE);
                    }
                  }
                }

                @Override
                public void onLoadingSize(Object viewTag, String imageUri, long size, long done) {
                  View view = mListView.findViewWithTag(viewTag + "_progress");
                  if (view != null && view instanceof TextView) {
                    TextView progress = (TextView) view;
                    if (progress != null) {
                      // Shows done followed by a percent sign and makes the text visible while
                      // loading runs.
                      progress.setText(done + "%");
                      progress.setVisibility(View.VISIBLE);
                    }
                  }
                }
              });
      if (bitmap != null) {
        displayer.display(bitmap, img);
      }
    } else {
      displayer.display(R.drawable.load_pic_fail, img);
    }
  }

  /**
   * Screen width in pixels minus seven grid margins: a 1080 px screen with a 10 px margin gives
   * 1010, which the constructor halves to 505.
   */
  private int getImgWidth() {
    return CommonUtil.getWidthPx((Activity) mContext)
        - mContext.getResources().getDimensionPixelSize(R.dimen.grid_img_margin) * 7;
  }

  /**
   * Cached views for both slots. Names ending in 1 belong to the first slot and 2 to the second;
   * p_1 and p_2 are the progress texts that imgLoader updates.
   */
  private class ViewHolder {

    public LinearLayout first_block;

    public ImageView img_1;

    public ImageView divider_1;

    public TextView title_1;

    public RelativeLayout first_click_block;

    public ImageView favour_iv_1;

    public TextView favour_num_1;

    public ImageView disfavour_iv_1;

    public TextView disfavour_num_1;

    public LinearLayout second_block;

    public ImageView img_2;

    public ImageView divider_2;

    public TextView title_2;

    public RelativeLayout second_click_block;

    public ImageView favour_iv_2;

    public TextView favour_num_2;

    public ImageView disfavour_iv_2;

    public TextView disfavour_num_2;

    public TextView p_1;

    public TextView p_2;

  }

}
