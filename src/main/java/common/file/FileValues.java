package common.file;

import android.os.Environment;

import com.pritevo.mobileeyedoor.humovi.R;

import java.util.LinkedList;

/** Where the app keeps its files, and the kinds of file it keeps. */
public class FileValues {
	public static final String PROJECT_PATH = Environment.getExternalStorageDirectory().getPath();
	public static final String PROJECT_NAME = "MobileEyeDoor";
	/** Folders by use: 0 snapshots, 1 recordings. */
	public static final String[] createFileUseFor = { "image", "video" };
	public static final String[] imageArray = { "png", "jpg" };
	public static final String[] videoArray = { "mp4" };
	/** Recording file endings by type, each with its leading dot. */
	public static final String[] saveVideoTypes = { ".mp4" };
	/** Drawn over a recording's thumbnail. */
	public static final int addThumbnailSrcId = R.drawable.add_thumbnail;
	/** Windows on the main screen that can record at once. */
	private static final int MAX_WINDOWS = 4;
	public static final LinkedList<byte[]>[] decodeFramesBuffer = new LinkedList[MAX_WINDOWS];
	public static final long[] lastSaveVideoDataTimes = new long[MAX_WINDOWS];
	/** After this many ms without video data, a recording window reconnects. */
	public static final long MAX_RECONN_TIME = 10000;
}
