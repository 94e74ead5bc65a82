/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.speech.RecognizerListener): the
 * callbacks of SpeechRecognizer.startListening.
 */
package com.iflytek.cloud.speech;

public interface RecognizerListener {

	void onResult(RecognizerResult results, boolean isLast);

	void onVolumeChanged(int volume);

	void onEvent(int eventType, int arg1, int arg2, String msg);

	void onEndOfSpeech();

	void onBeginOfSpeech();

	void onError(SpeechError error);
}
