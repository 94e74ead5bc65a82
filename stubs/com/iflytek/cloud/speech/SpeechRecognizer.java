/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.speech.SpeechRecognizer): speech to
 * text. There is no microphone or speech service here. startListening reports, on the main
 * thread, the end of speech and then, as the service does, the text set in the system property
 * "iflytek.iat.text" as one final result in the service's JSON form ({"ws":[{"cw":[{"w":text}]}],
 * ...}), or an error ("nothing heard") when the property is not set. cancel drops a result not yet
 * delivered. The parameters are not read.
 */
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class SpeechRecognizer {

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mListening = false;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context) {
		return new SpeechRecognizer();
	}

	public void setParameter(String key, String value) {
	}

	public void startListening(final RecognizerListener listener) {
		mListening = true;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onBeginOfSpeech();
				String text = System.getProperty("iflytek.iat.text");
				mListening = false;
				if (text == null) {
					listener.onError(new SpeechError());
					return;
				}
				mHandler.post(new Runnable() {
					public void run() {
						listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,"
								+ "\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":" + JSONObject.quote(text)
								+ "}]}]}"), true);
					}
				});
				listener.onEndOfSpeech();
			}
		});
	}

	// a result already on its way is still delivered, as with the real service
	public void stopListening() {
		mListening = false;
	}

	public void cancel() {
		mListening = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	public boolean isListening() {
		return mListening;
	}

	public void destroy() {
		cancel();
	}
}
