/*
 * Builds a three-page swipe guide inside the host activity and sends the user on to MainActivity
 * from its last page. setView inflates the three page layouts, makes the third page's guide_view_3
 * view call onClick, puts the pages in the ViewPager, and registers this view for theme switches
 * before applying the current theme. onClick starts MainActivity for guide_view_3 and goes back
 * for guide_left. myGc must be called to drop the theme registration.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torvivex.client.activity3824.MainActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.Torvivex_lib_GuidePagerAdapter;
import com.torvivex.client.theme.ThemeResManager;

import java.util.ArrayList;

/**
 * 导航页
 */
public class GuideView extends BaseView {
	public GuideView(Context context) {
		super.initView(context);
	}

	public void setView() {
		// 开启导航页
		// 加载导航页内容
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The order of this list is the swipe order, so the third inflated layout is page index 2,
		// the page GuidePagerListener shows its toast on.
		ArrayList<View> pagerViews = new ArrayList<>();
		// 引导页面的三个布局文件
		View view1 = inflater.inflate(R.layout.torvivex_lib_guide_1, null);
		pagerViews.add(view1);
		View view2 = inflater.inflate(R.layout.torvivex_lib_guide_2, null);
		pagerViews.add(view2);
		View view3 = inflater.inflate(R.layout.torvivex_lib_guide_3, null);
		pagerViews.add(view3);
		View guide_view_3 = view3.findViewById(R.id.guide_view_3);
		guide_view_3.setOnClickListener(this);
		// 设置主界面的ViewPager及Adapter
		ViewGroup guide = (ViewGroup) inflater.inflate(R.layout.torvivex_lib_guide, null);
		ViewPager viewPager = (ViewPager) guide.findViewById(R.id.guide_view);
		// 把布局文件替换到Activity默认的ContentView
		mActivity.setContentView(guide);
		Torvivex_lib_GuidePagerAdapter pageAdapter = new Torvivex_lib_GuidePagerAdapter(pagerViews);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(new GuidePagerListener());
		ThemeResManager.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}

	@Override
	public void onClick(View v) {
		// 父类处理公用事情
		super.onClick(v);
		// 按钮处理（单击事件）
		if (v.getId() == R.id.guide_view_3) {
			onStartActivity(mContext, MainActivity.class);
		}
		if (v.getId() == R.id.guide_left) {
			mActivity.onBackPressed();
		}
	}

	/**
	 * Undoes the theme switch registration made in setView; without it the theme loader keeps a
	 * reference to this view.
	 */
	public void myGc() {
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
	}

	/**
	 * 辅助类 主要作用是切换到第三页的时候添加TOAST
	 */
	class GuidePagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int s) {
			switch (s) {
			case 2:
				Toast.makeText(mContext, R.string.torvivex_lib_click_to_home, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
