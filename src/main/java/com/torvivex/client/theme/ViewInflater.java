/*
 * Builds a View tree from raw, uncompiled layout XML using reflection on the tag names, and
 * applies a small fixed set of android: attributes. inflate walks the parser events with a stack
 * of open views; createView makes each view and sets its id and look, and layoutParams sizes it
 * against its parent. Ids named with "@+id/" or "@id/" are numbered from a static counter and
 * recorded by name per inflater.
 */
package com.torvivex.client.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 从未编译的布局xml(如SD卡上的皮肤布局)生成View. 系统的LayoutInflater只认编译过的xml, 所以这里自己按标签名
 * 创建控件, 并处理常用属性: id、layout_width/height/weight、orientation、gravity、text、textSize、textColor、
 * background(颜色)、padding. "@+id/名字"会生成新id, 可用getViewIdList()按名字查到.
 */
public class ViewInflater {

	/**
	 * Attributes are matched only in the standard android namespace, or by the "android:" prefix
	 * when namespaces are off.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	/** 生成的id从这里开始, 不会和aapt分配的0x7f......冲突 */
	private static int sNextId = 0x00100000;

	private Context mContext;
	/**
	 * Name to id for this inflater; the counter is static, so ids stay distinct across all
	 * inflaters in the process.
	 */
	private Hashtable<String, Integer> mIds = new Hashtable<String, Integer>();

	public ViewInflater(Context context) {
		mContext = context;
	}

	/**
	 * Returns the live table, so later inflate calls on this inflater add to what callers already
	 * hold.
	 */
	public Hashtable<String, Integer> getViewIdList() {
		return mIds;
	}

