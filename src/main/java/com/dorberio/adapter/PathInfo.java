/*
 * Tracks where the user is in a media tree of root, device directory and numeric channel
 * directory, and lists the images or videos at that point. clickInto moves down a level and
 * clickOut moves up. A null deviceName together with a negative channel marks the root. getFiles
 * and isSubfileNotDirector use FILE_DEEP to decide at which level directories give way to files.
 */
package com.dorberio.adapter;

import common.file.FileManager;
import common.mp4.Mp4Manager;

import java.io.File;

public class PathInfo {
	private static int FILE_DEEP = 1;//0:图片/视频，1：设备，2：通道
	
	String deviceName;
	int channel;
	
	public enum PathInfoStyle{
		image,video
	}
	
	/**
	 * Pass null and -1 to start at the root.
	 */
	public PathInfo(String deviceName, int channel){
		this.deviceName = deviceName;
		this.channel = channel;
	}
	
	public void clickOut(){
		// At channel level only the channel is cleared, and at device level both fields are
		// cleared. At the root the state stays the same, so extra back steps change nothing.
		if(channel >= 0){
			channel = -1;
		}
		else if(deviceName != null){
			deviceName = null;
			channel = -1;
		}
		else{
			deviceName = null;
			channel = -1;
		}
	}
	
	public void clickInto(String dir){
		if(deviceName == null){
			deviceName = dir;
			channel = -1;
		}
		else{
			// dir must be a decimal number, or parseInt throws NumberFormatException.
			channel = Integer.parseInt(dir);
		}
	}
	
	public boolean isRootPath(){
		return deviceName == null && channel < 0;
	}

	public boolean isSubfileNotDirector(){
		boolean isSubfileNotDirector = true;
		// With FILE_DEEP at 1, this returns false at the root, where device directories are
		// listed, and true at device and channel levels.
		if(deviceName == null){
			isSubfileNotDirector = (FILE_DEEP == 0);
		}
		else{
			if(channel < 0){
				isSubfileNotDirector = (FILE_DEEP == 1);
			}
		}
		return isSubfileNotDirector;
	}

	public File[] getFiles(PathInfoStyle style, boolean withoutRecording){
		File[] files = null;
		switch (style) {
		case image:
			if(deviceName == null){
				if(FILE_DEEP == 0)
					files = FileManager.getPictures();
				else
					files = FileManager.getPictureDirectoryFiles();
			}
			else if(channel < 0){
				if(FILE_DEEP == 1)
					files = FileManager.getPictures(deviceName);
				else 
					files = FileManager.getPictureDirectoryFiles(deviceName);
			}
			else{
				files = FileManager.getPictures(deviceName, channel);
			}
			break;
		case video:
			if(deviceName == null){
				if(FILE_DEEP == 0){
					files = FileManager.getVideos();
					// The recording filter is applied only to video file lists, never to directory
					// lists or images.
					if(withoutRecording){
						files = Mp4Manager.getFileWithoutRecording(files);
					}
				}
				else{
					files = FileManager.getVideoDirectoryFiles();
				}
			}
			else if(channel < 0){
				if(FILE_DEEP == 1){
					files = FileManager.getVideos(deviceName);
					if(withoutRecording){
						files = Mp4Manager.getFileWithoutRecording(files);
					}
				}
				else 
					files = FileManager.getVideoDirectoryFiles(deviceName);
			}
			else{
				files = FileManager.getVideos(deviceName, channel);
				if(withoutRecording){
					files = Mp4Manager.getFileWithoutRecording(files);
				}
			}
			break;
		}
		return files;
	}
}
