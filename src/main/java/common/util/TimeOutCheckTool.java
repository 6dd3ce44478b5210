package common.util;

/** Remembers when the app was started. */
public class TimeOutCheckTool {
	private static long startDate;

	public static void setDate() {
		startDate = System.currentTimeMillis();
	}
}
