/*
 * Builds a floating menu: a main button sits in a bottom corner of this RelativeLayout, and child
 * buttons fan out above it along a start, far, near, end path, then fold back by way of the far
 * point. createView must run first; it makes the buttons, derives the shared static sizes and
 * points, adds the views and wires the clicks. Clicks and sensor callbacks all check the expand
 * state. That state reaches OPENED or CLOSED when the last child's animation chain ends, or CLOSED
 * at once after a child click. While the menu is closed, accelerometer X tilt slides the main
 * button to the other side and recomputes every point.
 */
package com.torvivex.client.floatview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.torvivex.client.listener.FloatChildMenuLinster;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以从左右两边弹出的悬浮菜单<br>
 * 通过{@link SensorEventListener}接口感应设备倾斜<br>
 * 1. 获取菜单展开收起的状态<br>
 * 2. 获取菜单停靠于左侧还是右侧<br>
 * 3. 动态改变菜单停靠的位置<br>
 */
public class FloatMenuView extends RelativeLayout implements SensorEventListener {

	// 菜单的四种状态
	public enum Expand {
		CLOSED,// 关闭时
		OPENING, // 展开中，包括近点和远点的小幅移动
		OPENED, // 展开时
		CLOSING // 关闭中，包括近点和远点的小幅移动
	};

	// Left ? true:false; 左侧或右侧停靠
	private boolean LEFT = true;
	
	// 主按键
	private FloatMenuItem main;
	
	// 子按键列表，需要实现动画效果等属性
	private List<FloatMenuItem> otherPathAnimItemList = new ArrayList<FloatMenuItem>();

	// 状态标志位
	private Expand expand = Expand.CLOSED;
	// 回调的接口
	private FloatChildMenuLinster floatChildMenuLinster;
	
	// 系统相关成员
	private Context floatContext; // 上下文
	/**
	 * Read once in the constructor and used only for the right-side start x. For example, 1080 px
	 * wide with an 80 px main button gives x = 1080 - 80 - 10 = 990.
	 */
	private int DISPALY_WIDTH; // 设备宽度
	private SensorManager mSensorMgr;
	private Sensor mSensor;

	// 静态变量
	// 主按键的高度或宽度
	private static int MAIN_HEIGHT;
	/**
	 * These sizes and points are static, so every instance shares them, and a later createView or
	 * side switch on one menu overwrites them for all.
	 */
	private static int CHILD_ITEM_HEIGHT;
	private static int CHILD_ITEM_WIDTh;
	private static int MENU_DIV;// 菜单本身之间的间隙
	private static int MENULENGTH;// 菜单距离下面的距离
	private static int FAR_LENGTH;// 按键到过远点的距离
	private static int END_LENGTH;// 按键到结束点的距离
	private static int NEAR_LENGTH;// 按键到过近点的距离
	/**
	 * setFloatMenuViewSize replaces this object rather than changing it. The main button's slide
	 * listener reads it afterwards to place the button.
	 */
	private static MyPoint STARTPOINT;// 按键开始点的位置

	/**
	 * @param attrs Xml文件所带属性
	 */
	public FloatMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		floatContext = context;
		
		DisplayMetrics pMetrics = floatContext.getResources()
				.getDisplayMetrics();
		DISPALY_WIDTH = pMetrics.widthPixels;

