package com.torvivex.client.activity3824;

import android.app.Activity;

/**
 * 启动页、引导页、封面页的基类，内容由各View设置。
 */
public class BaseTagActivity extends Activity {
}
