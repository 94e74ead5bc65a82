/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.speech.SpeechUser): sign-in to the
 * speech service. The stand-in has no service to sign in to; login reports success on the main
 * thread.
 */
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {

	private static final SpeechUser sUser = new SpeechUser();

	public static SpeechUser getUser() {
		return sUser;
	}

	public void login(Context context, String user, String pwd, String params,
			final SpeechListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onCompleted(null);
			}
		});
	}
}
