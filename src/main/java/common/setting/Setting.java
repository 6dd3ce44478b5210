package common.setting;

/** The app's settings that the screens share. */
public class Setting {
	public static SoftInfo softInfo;
}
