/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.speech.SpeechError): an error of the
 * speech service. The stand-in reports it when nothing was heard.
 */
package com.iflytek.cloud.speech;

public class SpeechError {
}
