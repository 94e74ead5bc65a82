/*
 * Provides a voice-input popup that inserts recognized speech into an EditText at the cursor. The
 * two-argument constructor creates the recognizer, and initSpeeker logs in to the speech service.
 * openSpeekerDialog builds the popup, picks the language saved under "xfl", configures the
 * recognizer and starts listening. speekerListener inserts each result chunk and also appends it
 * to input, so that cancel can remove what this session typed. The done flag and the last result
 * decide when the popup closes. Tapping the language label cycles through three languages, saves
 * the choice and restarts recognition after a one-second delay.
 */
package com.torvivex.client.xunfei;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechRecognizer;
import com.iflytek.cloud.speech.SpeechUser;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.Timer;
import java.util.TimerTask;

public class XunFeiSpeeker implements OnClickListener {
	/**
	 * App id sent at login by initSpeeker; the recognizer parameters in initIat use XUNFEI_KEY
	 * instead.
	 */
	private static String MOTNT_XUNFEI_KEY = "YOUR_XUNFEI_APP_ID";
	private Context mContext;
	private EditText message;
	/**
	 * All chunks inserted during the current session; delLastWord deletes this many characters,
	 * and startIat resets it.
	 */
	private String input = null;// 语音识别结果
	private SpeechRecognizer iatRecognizer;

	private ProgressBar pBar;
	private TextView ok;
	private TextView language;
	private PopupWindow speeker;
	private ImageView l_voice, r_voice, l_voice_stop, r_voice_stop;
	private AnimationDrawable l_Anima, r_Anima;
	private RelativeLayout speeker_layout;
	/**
	 * Set when OK is pressed while listening or when speech ends; onResult then closes the popup
	 * on the last result.
	 */
	private boolean done = false;
	/**
	 * Pending delayed restart after a language change, or null when none is scheduled.
	 */
	private Timer timer = null;
	private String XUNFEI_KEY;

	/**
	 * Built with the no-argument constructor, so its context, EditText and recognizer fields stay
	 * null.
	 */
	private static final XunFeiSpeeker instance = new XunFeiSpeeker();

	public XunFeiSpeeker() {
	}

	/**
	 * Only this constructor creates the recognizer that openSpeekerDialog, onClick and the
	 * listeners use.
	 */
	public XunFeiSpeeker(Context context, EditText msg) {
		mContext = context;
		this.message = msg;
		XUNFEI_KEY = TorvivexConfig.getSDKKey("xunFeiKey");
		iatRecognizer = SpeechRecognizer.createRecognizer(mContext);
	}

	public static XunFeiSpeeker getInstance() {
		return instance;
	}

	/**
	 * Login is asynchronous; listener reports a failure as a toast.
	 */
	public void initSpeeker(Context context) {
		// 登录语音服务
		SpeechUser.getUser().login(context, null, null,
				"appid=" + MOTNT_XUNFEI_KEY, listener);
	}

