/*
 * Adapter that fills one row per horoscope entry. Each row takes its icon, name and date range
 * from fixed arrays by list position, parses four string scores from the bean into RatingBars, and
 * copies the bean's text fields into TextViews. Because the arrays are read by position, the data
 * list must follow the same order as starIcons, starFlags and the two string-array resources, and
 * must be no longer than the shortest of them. Each row's share icon gets its own listener, which
 * sends a title and a built URL to WXEntryActivity.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.wxapi.WXEntryActivity;
import com.torvivex.client.bean.StartDetailBean;
import com.torvivex.client.plugin.config.TorvivexConfig;

import java.util.List;

/**
 *星座运势适配器
 */

public class StartFortuneAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Display names and date ranges are loaded from R.array.stars and R.array.stars_date in the
	 * constructor. getView reads them by position, and the share listener takes its title from
	 * stars.
	 */
	private String[] stars = null;
	private String[] stars_date = null;
	/**
	 * 星座图片
	 */
	private int[] starIcons = {R.drawable.horoscope_xz_by,R.drawable.horoscope_xz_jn,
									R.drawable.horoscope_xz_szi,R.drawable.horoscope_xz_jx,
									R.drawable.horoscope_xz_sz,R.drawable.horoscope_xz_cn,
									R.drawable.horoscope_xz_tc,R.drawable.horoscope_xz_tx,
									R.drawable.horoscope_xz_ss,R.drawable.horoscope_xz_mj,
									R.drawable.horoscope_xz_sp,R.drawable.horoscope_xz_sy};
	/**
	 * Per-position tags that getView appends after '#' in the share URL; entry i belongs with
	 * starIcons[i] and stars[i].
	 */
	private String[] starFlags = {"by","jn","szi","jx","sz","cn","tp","tx","ss","mj","sp","sy"};
	private List<StartDetailBean> data;
	private Context mContext;
	/**
	 * The list is stored by reference, not copied. A null list makes getCount return 0, so no rows
	 * are requested.
	 */
	public StartFortuneAdapter(Context context,List<StartDetailBean> data){
		mContext = context;
		inflater = LayoutInflater.from(context);
		Resources res = context.getResources();
		stars = res.getStringArray(R.array.stars);
		stars_date = res.getStringArray(R.array.stars_date);
		this.data = data;
	}

	public int getCount() {
		return data != null ? data.size() : 0;
	}

	public Object getItem(int position) {
		// With a null list this returns null; otherwise a position outside the list throws from
		// List.get.
		return data != null ? data.get(position) : null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its views are looked up once into a ViewHolder stored as the
		// tag. A recycled row reuses that holder, so every field below must be set again on each
		// call.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.star_condition_item, null);
			viewHolder.starIcon = (ImageView) convertView.findViewById(R.id.start_icon);
			viewHolder.starName = (TextView) convertView.findViewById(R.id.start_name);
			viewHolder.starPeriod = (TextView) convertView.findViewById(R.id.start_period);
			viewHolder.zonghe = (RatingBar) convertView.findViewById(R.id.zonghe);
			viewHolder.aiqing = (RatingBar) convertView.findViewById(R.id.aiqing);
			viewHolder.gongzuo = (RatingBar) convertView.findViewById(R.id.gongzuo);
			viewHolder.licai = (RatingBar) convertView.findViewById(R.id.licai);
			viewHolder.jiankang = (TextView) convertView.findViewById(R.id.jiankang);
			viewHolder.shangtan = (TextView) convertView.findViewById(R.id.shangtan);
			viewHolder.yanse = (TextView) convertView.findViewById(R.id.yanse);
			viewHolder.shuzi = (TextView) convertView.findViewById(R.id.shuzi);
			viewHolder.supei = (TextView) convertView.findViewById(R.id.supei);
			viewHolder.gaishu = (TextView) convertView.findViewById(R.id.gaishu);
			viewHolder.shareIcon = (ImageView)convertView.findViewById(R.id.start_share_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		StartDetailBean startBean = data.get(position);
		// Position picks the fixed icon, name and date. For example, position 0 takes
		// starIcons[0], stars[0] and stars_date[0]; a list with 13 entries would throw
		// ArrayIndexOutOfBoundsException at position 12.
		viewHolder.starIcon.setImageResource(starIcons[position]);
		viewHolder.starName.setText(stars[position]);
		viewHolder.starPeriod.setText(stars_date[position]);
		// Scores arrive as strings. Float.parseFloat throws NumberFormatException for a
		// non-numeric value and NullPointerException for null, so the bean must hold parseable
		// numbers.
		viewHolder.zonghe.setRating(Float.parseFloat(startBean.getZongHe()));
		viewHolder.aiqing.setRating(Float.parseFloat(startBean.getAiQing()));
		viewHolder.gongzuo.setRating(Float.parseFloat(startBean.getGongZuo()));
		viewHolder.licai.setRating(Float.parseFloat(startBean.getLiCai()));
		viewHolder.jiankang.setText(startBean.getJianKang());
		viewHolder.shangtan.setText(startBean.getShangTan());
		viewHolder.shuzi.setText(startBean.getShuZi());
		viewHolder.yanse.setText(startBean.getYanSe());
		viewHolder.supei.setText(startBean.getSuPei());
		viewHolder.gaishu.setText(startBean.getLotConts());
		// A new listener is attached on every bind so that a recycled icon shares the row it now
		// shows. The URL is the config host, then the fixed horoscope path, the uid, '/',
		// getDayOfInfo(), '.html#' and starFlags[position].
		viewHolder.shareIcon.setOnClickListener(new shareOnClickListener(stars[position], TorvivexConfig.getTorvivexHost()+"Mobile/Wap/index/horoscope/"+TorvivexConfig.getUid()+
				"/"+ startBean.getDayOfInfo() +".html#"+starFlags[position]));
		return convertView;
	}
	
	public class ViewHolder{
		public ImageView starIcon;
		public TextView starName;
		public TextView starPeriod;
		public TextView jiankang;
		public RatingBar zonghe;
		public RatingBar aiqing;
		public RatingBar gongzuo;
		public RatingBar licai;
		public TextView shangtan;
		public TextView shuzi;
		public TextView yanse;
		public TextView supei;
		public TextView gaishu;
		public ImageView shareIcon;
	}
	private class shareOnClickListener implements View.OnClickListener{
		private String title;
		private String url;

		public shareOnClickListener(String title,String url){
			this.title = title;
			this.url = url;
		}
		public void onClick(View v) {
			// Passes the star name and URL to WXEntryActivity as the extras shareTitle and
			// shareUrl, and starts it from mContext.
			Intent intent = new Intent(mContext,WXEntryActivity.class);
			intent.putExtra("shareTitle",title);
			intent.putExtra("shareUrl",url);
			mContext.startActivity(intent);
		}
	}
}
