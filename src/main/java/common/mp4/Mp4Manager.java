package common.mp4;

import com.video.h264.GlobalUtil;

import common.file.FileValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Recordings in progress: each writes the frames it gets into the file the app named for it, and
 * holds a slot of GlobalUtil.luxiangFile while it runs, so the file lists leave it out.
 */
public class Mp4Manager {
	private static HashMap<String, FileOutputStream> recordings = new HashMap<String, FileOutputStream>();

	public static synchronized boolean startRecord(String filePath) {
		for (int i = 0; i < GlobalUtil.luxiangFile.length; i++) {
			if (GlobalUtil.luxiangFile[i].length() == 0) {
				try {
					recordings.put(filePath, new FileOutputStream(filePath));
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				GlobalUtil.luxiangFile[i] = filePath;
				return true;
			}
		}
		return false;
	}

	public static synchronized boolean writeFrame(String filePath, byte[] frame) {
		FileOutputStream out = recordings.get(filePath);
		if (out == null) {
			return false;
		}
		try {
			out.write(frame);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static synchronized void stopRecord(String filePath) {
		FileOutputStream out = recordings.remove(filePath);
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < GlobalUtil.luxiangFile.length; i++) {
			if (GlobalUtil.luxiangFile[i].equals(filePath)) {
				GlobalUtil.luxiangFile[i] = "";
			}
		}
	}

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
		HashMap<String, FileOutputStream> renamed = new HashMap<String, FileOutputStream>();
		for (String path : recordings.keySet()) {
			renamed.put(path.replace(oldDir, newDir), recordings.get(path));
		}
		recordings = renamed;
		for (int i = 0; i < GlobalUtil.luxiangFile.length; i++) {
			GlobalUtil.luxiangFile[i] = GlobalUtil.luxiangFile[i].replace(oldDir, newDir);
		}
	}
}