		// 感应初始化，activy不旋转的情况下，只监听x轴的变化
		mSensorMgr = (SensorManager) floatContext
				.getSystemService(Context.SENSOR_SERVICE);
		// Accelerometer data is used only on the X axis, and only while the activity does not
		// rotate. This listener is registered while the view is attached to a window and
		// unregistered when it is detached.
		mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 注册listener，第三个参数是采样频率
		mSensorMgr.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering stops onSensorChanged from moving the main button while the view is
		// detached.
		mSensorMgr.unregisterListener(this);
		super.onDetachedFromWindow();
	}

	/**
	 * 该函数必须初始化，共计两类资源文件<br>
	 * 1. 主按键的资源ID <br> 
	 * 2. 子按键的资源ID数组
	 * @param ResourceIDs 子按键的资源ID数组
	 * @param mainID 主按键的资源ID
	 */
	public void createView(int[] ResourceIDs, int mainID) {
		// 初始化图标资源
		initFloatMenuItems(ResourceIDs, mainID);

		// Order matters here. The items must exist before their sizes are read, and MENU_DIV and
		// MENULENGTH (set in initAllParams) must be ready before setFloatMenuViewSize uses them to
		// space the children.
		MAIN_HEIGHT = main.getViewHeight();
		
		// A quarter of the main button's size, so 80 px gives a 20 px gap between stacked buttons.
		MENU_DIV = MAIN_HEIGHT / 4;

		// 从第一个子图标获取一些通用参数
		initAllParams();

		// 设置起始位置信息
		setFloatMenuViewSize();

		// 将控件添加到执行layout实例中，便于后面进行的控制
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				MAIN_HEIGHT, MAIN_HEIGHT);
		// The main button is positioned only by margins from this layout's top-left, which puts
		// its corner at STARTPOINT.
		lp.topMargin = STARTPOINT.y;
		lp.leftMargin = STARTPOINT.x;

		main.setLayoutParams(lp);

		addView(main);
		// 子按键初始时隐藏，并以序号作为tag
		for (int i = 0; i < otherPathAnimItemList.size(); i++) {
			// Children start hidden at the start point. The tag holds each child's list index,
			// which the animation and click code reads back to find the item and to detect the
			// last one.
			otherPathAnimItemList.get(i).setVisibility(View.GONE);
			addView(otherPathAnimItemList.get(i));
			otherPathAnimItemList.get(i).setTag(i);
		}
		
		initControl();
	}

	/**
	 * 实例化主按键和子按键
	 * @param ResourceIDs 子按键的资源ID数组
	 * @param mainID 主按键的资源ID
	 */
	public void initFloatMenuItems(int[] ResourceIDs, int mainID) {
		// 设置初始位置
		main = new FloatMenuItem(floatContext, null, mainID);
		// Items are appended without clearing the list, so calling createView again adds a second
		// set of children.
		for (int i = 0; i < ResourceIDs.length; i++) {
			FloatMenuItem childItem = new FloatMenuItem(floatContext, null,
					ResourceIDs[i]);
			otherPathAnimItemList.add(childItem);
		}
	}

	/**
	 * 初始化一些静态变量
	 */
	private void initAllParams() {
		// 按照第一个按键的位置进行参数的初始化，但由于所有的按键都是按照长和宽来的，所以均相同
		FloatMenuItem pathAnimItem = otherPathAnimItemList.get(0);
		// 整个菜单的长度,相对于activy的下边界
		MENULENGTH = this.getLayoutParams().height;
		// get(0) above needs at least one child ID. MENULENGTH needs this view's layout params
		// already set to an exact pixel height, because MATCH_PARENT or WRAP_CONTENT would give a
		// negative value.
		CHILD_ITEM_HEIGHT = pathAnimItem.getViewHeight();
		CHILD_ITEM_WIDTh = pathAnimItem.getViewWidth();

		// Example: a layout height of 600 and a main size of 80 give FAR_LENGTH = 600 - 10 - 80 =
		// 510. Then 510 / 11 = 46 in integer division, so END_LENGTH = 460 and NEAR_LENGTH = 414.
		// Dividing before multiplying drops the remainder.
		FAR_LENGTH = MENULENGTH - 10 - MAIN_HEIGHT;
		// 将过远距离分为11份，结束点取10份，过近点取9份
		END_LENGTH = (FAR_LENGTH / 11) * 10;
		NEAR_LENGTH = (FAR_LENGTH / 11) * 9;
	}

	/**
	 * 设置或改变主按键和子按键(startPoint, NearPoint, FarPoint, EndPoint)的所有位置信息<br>
	 * 1. 主按键起始位置距离左侧或右侧及下边界各10像素<br> 
	 * 2. 子按键结束点位于主按键正上方，具体位置通过MENU_DIV、CHILD_ITEM_HEIGHT和MAIN_HEIGHT来求取<br>
	 * 3. 过近点与过远点分别在结束点上下偏移10像素
	 */
	public void setFloatMenuViewSize() {
		// The start point is 10 px from the chosen side edge and 10 px above the bottom of the
		// menu's height. A height of 600 and a main size of 80 give y = 510 on either side.
		if (LEFT) {
			STARTPOINT = new MyPoint(10, MENULENGTH - MAIN_HEIGHT - 10);
		} else {
			STARTPOINT = new MyPoint(DISPALY_WIDTH - MAIN_HEIGHT - 10,
					MENULENGTH - MAIN_HEIGHT - 10);
		}

		// The main button keeps this as its start point; onSensorChanged reads it back as the
		// slide target after a side switch.
		main.setStartPoint(STARTPOINT);

		int size = otherPathAnimItemList.size();
		for (int i = 0; i < size; i++) {
			otherPathAnimItemList.get(i).setStartPoint(STARTPOINT);
			// Child i ends (size - i) gaps and (size - i - 1) child heights above the main
			// button's top, so index 0 is highest. With size 3, gap 20, child height 60, main size
			// 80 and start y 510, child 0 ends at 510 - (60 + 120) - 80 = 250 and child 2 at 510 -
			// 20 - 80 = 410.
			otherPathAnimItemList
					.get(i)
					.setEndPoint(
							new MyPoint(
									STARTPOINT.x,
									STARTPOINT.y
											- (((size - i) * MENU_DIV) + ((size
													- i - 1) * CHILD_ITEM_HEIGHT))
											- MAIN_HEIGHT));
			// The near point is 10 px below the end point (260 for child 0 in the example). The
			// expand path dips to it before settling.
			otherPathAnimItemList
					.get(i)
					.setNearPoint(
							new MyPoint(
									STARTPOINT.x,
									STARTPOINT.y
											- (((size - i) * MENU_DIV) + ((size
													- i - 1) * CHILD_ITEM_HEIGHT) - 10)
											- MAIN_HEIGHT));
			// The far point is 10 px above the end point (240 for child 0 in the example). Both
			// the expand and collapse paths pass through it.
			otherPathAnimItemList
					.get(i)
					.setFarPoint(
							new MyPoint(
									STARTPOINT.x,
									STARTPOINT.y
											- (((size - i) * MENU_DIV) + ((size
													- i - 1) * CHILD_ITEM_HEIGHT) + 10)
											- MAIN_HEIGHT));
			// Children are placed at the new start point, so a side switch also moves the hidden
			// children to the new corner before they next expand.
			otherPathAnimItemList.get(i).setLayoutParams(
					getlpByMyPoint(otherPathAnimItemList.get(i).getStartPoint()));
		}
	}

	/**
	 * 初始化所有控件侦听器
	 */
	public void initControl() {
		// 设置主菜单侦听器
		main.setOnClickListener(itemMainClickListener);
		// 设置子菜单侦听器
		for (int i = 0; i < otherPathAnimItemList.size(); i++) {
			otherPathAnimItemList.get(i).setOnClickListener(otherItemsAddClickListener);
		}
	}

	/**
	 * 当其他地方有外力移动和操作主界面时使用
	 * @param Rq_judge 是否进行子菜单选项卡消息的反馈
	 */
	public void responseTouch(boolean Rq_judge) {
		// Closes only an open or opening menu. The listener hears didSelectedMain only when
		// Rq_judge is true.
		if (expand == Expand.OPENED || expand == Expand.OPENING) {
			closedAnim();
			if (Rq_judge && floatChildMenuLinster != null) {
				floatChildMenuLinster.didSelectedMain();
			}
		}
	}

	/**
	 * 返回Menu停靠的位置<br>
	 * @return true为左侧，false为右侧
	 */
	public boolean getMainItemSide() {
		return LEFT;
	}

	public Expand getExpandStatus() {
		return expand;
	}

	/**
	 * 收缩动画
	 */
	private void closedAnim() {
		// The state changes before any animation starts, and the last child's collapse chain sets
		// CLOSED.
		expand = Expand.CLOSING;
		
		main.startAnimation(getShakeAnimation(main));
		
		int size = otherPathAnimItemList.size();

		for (int i = 0; i < size; i++) {
			FloatMenuItem eachAnimItem = otherPathAnimItemList.get(i);

			// Collapse starts from each child's end point, so it assumes the child sits there, as
			// it does after the expand chain.
			Animation animation2 = getAnimationByOtherItemClosed((Integer) eachAnimItem
					.getTag());

			eachAnimItem.startAnimation(animation2);
		}
	}

	/**
	 * 展开动画
	 */
	private void expendAnim() {
		// OPENING makes main clicks do nothing until the last child's chain sets OPENED.
		expand = Expand.OPENING;
		
		main.startAnimation(getShakeAnimation(main));
		
		int size = otherPathAnimItemList.size();

		for (int i = 0; i < size; i++) {
			FloatMenuItem eachAnimItem = otherPathAnimItemList.get(i);

			Animation animation = getAnimationByOtherItemExpend((Integer) eachAnimItem
					.getTag());

			eachAnimItem.startAnimation(animation);
		}
	}

	/**
	 * 设置回调接口
	 * @param floatChildMenuLinster
	 */
	public void setFloatChildMenuLinster(
			FloatChildMenuLinster floatChildMenuLinster) {
		this.floatChildMenuLinster = floatChildMenuLinster;
	}

	// ********************** 以下为添加侦听器和动画的一系列操作 *************************

	// 通过 MyPoint 位置信息设置 View 的位置
	private RelativeLayout.LayoutParams getlpByMyPoint(MyPoint myPoint) {
		// Sizes every child alike from the first child's width and height and places it with
		// margins. The main button builds its own square params instead.
		RelativeLayout.LayoutParams result = new RelativeLayout.LayoutParams(
				CHILD_ITEM_WIDTh, CHILD_ITEM_HEIGHT);
		result.topMargin = myPoint.y;
		result.leftMargin = myPoint.x;

		return result;
	}

	// 旋转动作
	protected Animation animRotate(float fromDegress, float toDegrees,
			float pivotXValue, float pivotYValue) {

		// Pivot values are fractions of the view's own size, so 0.5f, 0.5f rotates about its
		// centre.
		RotateAnimation animation = new RotateAnimation(fromDegress, toDegrees,
				Animation.RELATIVE_TO_SELF, pivotXValue,
				Animation.RELATIVE_TO_SELF, pivotYValue);

		animation.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				animation.setFillAfter(true);
			}
		});

		return animation;
	}

	// 位移动作
	protected Animation animTranslate(MyPoint fromPoint, MyPoint toPoint,
			long durationMillis) {
		TranslateAnimation anTransformation;

		// Moves by the absolute difference of the two points, starting from where the view's
		// layout already is, so that position must equal fromPoint. For example, (10, 510) to (10,
		// 240) shifts by (0, -270).
		anTransformation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE,
				toPoint.x - fromPoint.x, Animation.RELATIVE_TO_SELF, 0,
				Animation.ABSOLUTE, toPoint.y - fromPoint.y);

		anTransformation.setDuration(durationMillis);

		return anTransformation;
	}
	
	// 主菜单的位移动作
	protected Animation mainAnimTranslate(MyPoint fromPoint, MyPoint toPoint,
			long durationMillis) {
		TranslateAnimation anTransformation;

		anTransformation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE,
				toPoint.x - fromPoint.x, Animation.RELATIVE_TO_PARENT, 0,
				Animation.ABSOLUTE, toPoint.y - fromPoint.y);

		anTransformation.setDuration(durationMillis);
		anTransformation.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			// A view animation only moves the drawing. At the end, the main button's real layout
			// is set to the new STARTPOINT and the button is re-enabled, which lets
			// onSensorChanged switch sides again.
			public void onAnimationEnd(Animation animation) {
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						MAIN_HEIGHT, MAIN_HEIGHT);
				lp.topMargin = STARTPOINT.y;
				lp.leftMargin = STARTPOINT.x;
				
				main.setLayoutParams(lp);
				
				main.setEnabled(true);

			}
		});

		return anTransformation;
	}

	// 子按键展开动画：起始点 -> 过远点 -> 过近点 -> 结束点
	private Animation getAnimationByOtherItemExpend(final int itemIndex) {

		final FloatMenuItem eachAnimItem = otherPathAnimItemList.get(itemIndex);

		// Makes the child visible whether createView left it GONE or a collapse left it INVISIBLE.
		if (!eachAnimItem.isShown()) {
			// 使子菜单可见
			eachAnimItem.setVisibility(View.VISIBLE);
		}

		// The expand path has three 180 ms legs: start to far, far to near, near to end. Each leg
		// is chained from the end of the one before, and all children run their chains at once, so
		// expanding takes about 540 ms.
		Animation animation = animTranslate(eachAnimItem.getStartPoint(),
				eachAnimItem.getFarPoint(), 180);

		animation.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				
				// Each leg clears its animation and moves the real layout to the point reached,
				// because the next translation starts from the view's layout position.
				eachAnimItem.clearAnimation();
				eachAnimItem.setLayoutParams(getlpByMyPoint(eachAnimItem
						.getFarPoint()));

				Animation animation1 = animTranslate(eachAnimItem.getFarPoint(),
						eachAnimItem.getNearPoint(), 180);
				
				animation1.setAnimationListener(new AnimationListener() {

					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					public void onAnimationEnd(Animation animation) {

						eachAnimItem.clearAnimation();
						eachAnimItem.setLayoutParams(getlpByMyPoint(eachAnimItem
								.getNearPoint()));

						Animation animation2 = animTranslate(
								eachAnimItem.getNearPoint(),
								eachAnimItem.getEndPoint(), 180);
						
						animation2.setAnimationListener(new AnimationListener() {
							
							public void onAnimationStart(Animation animation) {

							}

							public void onAnimationRepeat(Animation animation) {

							}

							public void onAnimationEnd(Animation animation) {

								eachAnimItem.setLayoutParams(getlpByMyPoint(eachAnimItem
										.getEndPoint()));
								
								eachAnimItem.clearAnimation();
								
								// All children share the same timing, so the last index finishing
								// marks the whole menu OPENED.
								if (itemIndex == otherPathAnimItemList.size()-1) {
									expand = Expand.OPENED;
								}
							}
						});

						eachAnimItem.startAnimation(animation2);
					}
				});

				eachAnimItem.startAnimation(animation1);
			}
		});

		return animation;
	}

	// 子按键收起动画：结束点 -> 过远点 -> 起始点
	private Animation getAnimationByOtherItemClosed(final int itemIndex) {

		final FloatMenuItem eachAnimItem = otherPathAnimItemList.get(itemIndex);

		// Collapse uses two 180 ms legs, end to far and then far to start.
		Animation animation = animTranslate(eachAnimItem.getEndPoint(),
				eachAnimItem.getFarPoint(), 180);

		animation.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

				eachAnimItem.clearAnimation();
				eachAnimItem.setLayoutParams(getlpByMyPoint(eachAnimItem
						.getFarPoint()));

				Animation animation1 = animTranslate(
						eachAnimItem.getFarPoint(),
						eachAnimItem.getStartPoint(), 180);
				
				animation1.setAnimationListener(new AnimationListener() {

					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					public void onAnimationEnd(Animation animation) {

						eachAnimItem.setLayoutParams(getlpByMyPoint(eachAnimItem
								.getStartPoint()));
						
						// Collapsed children become INVISIBLE rather than GONE.
						if (eachAnimItem.isShown()) {
							// 使子菜单不可见
							eachAnimItem.setVisibility(View.INVISIBLE);
						}
						
						eachAnimItem.clearAnimation();

						if (itemIndex == otherPathAnimItemList.size()-1) {
							expand = Expand.CLOSED;
						}
					}
				});

				eachAnimItem.startAnimation(animation1);
			}
		});

		return animation;
	};

	// 子按键点击后的缩放动作
	protected Animation getScaleAnim(final int itemIndex, float from, float to) {
		// Scales about the view centre on both axes over 500 ms. A child click uses 1 to 2 for the
		// chosen item and 1 to 0 for the others.
		ScaleAnimation scaleAnimation = new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		scaleAnimation.setDuration(500);

		scaleAnimation.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {

				// Once scaled, the item goes back to its start point and is hidden, matching the
				// end of a normal collapse.
				FloatMenuItem pathAnimItem = otherPathAnimItemList
						.get(itemIndex);
				// 在结束后恢复起始状态
				pathAnimItem.clearAnimation();
				pathAnimItem.setLayoutParams(getlpByMyPoint(pathAnimItem
						.getStartPoint()));
				if (pathAnimItem.isShown()) {
					// 使子菜单不可见
					pathAnimItem.setVisibility(View.INVISIBLE);
				}

			}
		});

		return scaleAnimation;
	}

	// 主按键有关的动作
	private OnClickListener itemMainClickListener = new OnClickListener() {

		public void onClick(View v) {

			// CLOSED expands and OPENED collapses, and each reports didSelectedMain. Clicks while
			// OPENING or CLOSING only reassign the current state, so they change nothing.
			if (expand == Expand.CLOSED) {

				expendAnim();
				
				// 与外部其他事件处理接口交互
				if (floatChildMenuLinster != null) {
					floatChildMenuLinster.didSelectedMain();
				}

			} else if (expand == Expand.CLOSING) {
				
				expand = Expand.CLOSING;

			} else if (expand == Expand.OPENED) {

				closedAnim();
				// 与外部其他事件处理接口交互
				if (floatChildMenuLinster != null) {
					floatChildMenuLinster.didSelectedMain();
				}

			} else {
				
				expand = Expand.OPENING;

			}
		}
	};

	// 子按键器有关的动作
	private OnClickListener otherItemsAddClickListener = new OnClickListener() {

		public void onClick(View v) {

			// Child clicks count only when the menu is fully OPENED.
			if (expand == Expand.OPENED) {

				expand = Expand.CLOSING;
				
				main.startAnimation(getShakeAnimation(main));

				FloatMenuItem pathAnimItem = (FloatMenuItem) v;

				// 淡出动画
				Animation alphaAnimation = new AlphaAnimation(1 , 0);
				// One 500 ms fade instance goes into the clicked item's set and into every other
				// item's set, each paired with that item's own scale.
				alphaAnimation.setDuration(500);

				// 使当前点击的子菜单高亮（进行放大），
				AnimationSet animationSet = new AnimationSet(getContext(), null);
				animationSet.addAnimation(alphaAnimation);
				animationSet.addAnimation(getScaleAnim((Integer) pathAnimItem
						.getTag(), 1, 2));
				// 开始播放动画
				pathAnimItem.startAnimation(animationSet);

				// 其他选项淡出并缩小
				int curentIndex = (Integer) pathAnimItem.getTag();

				for (int i = 0; i < otherPathAnimItemList.size(); i++) {
					if (curentIndex != i) {

						FloatMenuItem tempAnimItem = otherPathAnimItemList
								.get(i);

						AnimationSet animationSet1 = new AnimationSet(
								getContext(), null);
						animationSet1.addAnimation(alphaAnimation);
						animationSet1.addAnimation(getScaleAnim((Integer) tempAnimItem.getTag(),
										1, 0));
						tempAnimItem.startAnimation(animationSet1);
					}
				}

				// 与外部其他事件处理接口交互
				if (floatChildMenuLinster != null) {
					// The listener gets the clicked view and its index from the tag.
					floatChildMenuLinster.didSelectedItem(pathAnimItem,
							(Integer) pathAnimItem.getTag());
				}

				// CLOSED is set as soon as the listener returns, while the fade and scale
				// animations are still running. Their end callbacks reset each item to its start
				// point.
				expand = Expand.CLOSED;
			}
		}
	};

	// 侧移图标按钮有关的动作
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {

		// Tilt counts only while the menu is fully closed, so the side never changes while
		// children are out.
		if (this.expand == Expand.CLOSED) {

			// Only X acceleration is used. A reading of 3.0 or more moves the menu left and -3.0
			// or less moves it right; readings in between keep the current side.
			float lean = event.values[SensorManager.DATA_X];
			if (main.isEnabled() && lean >= 3.0 && !LEFT) {

				LEFT = true;
				// The old start point is saved as the far point before setFloatMenuViewSize
				// replaces it, so the 800 ms slide runs from the old corner to the new one.
				main.setFarPoint(main.getStartPoint());
				
				setFloatMenuViewSize();
				
				main.setEndPoint(main.getStartPoint());

				Animation animation = mainAnimTranslate(main
						.getFarPoint(), main.getEndPoint(), 800);
				
				// Disabling main blocks any further side switch until the slide's end listener
				// re-enables it.
				main.setEnabled(false);

				main.startAnimation(animation);

			}
			if (main.isEnabled() && lean <= -3.0 && LEFT) {

				LEFT = false;
				main.setFarPoint(main.getStartPoint());

				setFloatMenuViewSize();
				
				main.setEndPoint(main.getStartPoint());

				Animation animation = mainAnimTranslate(main
						.getFarPoint(), main.getEndPoint(), 800);
				
				main.setEnabled(false);

				main.startAnimation(animation);
			}

		}

	}
	
	/**
	 * 主按键和子按键均要用的震荡动画
	 * @return
	 */
	public Animation getShakeAnimation(View view) { 
	   // Shakes horizontally by up to 10 px. CycleInterpolator(5) swings five times within 300 ms
	   // and ends back at zero offset.
	   TranslateAnimation trans = new TranslateAnimation(
			   Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 10,
               Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0 );
	   trans.setInterpolator( new CycleInterpolator(5));
	   trans.setDuration(300);
	   
	   return trans;
	}
}
