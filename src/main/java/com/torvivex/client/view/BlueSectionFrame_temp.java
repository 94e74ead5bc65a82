/*
 * Builds a forum section list as an ExpandableListView in which each category is a group header
 * and its forums fill child rows, two to a row. addData takes a CatAndForumList, stores its group
 * and child maps, and builds a fresh MyExpListAdapter. That adapter draws the headers in code and
 * builds each child row from an XML layout file read from the path given to the constructor.
 * ViewInflater inflates that layout and fills mIds, a map of id names to ids, which getResIdByName
 * reads to find the row's widgets. mExpItem holds the positions of expanded groups and is shared
 * by the initial expansion and the group click handlers.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.torvivex.client.bean.CatAndForumList;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.theme.ViewInflater;
import com.torvivex.client.view.factory.SectionFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BlueSectionFrame_temp extends SectionFrame {
	/**
	 * 记录展开的条目
	 */
	protected List<Integer> mExpItem = new ArrayList<Integer>();
	
	/**
	 * 可展开列表视图
	 */
	private ExpandableListView exList = null;
	/**
	 * exList的适配器
	 */
	private MyExpListAdapter adapter = null;
	/**
	 * 分组集合
	 */
	private List<Map<String, String>> groups = null;
	/**
	 * 子项集合
	 */
	private List<List<Map<String, String>>> childs = null;
	
	/**
	 * id缓存，key：id的别名   value:id
	 */
	Hashtable<String, Integer> mIds = null;
	
	/**
	 * Path of the XML layout file for child rows, read again by loadLayoutFromSDcard each time a
	 * new row view is built.
	 */
	String mLayoutPath = null;
	
	/**
	 * 主题资源管理者
	 */
	ThemeResManager mThemeResMgr = null;

	/**
	 * Screen density, set only after initView has run; it is read when group views are drawn,
	 * which happens after addData.
	 */
	float mDensity = 1.0f;
	
	public BlueSectionFrame_temp(Context context,String layout) {
		super(context);
		mLayoutPath = layout;
		// The theme manager is fetched here because the adapter constructor reads its drawables;
		// nothing is shown until addData is called.
		mThemeResMgr = ThemeResManager.getInstance(mContext);
		initView();
		mDensity = mContext.getResources().getDisplayMetrics().density;
	}
	
	@Override
	public View getInstance(){
		return exList;	
	}
	/**
	 * 初始化视图
	 */
	private void initView() {
		exList = new ExpandableListView(mContext);
		exList.setCacheColorHint(0);// 防止上下滑动时背景发黑
		exList.setDividerHeight(0);// 由于采用的是纯代码创建items，所以不需要分割线，否则用不到分割线的时候高度显示问题
		exList.setGroupIndicator(null);
		exList.setFocusable(false);// 失去焦点，这样不焦点点击的颜色不会改变
		// On API 14 and up the list's group click handler is installed; below that, getGroupView
		// only marks each header clickable.
		if(!low14OS())
		exList.setOnGroupClickListener(mOnGroupClickListener);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// ExpandableListView使用SimpleExpandableListAdapter控制列表的内容
		adapter = new MyExpListAdapter(mContext, 
				groups,0,null, null,childs, 0, null, null,exList);
		exList.setAdapter(adapter);
		// 展开子列表：4.0及以上系统且分组不少于3个时只展开前3个，否则全部展开
		int c = groups.size();
		// Example: 5 groups on API 14 or later records and expands groups 0, 1 and 2 only; 2
		// groups, or any count below API 14, expands every group.
		if(c>=3 && !low14OS()){
			mExpItem.add(0);
			mExpItem.add(1);
			mExpItem.add(2);
			exList.expandGroup(0);
			exList.expandGroup(1);
			exList.expandGroup(2);
		}else{
		    for (int i = 0; i < c; i++) {
		    	mExpItem.add(i);
		        exList.expandGroup(i);
			}
		}
	}
	


	@Override
	public void addData(CatAndForumList data) {
		// Cleared first because initData records the new adapter's expanded groups afresh.
		mExpItem.clear();
		mData = data;
		groups = mData.getGroup();
		childs = mData.getChilds();
		initData();

	}


	/**
	 * Adapter whose headers are TextViews built in code and whose child rows each show two forums:
	 * item1 at index childPosition*2 and item2 at the next index.
	 */
	public class MyExpListAdapter extends SimpleExpandableListAdapter {
		private int[] selects = { -1, 0 };
		private Context context;
		ExpandableListView mListView = null;
		List<? extends Map<String, ?>> mGroupData = null;
		Drawable icon = null;
		Drawable exp_icon = null, col_icon = null;
		/**
		 * Sets a loaded bitmap on the ImageView in the list whose tag equals the image URI, and
		 * does nothing if no such view is found.
		 */
		SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
			public void onLoadingComplete(String imageUri, Bitmap loadedImage) {
				ImageView iv = (ImageView) mListView
						.findViewWithTag(imageUri);
				if (null != iv) {
					iv.setImageBitmap(loadedImage);
				}
			}
		};

		public MyExpListAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo,
				ExpandableListView list) {
			// Zero layouts and null mappings go to the base adapter because both the group and
			// child views are built in this class instead.
			super(context, groupData, groupLayout, groupFrom, groupTo,
					childData, childLayout, childFrom, childTo);
			this.context = context;
			mChildData = childData;
			mGroupData = groupData;
			mListView = list;
			// Bounds must be set because setCompoundDrawables draws with each drawable's bounds;
			// at density 2 the icon is 30*2 = 60 px square and the expand and collapse marks are
			// 40 px.
			float density = context.getResources().getDisplayMetrics().density;
			int iconM = (int) (30 * density);
			int exp_w = (int) (20 * density);
			int exp_h = (int) (20 * density);
			icon = mThemeResMgr.getDrawable(mContext, flyicon);
			icon.setBounds(0, 0, iconM, iconM);
			exp_icon = mThemeResMgr.getDrawable(mContext, section_exlist_exp);
			exp_icon.setBounds(0, 0, exp_w, exp_h);
			col_icon = mThemeResMgr.getDrawable(mContext, section_exlist_col);
			col_icon.setBounds(0, 0, exp_w, exp_h);
		}

		List<? extends List<? extends Map<String, ?>>> mChildData;

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A header is built only when none is recycled; the text, drawables and click handling
			// below are set again every time because a recycled view may have shown another group.
			if (convertView == null) {
				convertView = new TextView(context);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) (60 * context.getResources().getDisplayMetrics().density)));
				((TextView)convertView).setGravity(Gravity.CENTER_VERTICAL);
				((TextView)convertView).setPadding((int) (10 * mDensity), 0, (int) (20 * mDensity), 0);
				((TextView) convertView).setCompoundDrawablePadding(10);
				((TextView) convertView).setTextSize(16);
				((TextView) convertView).setTextColor(Color.parseColor("#898989"));
			}
			((TextView) convertView).setText((CharSequence) mGroupData.get(groupPosition).get("g"));
			// The right-hand drawable shows whether the group is expanded or collapsed.
			if (isExpanded) {
				((TextView) convertView).setCompoundDrawables(icon, null,
						exp_icon, null);
			} else {
				((TextView) convertView).setCompoundDrawables(icon, null,
						col_icon, null);
			}

			if (low14OS()) {
				convertView.setClickable(true);
			} else {
				// A new listener carries this group's position, replacing any listener left from
				// the view's previous group.
				convertView.setOnClickListener(new GroupClickListener(groupPosition));
			}
			return convertView;
		}


		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			// Rounds up: a group with 5 forums gives 5/2 + 5%2 = 2 + 1 = 3 rows, and a position
			// past the end of the child list gives 0.
			if (groupPosition < mChildData.size()) {
				count = (mChildData.get(groupPosition).size() / 2)
						+ (mChildData.get(groupPosition).size() % 2);
			}
			return count;
		}

		@Override
		public int getGroupCount() {
			return super.getGroupCount();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			// A view with no tag was not built here with its holder (for example a blank
			// placeholder), so it is rebuilt rather than reused.
			if (convertView == null || convertView.getTag() == null) {
				viewholder = new ViewHolder();
				// This returns null when the layout file is missing. After a parse error it
				// returns a bare TextView with none of the ids. In either case a blank row is
				// shown instead.
				convertView = loadLayoutFromSDcard(mContext);
				// mIds is checked because every getResIdByName call below reads it.
				if (convertView == null || mIds == null) {
					return new View(mContext);
				}
				viewholder.item1 = (LinearLayout) convertView
						.findViewById(getResIdByName(child_item_1));
				viewholder.item1_title = (TextView) convertView
						.findViewById(getResIdByName(child_item_1_title));
				viewholder.item1_count = (TextView) convertView
						.findViewById(getResIdByName(child_item_1_count));
				viewholder.item2 = (LinearLayout) convertView
						.findViewById(getResIdByName(child_item_2));
				viewholder.item2_title = (TextView) convertView
						.findViewById(getResIdByName(child_item_2_title));
				viewholder.item2_count = (TextView) convertView
						.findViewById(getResIdByName(child_item_2_count));
				// If any id is missing from the layout, a blank row is returned, so no holder with
				// null widgets is ever tagged.
				if (viewholder.item1 == null || viewholder.item1_title == null
						|| viewholder.item1_count == null || viewholder.item2 == null
						|| viewholder.item2_title == null || viewholder.item2_count == null) {
					return new View(mContext);
				}
				viewholder.item1.setBackgroundDrawable(mThemeResMgr.getDrawable(
						mContext, child_list_item_selector));
				viewholder.item2.setBackgroundDrawable(mThemeResMgr.getDrawable(
						mContext, child_list_item_selector));
				// 设置控件宽高，宽度为屏幕一半，高为60dp
				int width = mContext.getResources().getDisplayMetrics().widthPixels / 2;
				int h = (int) (60 * mContext.getResources()
						.getDisplayMetrics().density);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, h);
				viewholder.item1.setLayoutParams(params);
				viewholder.item2.setLayoutParams(params);
				viewholder.item1_title.setSingleLine(true);
				viewholder.item2_title.setSingleLine(true);
				viewholder.item1_title.setEllipsize(TextUtils.TruncateAt.END);
				viewholder.item2_title.setEllipsize(TextUtils.TruncateAt.END);
				// The holder is tagged only after every widget is found, so later calls can reuse
				// it.
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// item1
			String fid = (String) mChildData.get(groupPosition)
					.get(childPosition * 2).get("fid");
			String title = (String) mChildData.get(groupPosition)
					.get(childPosition * 2).get("title");
			String count = (String) mChildData.get(groupPosition)
					.get(childPosition * 2).get("todayposts");
			viewholder.item1_title.setText(title);
			viewholder.item1_count.setText(count);
			viewholder.item1.setOnClickListener(new ChildItemClickListener(fid,
					title));

			// item2
			if (isLastChild
					&& ((childPosition * 2 + 1) == mChildData
							.get(groupPosition).size())) {
				viewholder.item2_title.setText("");
				viewholder.item2_count.setText("");
				viewholder.item2.setOnClickListener(null);
				viewholder.item2.setBackgroundColor(Color.parseColor("#99ffffff"));
			} else {
				String fid2 = (String) mChildData.get(groupPosition)
						.get(childPosition * 2 + 1).get("fid");
				String title2 = (String) mChildData.get(groupPosition)
						.get(childPosition * 2 + 1).get("title");
				String count2 = (String) mChildData.get(groupPosition)
						.get(childPosition * 2 + 1).get("todayposts");
				viewholder.item2_title.setText(title2);
				viewholder.item2_count.setText(count2);
				viewholder.item2.setOnClickListener(new ChildItemClickListener(
						fid2, title2));
				// The selector is set again because a recycled row may still carry the blank
				// slot's flat colour and null listener.
				viewholder.item2.setBackgroundDrawable(mThemeResMgr.getDrawable(
						mContext, child_list_item_selector));
			}

			return convertView;
		}

		class ChildItemClickListener implements View.OnClickListener {
			String mFid;
			String mTitle;

			public ChildItemClickListener(String fid, String title) {
				mFid = fid;
				mTitle = title;
			}

			@Override
			public void onClick(View v) {
				// Passes this forum's fid and title to the frame's itemClickListener.
				itemClickListener(mFid,mTitle);
			}
		}

		class GroupClickListener implements View.OnClickListener {
			int position = 0;

			public GroupClickListener(int id) {
				position = id;
			}

			@Override
			public void onClick(View v) {
				// Toggles the group. The Integer cast makes remove take a value, not an index:
				// with mExpItem [0, 2], clicking group 2 removes the entry 2 instead of reaching
				// for index 2.
				if (mExpItem.contains(position)) {
					mExpItem.remove((Integer) position);
					mListView.collapseGroup(position);
				} else {
					mExpItem.add(position);
					 mListView.expandGroup(position, true);
				}
			}

		}

		public void setChildColor(int groupPositon, int childPosition) {
			selects[0] = groupPositon;
			selects[1] = childPosition;
		}
		
		/**
		 * Holds the six widgets of one child row, found once by id name and kept in the row's tag.
		 */
		private final class ViewHolder {
			public LinearLayout item1;
			public TextView item1_title;
			public TextView item1_count;
			public LinearLayout item2;
			public TextView item2_title;
			public TextView item2_count;
		}
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener sl){
		// Scroll and touch listeners go to the ExpandableListView that getInstance returns.
		exList.setOnScrollListener(sl);
	}
	
	@Override
	public void setOnTouchListener(View.OnTouchListener tl){
		exList.setOnTouchListener(tl);
	}
	
	//采用此方式动态加载xml文件
	private View loadLayoutFromSDcard(Context ctx) {
		View view = null;
		InputStream is = null;
		System.out.println("mLayoutPath xmlPath = " + mLayoutPath);
		try {
			// 如果文件不存在则返回null
			File file = new File(mLayoutPath);
			if (!file.exists()) {
				return null;
			}
			is = new FileInputStream(file);
			XmlPullParserFactory pullFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlPullParser = pullFactory.newPullParser();
			// The file is read as UTF-8 and handed to ViewInflater, which builds the views and
			// collects their id names.
			xmlPullParser.setInput(is, "utf-8");
			ViewInflater inflate = new ViewInflater(ctx);
			view = inflate.inflate(xmlPullParser);
			// mIds is replaced after each successful parse and stays as it was when parsing
			// throws.
			mIds = inflate.getViewIdList();
		} catch (IOException e) {
			e.printStackTrace();
			view = new TextView(ctx);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			view = new TextView(ctx);
		} finally {
			// The stream is closed whether parsing succeeded or threw.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return view;

	}

	protected int getResIdByName(String name) {
		// Returns 0 for a name not found in the layout; mIds must be non-null, which getChildView
		// checks before calling.
		return mIds.containsKey(name) ? mIds.get(name) : 0;
	}
	
    /**
     * 处理点击可展开和收缩的列表项事件
     */
    private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// An expanded group recorded in mExpItem is collapsed; otherwise the group is expanded
			// with animation and recorded. Returning true consumes the click, so the list's own
			// expand and collapse does not also run.
			if (mExpItem.contains(groupPosition)) {
				parent.collapseGroup(groupPosition);
			}
			else{
				parent.expandGroup(groupPosition, true);
				mExpItem.add(groupPosition);
			}
			return true;
		}
		
	};
	
	/**
	 * Names of theme drawables and of view ids in the child layout file, looked up through
	 * mThemeResMgr and getResIdByName.
	 */
	String flyicon = "flyicon";
	String section_exlist_exp = "section_exlist_exp";
	String section_exlist_col = "section_exlist_col";
	String child_list_item_selector = "child_list_item_selector";
	String section_child_layout = "section_child_layout";
	String child_item_1_count = "child_item_1_count";
	String child_item_1_title = "child_item_1_title";
	String child_item_1 = "child_item_1";
	String child_item_2_count = "child_item_2_count";
	String child_item_2_title = "child_item_2_title";
	String child_item_2 = "child_item_2";
	
	private boolean low14OS() {
		// True below API 14 (ICE_CREAM_SANDWICH), where headers are only marked clickable, no
		// group click handler is installed, and initData expands every group.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
