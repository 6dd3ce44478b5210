package common.setting;

import android.content.Context;

import java.util.Locale;

/** The phone's settings that the app follows. */
public class SoftInfo {
	private final Context context;

	public SoftInfo(Context context) {
		this.context = context;
	}

	/** "0" for Chinese, "1" for any other language. */
	public static String getLanguageType(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return "zh".equals(locale.getLanguage()) ? "0" : "1";
	}
}