	/**
	 * @return 根View
	 */
	public View inflate(XmlPullParser parser) throws XmlPullParserException, IOException {
		View root = null;
		// 当前所在的各层控件, 最后一个是正在解析的容器
		ArrayList<View> stack = new ArrayList<View>();
		// Starts from the parser's current event, so it may be at START_DOCUMENT or already on the
		// root tag.
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				View view = createView(parser);
				// The first start tag becomes the root and gets plain ViewGroup.LayoutParams,
				// because there is no parent to match.
				if (stack.isEmpty()) {
					root = view;
					view.setLayoutParams(layoutParams(parser, null));
				} else {
					// The top of the stack is the innermost open tag; a tag nested under a
					// non-ViewGroup fails this cast with ClassCastException.
					ViewGroup parent = (ViewGroup) stack.get(stack.size() - 1);
					parent.addView(view, layoutParams(parser, parent));
				}
				stack.add(view);
			} else if (event == XmlPullParser.END_TAG) {
				// Each end tag pops the view its start tag pushed; text and other events are
				// skipped.
				stack.remove(stack.size() - 1);
			}
			event = parser.next();
		}
		return root;
	}

	private View createView(XmlPullParser parser) throws XmlPullParserException {
		String name = parser.getName();
		// "TextView" becomes android.widget.TextView, "View" becomes android.view.View, and a
		// dotted name such as "com.example.MyView" is used as it is.
		String className = name.indexOf('.') >= 0 ? name : ("View".equals(name) ? "android.view." : "android.widget.")
				+ name;
		View view;
		try {
			// The class needs a public constructor taking only a Context; any failure is rethrown
			// as XmlPullParserException naming the tag.
			view = (View) Class.forName(className).getConstructor(Context.class).newInstance(mContext);
		} catch (Exception e) {
			throw new XmlPullParserException("can not create " + name, parser, e);
		}
		String id = attr(parser, "id");
		if (id != null) {
			// "@+id/title" and "@id/title" both give "title", so a repeated name gets the same id.
			String idName = id.substring(id.indexOf('/') + 1);
			Integer value = mIds.get(idName);
			if (value == null) {
				// The first new name gets 0x00100000, the next 0x00100001, and so on.
				value = sNextId++;
				mIds.put(idName, value);
			}
			view.setId(value);
		}
		String value = attr(parser, "orientation");
		if (value != null && view instanceof LinearLayout) {
			((LinearLayout) view).setOrientation("vertical".equals(value) ? LinearLayout.VERTICAL
					: LinearLayout.HORIZONTAL);
		}
		value = attr(parser, "background");
		// Only literal "#" colors are applied; resource references such as "@color/x" are ignored.
		if (value != null && value.startsWith("#")) {
			view.setBackgroundColor(Color.parseColor(value));
		}
		value = attr(parser, "padding");
		if (value != null) {
			int p = dimension(value);
			view.setPadding(p, p, p, p);
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			value = attr(parser, "text");
			if (value != null) {
				tv.setText(value);
			}
			value = attr(parser, "textSize");
			if (value != null) {
				// dimension already returns pixels, so "14sp" is scaled once there and then set
				// with the pixel unit.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension(value));
			}
			value = attr(parser, "textColor");
			if (value != null && value.startsWith("#")) {
				tv.setTextColor(Color.parseColor(value));
			}
			value = attr(parser, "gravity");
			if (value != null) {
				tv.setGravity(gravity(value));
			}
		} else if (view instanceof LinearLayout) {
			value = attr(parser, "gravity");
			if (value != null) {
				((LinearLayout) view).setGravity(gravity(value));
			}
		}
		return view;
	}

	private ViewGroup.LayoutParams layoutParams(XmlPullParser parser, ViewGroup parent) {
		int w = size(attr(parser, "layout_width"));
		int h = size(attr(parser, "layout_height"));
		String weight = attr(parser, "layout_weight");
		if (parent instanceof LinearLayout) {
			// A layout_weight such as "1" is used only under a LinearLayout parent; without it the
			// weight is 0.
			return new LinearLayout.LayoutParams(w, h, weight == null ? 0 : Float.parseFloat(weight));
		}
		return new ViewGroup.LayoutParams(w, h);
	}

	private String attr(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(ANDROID_NS, name);
		if (value == null) {
			// 解析器没开命名空间时属性名带"android:"前缀
			value = parser.getAttributeValue(null, "android:" + name);
		}
		return value;
	}

	private int size(String value) {
		// A missing width or height means WRAP_CONTENT.
		if (value == null || "wrap_content".equals(value)) {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		if ("fill_parent".equals(value) || "match_parent".equals(value)) {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}
		return dimension(value);
	}

	/**
	 * "12dp"、"12dip"、"14sp"、"10px"转成像素
	 */
	private int dimension(String value) {
		// Values with no known suffix, such as "10", are read as pixels.
		int unit = TypedValue.COMPLEX_UNIT_PX;
		String number = value;
		if (value.endsWith("dip")) {
			unit = TypedValue.COMPLEX_UNIT_DIP;
			number = value.substring(0, value.length() - 3);
		} else if (value.endsWith("dp")) {
			unit = TypedValue.COMPLEX_UNIT_DIP;
			number = value.substring(0, value.length() - 2);
		} else if (value.endsWith("sp")) {
			unit = TypedValue.COMPLEX_UNIT_SP;
			number = value.substring(0, value.length() - 2);
		} else if (value.endsWith("px")) {
			number = value.substring(0, value.length() - 2);
		}
		// For "12dp" on a screen with density 2.0 this gives 24; the cast truncates any fraction.
		return (int) TypedValue.applyDimension(unit, Float.parseFloat(number), mContext.getResources()
				.getDisplayMetrics());
	}

	private int gravity(String value) {
		int g = 0;
		// "center_vertical|right" gives CENTER_VERTICAL | RIGHT; unknown parts are skipped, so
		// all-unknown input gives 0.
		for (String part : value.split("\\|")) {
			if ("center".equals(part)) {
				g |= Gravity.CENTER;
			} else if ("center_vertical".equals(part)) {
				g |= Gravity.CENTER_VERTICAL;
			} else if ("center_horizontal".equals(part)) {
				g |= Gravity.CENTER_HORIZONTAL;
			} else if ("left".equals(part)) {
				g |= Gravity.LEFT;
			} else if ("right".equals(part)) {
				g |= Gravity.RIGHT;
			} else if ("top".equals(part)) {
				g |= Gravity.TOP;
			} else if ("bottom".equals(part)) {
				g |= Gravity.BOTTOM;
			}
		}
		return g;
	}
}
