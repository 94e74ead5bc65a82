/*
 * Lists location POIs, each row showing a name and an address with every "null" substring removed
 * and the ends trimmed. A flag image appears only on the row whose position equals selectItem.
 * notifyList swaps the list and refreshes it, while setItemSelect only stores the selected
 * position.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.LocPoiBean;

import java.util.List;

public class LocationPoiAdapter extends BaseAdapter {

  private LayoutInflater inflater = null;

  private List<LocPoiBean> data = null;

  /**
   * Position of the flagged row; the start value -1 matches no row.
   */
  private int selectItem = -1;

  public LocationPoiAdapter(Context context, List<LocPoiBean> data) {
    inflater = LayoutInflater.from(context);
    this.data = data;
  }

  @Override
  public int getCount() {
    // A null list gives 0 rows, so no row is bound for it.
    return data != null ? data.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return data != null ? data.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.location_list_item, null);
      viewHolder = new ViewHolder();
      viewHolder.content = (TextView) convertView.findViewById(R.id.location_poi_detail);
      viewHolder.name = (TextView) convertView.findViewById(R.id.location_poi_name);
      viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.location_select_flag);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    LocPoiBean locPoiBean = data.get(position);
    String address = locPoiBean.getAddr();
    String name = locPoiBean.getName();

    // A null field clears the text left from a recycled row.
    if (address != null) {
      // Removes each "null" substring and then trims, so "Main Rd null" becomes "Main Rd".
      if (address.contains("null")) {
        address = address.replace("null", "").trim();
      } else {
        address = address.trim();
      }
      viewHolder.content.setText(address);
    } else {
      viewHolder.content.setText("");
    }

    if (name != null) {
      if (name.contains("null")) {
        name = name.replace("null", "").trim();
      } else {
        name = name.trim();
      }
      viewHolder.name.setText(name);
    } else {
      viewHolder.name.setText("");
    }

    // Set on every bind so a recycled row does not keep a stale flag.
    if (position == selectItem) {
      viewHolder.selectImg.setVisibility(View.VISIBLE);
    } else {
      viewHolder.selectImg.setVisibility(View.GONE);
    }
    return convertView;
  }

  public class ViewHolder {

    public TextView content;

    public TextView name;

    public ImageView selectImg;
  }

  public void notifyList(List<LocPoiBean> locPoiList) {
    this.data = locPoiList;
    notifyDataSetChanged();
  }

  /**
   * Does not refresh the list; notifyDataSetChanged or notifyList must follow for the flag to
   * move.
   */
  public void setItemSelect(int select) {
    selectItem = select;
  }
}
