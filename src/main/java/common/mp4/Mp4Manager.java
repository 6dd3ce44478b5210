package common.mp4;

import com.video.h264.GlobalUtil;

import common.file.FileValues;

import java.io.File;
import java.util.ArrayList;

/**
 * Recordings in progress hold a slot of GlobalUtil.luxiangFile, so the file lists leave them out.
 */
public class Mp4Manager {
	/**
	 * The files that no recording is writing now.
	 */
	public static synchronized File[] getFileWithoutRecording(File[] files) {
		if (files == null) {
			return null;
		}
		ArrayList<File> result = new ArrayList<File>();
		for (File file : files) {
			boolean recording = false;
			for (String path : GlobalUtil.luxiangFile) {
				if (path.equals(file.getPath())) {
					recording = true;
				}
			}
			if (!recording) {
				result.add(file);
			}
		}
		return result.toArray(new File[result.size()]);
	}

	/**
	 * After the device's folders were renamed, the recordings running in them go on under the new
	 * path.
	 */
	public static synchronized void changeDeviceName(String oldName, String newName) {
		String oldDir = File.separator + FileValues.createFileUseFor[1] + File.separator + oldName + File.separator;
		String newDir = File.separator + FileValues.createFileUseFor[1] + File.separator + newName + File.separator;
		for (int i = 0; i < GlobalUtil.luxiangFile.length; i++) {
			GlobalUtil.luxiangFile[i] = GlobalUtil.luxiangFile[i].replace(oldDir, newDir);
		}
	}
}
