/*
 * Snaps the body-text size seek bar to one of three stops when the user lets go, and saves the
 * matching size code. Dragging itself does nothing.
 */
package com.torvivex.client.listener;

import android.content.Context;
import android.widget.SeekBar;

import com.torvivex.client.util.SharedPreUtil;

/**
 * 设置里的正文字号：松手时停到小(6)、中(50)、大(94)三档之一并保存 "l"/"m"/"h"
 */
public class MySeekBarChangeListerner implements SeekBar.OnSeekBarChangeListener {

	private Context mContext;

	public MySeekBarChangeListerner(Context context) {
		mContext = context;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		// The bands split at 33 and 67. Releasing at 40 snaps to 50 and saves "m"; releasing at 70
		// snaps to 94 and saves "h".
		if (progress < 33) {
			seekBar.setProgress(6);
			SharedPreUtil.saveDetailTxContentSize(mContext, "l");
		} else if (progress < 67) {
			seekBar.setProgress(50);
			SharedPreUtil.saveDetailTxContentSize(mContext, "m");
		} else {
			seekBar.setProgress(94);
			SharedPreUtil.saveDetailTxContentSize(mContext, "h");
		}
	}
}
