/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.speech.RecognizerResult): one
 * recognition result as the service's JSON text.
 */
package com.iflytek.cloud.speech;

public class RecognizerResult {

	private String resultString;

	RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