	/**
	 * v serves only as the anchor that centers the popup.
	 */
	public void openSpeekerDialog(View v) {
		// 语音输入对话框
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.xunfei_speeker_pop, null);
		speeker_layout = (RelativeLayout) view
				.findViewById(R.id.speeker_input_layout);
		pBar = (ProgressBar) view.findViewById(R.id.speeker_progressBar);
		language = (TextView) view.findViewById(R.id.xunfei_speeker_language);
		language.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		language.setOnClickListener(this);
		l_voice = (ImageView) view.findViewById(R.id.speeker_voice_input_left);
		r_voice = (ImageView) view.findViewById(R.id.speeker_voice_input_right);
		l_voice_stop = (ImageView) view
				.findViewById(R.id.speeker_voice_input_left_stop);
		r_voice_stop = (ImageView) view
				.findViewById(R.id.speeker_voice_input_right_stop);
		l_voice.setBackgroundResource(R.anim.speeker_voice_input_left);
		r_voice.setBackgroundResource(R.anim.speeker_voice_input_right);
		l_Anima = (AnimationDrawable) l_voice.getBackground();
		r_Anima = (AnimationDrawable) r_voice.getBackground();
		ok = (TextView) view.findViewById(R.id.speeker_ok);
		TextView cancle = (TextView) view.findViewById(R.id.speeker_cancle);
		ok.setOnClickListener(this);
		cancle.setOnClickListener(this);
		// The final true makes the popup focusable.
		speeker = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		speeker.showAtLocation(v, Gravity.CENTER, 0, 0); // 居中显示
		speeker.update();
		input = null;
		// 初始化语音类型
		String xfl = SharedPreUtil.getSetUpInfo(mContext, "xfl");
		// A missing or empty preference defaults to Mandarin, and that default is saved.
		if ("".equalsIgnoreCase(xfl) || xfl == null) {
			initIat(0);
			language.setText(R.string.speeker_language_zh_cn);
			SharedPreUtil.saveSetUpInfo(mContext, "xfl", "mandarin");
		} else {
			if ("mandarin".equals(xfl)) {
				initIat(0);
				language.setText(R.string.speeker_language_zh_cn);
			} else if ("cantonese".equals(xfl)) {
				initIat(1);
				language.setText(R.string.speeker_language_zh_tw);
			} else {
				initIat(2);
				language.setText(R.string.speeker_language_en_us);
			}
		}
		// 开始语音识别
		startIat();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xunfei_speeker_language:
			stopIat();
			setLanguage();
			break;
		case R.id.speeker_ok:
			// Stopping rather than cancelling lets the engine finish the audio already captured.
			// The input controls are swapped for a progress bar, and the popup closes when the
			// last result arrives with done set.
			if (iatRecognizer.isListening()) {
				iatRecognizer.stopListening();
				done = true;
				speeker_layout.setVisibility(View.GONE);
				language.setVisibility(View.GONE);
				pBar.setVisibility(View.VISIBLE);
			} else {
				stopIat();
				dismissPop();
			}
			break;
		case R.id.speeker_cancle:
			// Cancel removes the text this session inserted before closing.
			if (input != null) {
				delLastWord();
			}
			stopIat();
			dismissPop();
			break;
		}
	}

	/**
	 * 0 selects Mandarin and 1 Cantonese, both under zh_cn; any other value selects en_us with no
	 * accent set. getLanguageId and openSpeekerDialog use the same mapping.
	 */
	private void initIat(int language) {
		iatRecognizer.setParameter("domain", "iat");
		if (language == 0) {// 普通话
			iatRecognizer.setParameter("language", "zh_cn");
			iatRecognizer.setParameter("accent", "mandarin");
		} else if (language == 1) {// 方言，粤语
			iatRecognizer.setParameter("language", "zh_cn");
			iatRecognizer.setParameter("accent", "cantonese");
		} else {// 英语
			iatRecognizer.setParameter("language", "en_us");
		}
		iatRecognizer.setParameter("speech_timeout", "10000");
		iatRecognizer.setParameter("cloud_grammar", null);
		iatRecognizer.setParameter("sample_rate", "16000");
		iatRecognizer.setParameter("volume", "30");
		iatRecognizer.setParameter("params", "caller.appid="
				+ XUNFEI_KEY);
	}

	private void startIat() {
		input = null;
		// Ends any earlier session before starting a new one with speekerListener.
		iatRecognizer.stopListening();
		iatRecognizer.startListening(speekerListener);// 开始语音识别
	}

	public void stopIat() {
		iatRecognizer.cancel();
		stopAnima();
	}

	/**
	 * Deletes input.length() characters ending at the cursor. For example, a 5-character input
	 * with the cursor at 12 deletes positions 7 to 12. The caller must ensure input is non-null.
	 */
	public void delLastWord() {
		// 删除上一次识别结果
		Editable editable = message.getText();
		int inLenght = input.length();
		int selectIndex = message.getSelectionStart();
		editable.delete(selectIndex - inLenght, selectIndex);
	}

	private void setLanguage() {
		// 语言切换操作
		CharSequence text = language.getText();
		if (text != null) {
			if (text.equals(mContext
					.getString(R.string.speeker_language_zh_cn))) {
				language.setText(R.string.speeker_language_zh_tw);
				SharedPreUtil
						.saveSetUpInfo(mContext, "xfl", "cantonese");
			} else if (text.equals(mContext
					.getString(R.string.speeker_language_zh_tw))) {
				language.setText(R.string.speeker_language_en_us);
				SharedPreUtil.saveSetUpInfo(mContext, "xfl", "en_us");
			} else {
				language.setText(R.string.speeker_language_zh_cn);
				SharedPreUtil.saveSetUpInfo(mContext, "xfl", "mandarin");
			}
			delay();
		}
	}

	private void delay() {
		// 延时初始化
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// The task runs on the Timer's own thread and does nothing if the popup has
					// closed in the meantime.
					if (!speeker.isShowing()) {
						return;
					}
					initIat(getLanguageId());
					startIat();
				}
			}, 1000);
		} else {
			timer.cancel();
			timer = null;
			delay();
		}
	}

	private int getLanguageId() {
		int language_id = 0;
		// Reads the language back from the label text, since that label is the only record of the
		// current choice.
		CharSequence text = language.getText();
		if (text.equals(mContext.getString(R.string.speeker_language_zh_cn))) {
			language_id = 0;
		} else if (text
				.equals(mContext.getString(R.string.speeker_language_zh_tw))) {
			language_id = 1;
		} else {
			language_id = 2;
		}
		return language_id;
	}

	private void startAnima() {
		// Shows the animated images and hides the static stop images before the animations start.
		l_voice.setVisibility(View.VISIBLE);
		r_voice.setVisibility(View.VISIBLE);
		l_voice_stop.setVisibility(View.GONE);
		r_voice_stop.setVisibility(View.GONE);
		l_Anima.start();// 动画开启
		r_Anima.start();
	}

	private void stopAnima() {
		// 动画结束
		l_Anima.stop();
		r_Anima.stop();
		l_voice_stop.setVisibility(View.VISIBLE);
		r_voice_stop.setVisibility(View.VISIBLE);
	}

	private void showToastShort(int id) {
		// Uses the application context, so the toast does not depend on the caller's context.
		Toast.makeText(mContext.getApplicationContext(), id, Toast.LENGTH_SHORT)
				.show();
	}

	private void dismissPop() {
		// Cancels any pending restart so recognition does not start again after the popup is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (speeker.isShowing()) {
			speeker.dismiss();
		}
	}

	private SpeechListener listener = new SpeechListener() {

		@Override
		public void onEvent(int eventType, Bundle params) {
		}

		@Override
		public void onData(byte[] arg0) {

		}

		@Override
		public void onCompleted(SpeechError error) {
			// Only a non-null error produces a toast; a successful login stays silent.
			if (error != null) {
				showToastShort(R.string.xunfei_login_fail);// 登录失败
			}
		}
	};

	private RecognizerListener speekerListener = new RecognizerListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			stopAnima();
			// 取得
			String chunk = JsonUtil.parseIatResult(results.getResultString()).trim();
			int selectIndex = message.getSelectionStart();
			Editable editable = message.getText();
			editable.insert(selectIndex, chunk);
			input = (input == null ? "" : input) + chunk;
			// Only the final result of a session that was marked done closes the popup; earlier
			// chunks just insert text.
			if (done && isLast) {// 点击确定
				stopIat();
				dismissPop();
			}
		}

		@Override
		public void onVolumeChanged(int volume) {
			// A volume of 0 stops the animation, and any other value starts it.
			if (volume == 0) {
				stopAnima();
			} else {
				startAnima();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {

		}

		@Override
		public void onEndOfSpeech() {
			stopAnima();
			// Marks the session done, so the coming last result closes the popup.
			done = true;
		}

		@Override
		public void onBeginOfSpeech() {
			showToastShort(R.string.xunfei_iat_begin); // 开始识别
			stopAnima();
			// Relabels the OK button while speech is being captured.
			ok.setText(R.string.speek_done);
		}

		@Override
		public void onError(SpeechError error) {
			// Any error toasts a fixed message and closes the popup; text already inserted stays
			// in the EditText.
			showToastShort(R.string.say_nothing);
			stopAnima();
			stopIat();
			dismissPop();
		}
	};

	public void stopXF() {
		// Cancels the current session only; destroy releases the recognizer. The null checks cover
		// an instance built without a recognizer.
		if (iatRecognizer != null) {
			iatRecognizer.cancel();
		}
	}

	public void destroy() {
		if (iatRecognizer != null) {
			iatRecognizer.destroy();
		}
	}
}
