/*
 * Maps capture categories, device names and channel numbers to folders under a project directory,
 * then lists, saves, deletes and renames the pictures and recorded videos kept there. Every path
 * is the project root from getProjectPath plus the category/device/channel string from
 * getRelativePath. The getPictures and getVideos overloads walk that tree with extension filters
 * and return arrays sorted by absolute path. A recording starts as a frame saved with a .nail
 * suffix whose path is then turned into the video path, so a video and its thumbnail share one
 * base name, which deletion relies on. Per-channel frame queues and last-data times live in shared
 * FileValues arrays, indexed by the caller's channel index.
 */
package common.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.pritevo.mobileeyedoor.humovi.R;

import common.mp4.Mp4Manager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;

/**
 * All members are static, and the only mutable state sits in FileValues arrays, so every caller
 * shares the same queues and timestamps.
 */
public class FileManager {

    /**
     * Runs on each createFile call, so the storage state is checked again every time. Without
     * mounted storage only the last folder level is made with mkdir, so a missing parent leaves it
     * uncreated. The path is returned whether or not creation worked.
     */
    private static String getProjectPath() {
        File project = null;
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            project = new File(FileValues.PROJECT_PATH, FileValues.PROJECT_NAME);
            if (!project.exists())
                project.mkdir();
        } else {
            project = new File(Environment.getExternalStorageDirectory()
                    + File.separator, FileValues.PROJECT_NAME);
            project.mkdirs();
        }
        return project.getPath();
    }

    /**
     * Each part is added only if the one before it was. For example, (1, "cam", 2) gives
     * createFileUseFor[1] + "/cam/2", while (0, null, 3) gives only the category because the
     * channel needs a device. An out-of-range category gives "", which resolves to the project
     * root.
     */
    private static String getRelativePath(int createFileUseFor, String deviceName,
                                          int channel) {
        String savePath = "";
        if (createFileUseFor >= 0
                && createFileUseFor < FileValues.createFileUseFor.length) {
            savePath += FileValues.createFileUseFor[createFileUseFor];
            if (deviceName != null && deviceName.length() > 0) {
                savePath += (File.separator + deviceName);
                if (channel >= 0) {
                    savePath += (File.separator + channel);
                }
            }
        }
        return savePath;
    }

    private static File createFile(String fileName) {
        // The name is always treated as a folder: mkdirs builds every missing level, so the
        // returned File is a directory once creation succeeds.
        File dir = new File(getProjectPath(), fileName);
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    public static File createFile(int createFileUseFor) {
        // The index is not range-checked, so a value outside createFileUseFor throws
        // ArrayIndexOutOfBoundsException.
        return createFile(FileValues.createFileUseFor[createFileUseFor]);
    }

    public static File createVideoFile(Bitmap bitmap,String deviceName,
                               int channel,int type,Context context) {
        // The frame is saved as the .nail thumbnail in the video folder, and createVideoFile turns
        // that name into the video name.
        String thumbnailPath = saveThumbnail(bitmap, deviceName, channel, context);
        return createVideoFile(thumbnailPath,type);
    }

    private static File createVideoFile(String thumbnailPath,int type) {
        // An empty file is created at the video path so it exists before anything writes to it. An
        // IOException is only printed, and the File is returned anyway.
        String videoPath = thumbnailPathToVideoPath(thumbnailPath,type);
        File mvideoFile = new File(videoPath);
        if (!mvideoFile.exists()) {
            try {
                mvideoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mvideoFile;
    }

    private static String thumbnailPathToVideoPath(String thumbnailPath,int type){
        // String.replace swaps every ".nail" in the whole path for the saveVideoTypes entry, dot
        // included, so "<dir>/<stamp>.nail" becomes "<dir>/<stamp>" followed by that entry. The
        // entry must carry its own dot if the result should keep one.
        return thumbnailPath.replace(".nail", FileValues.saveVideoTypes[type]);
    }

    // 在系统文件夹中建立新的文件夹
    private static void createFileInSystemFile(String filePath, String fileName) {
        // Only the last level is made, and the boolean from mkdir is dropped, so an existing
        // folder or a missing parent goes unreported.
        File file = new File(filePath, fileName);
        file.mkdir();
    }

    public static String getFileNameWithDate() {
        Date date = new Date(System.currentTimeMillis());
        // The fields are zero-padded and run from most to least significant, so sorting these
        // names as strings gives time order. Two saves in the same second to one folder get the
        // same name, and the later write truncates the earlier file.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy_MM_dd_HH_mm_ss");
        return dateFormat.format(date);
    }

    /**
     * Lists the folder after createFile, so asking for an absent category or device creates its
     * folder. Returns null when the path can't be listed.
     */
    private static File[] getFiles(String filePath, final int createFileUseFor) {
        // 按文件名称来获取需要显示在列表上的文件列表
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                boolean result = false;
                String filePathString = pathname.getAbsolutePath();
                // Takes everything after the last dot of the absolute path. With no dot,
                // lastIndexOf gives -1, so the whole path is compared. The result is never null,
                // so the check below always passes.
                String tmpName = filePathString.substring(
                        filePathString.lastIndexOf(".") + 1,
                        filePathString.length());// 获取文件名，并截取到.右边的字符，获取文件后缀名
                if (tmpName != null) {
                    // A non-null listFiles is the directory test, so folders pass in every mode,
                    // including 0 and 1, and show up beside matching files.
                    if (pathname != null && pathname.listFiles() != null) {//显示全部文件夹
                        return true;
                    } else {
                        String[] filters = null;// 过滤文件后缀名
                        // Mode 0 keeps image extensions, 1 keeps video extensions, -1 keeps
                        // everything, and any other value rejects all non-folders. Matching is
                        // exact and case-sensitive, so "x.JPG" fails where "jpg" is listed.
                        switch (createFileUseFor) {
                            case 0:// 对于图片文件显示全部图片文件
                                filters = FileValues.imageArray;
                                break;
                            case 1:// 对于视频文件显示全部视频文件
                                filters = FileValues.videoArray;
                                break;
                            case -1:// 显示全部
                                return true;
                            default:
                                return result;
                        }
                        // If the FileValues array is unset, the category filter lets everything
                        // through.
                        if (filters == null) {
                            return true;
                        }
                        int filterLen = filters.length;
                        for (int i = 0; i < filterLen; i++) {// 分别判断各种类型文件，是否存在
                            if (tmpName.equals(filters[i])) {
                                return true;
                            }
                        }
                    }
                }
                return result;
            }
        };

        // Does not sort; the order listFiles gives is unspecified.
        return createFile(filePath).listFiles(filter);
    }

    /**
     * Same filter as the path-based version, but the folder is used as given and not created. For
     * a plain file, listFiles returns null.
     */
    private static File[] getFiles(File file, final int createFileUseFor) {
        // 按文件名称来获取需要显示在列表上的文件列表
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                boolean result = false;
                String filePathString = pathname.getAbsolutePath();
                String tmpName = filePathString.substring(
                        filePathString.lastIndexOf(".") + 1,
                        filePathString.length());// 获取文件名，并截取到.右边的字符，获取文件后缀名
                if (tmpName != null) {
                    if (pathname != null && pathname.listFiles() != null) {//显示全部文件夹
                        return true;
                    } else {
                        String[] filters = null;// 过滤文件后缀名
                        switch (createFileUseFor) {
                            case 0:// 对于图片文件显示全部图片文件
                                filters = FileValues.imageArray;
                                break;
                            case 1:// 对于视频文件显示全部视频文件
                                filters = FileValues.videoArray;
                                break;
                            case -1:// 显示全部
                                return true;
                            default:
                                return result;
                        }
                        if (filters == null) {
                            return true;
                        }
                        int filterLen = filters.length;
                        for (int i = 0; i < filterLen; i++) {// 分别判断各种类型文件，是否存在
                            if (tmpName.equals(filters[i])) {
                                return true;
                            }
                        }
                    }
                }
                return result;
            }
        };

        return file.listFiles(filter);
    }

    /**
     * 根据设备名称和通道号获取该设备的抓拍图片
     *
     * @param deviceName
     * @param channel
     * @return
     */
    public static File[] getPictures(String deviceName, int channel) {
        // Lists one channel folder with the image filter. When listing fails the result stays null
        // (the assignment at the null branch changes nothing), so callers must check for null.
        String relativePath = getRelativePath(0, deviceName, channel);
        File[] files = getFiles(relativePath, 0);
        ArrayList<File> fileList = new ArrayList<File>();
        if(files == null){
            files = null;
        }else{
            for(int i = 0;i < files.length;i++){
                fileList.add(files[i]);
            }
            // Sorting uses a list copy, and the sorted order is written back into the same array.
            // With date-stamped names this gives oldest first.
            Collections.sort(fileList, new Comparator<File>() {

                @Override
                public int compare(File lhs, File rhs) {
                    return lhs.getAbsolutePath().compareTo(rhs.getAbsolutePath());
                }
            });
            for(int i = 0;i < files.length;i++){
                files[i] = fileList.get(i);
            }
        }
        return files;
    }

    /**
     * Image files lying directly in the device folder are kept, then each entry is listed with the
     * image filter. Plain files give null there and are skipped, and subfolders of a channel
     * folder come back as entries themselves. The result is never null.
     */
    public static File[] getPictures(String deviceName) {
        ArrayList<File> files = new ArrayList<File>();
        String relativePath = getRelativePath(0, deviceName, -1);
        File[] allChannels = getFiles(relativePath, -1);
        // A plain file of that name, not a device folder, lists nothing.
        if (allChannels == null)
            allChannels = new File[0];
        for (File channel : allChannels) {
            if (isPicture(channel)) {
                files.add(channel);
            }
            File[] channelPictures = getFiles(channel, 0);
            if (channelPictures != null) {
                for (File channelPicture : channelPictures) {
                    files.add(channelPicture);
                }
            }
        }
        // Sorting by absolute path groups results by channel folder first, comparing channel
        // numbers as text, so channel "10" comes before "2".
        Collections.sort(files, new Comparator<File>() {

            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getAbsolutePath().compareTo(rhs.getAbsolutePath());
            }
        });
        File[] pictures = new File[files.size()];
        for (int i = 0; i < pictures.length; i++) {
            pictures[i] = files.get(i);
        }
        return pictures;
    }

    /**
     * 获取图片文件下的所有抓拍文件
     *
     * @return
     */
    public static File[] getPictures() {
        // For each top-level entry, image files are kept and the entry's name is passed to
        // getPictures(String), which lists its channels. getPictures(String) never returns null,
        // so the check below never skips.
        ArrayList<File> files = new ArrayList<File>();
        String relativePath = getRelativePath(0, null, -1);
        File[] allDevices = getFiles(relativePath, -1);
        for (File devices : allDevices) {
            if (isPicture(devices)) {
                files.add(devices);
            }
            File[] channelPictures = getPictures(devices.getName());
            if (channelPictures != null) {
                for (File channelPicture : channelPictures) {
                    files.add(channelPicture);
                }
            }
        }
        // The merged list is sorted again as a whole, so device folders end up in name order.
        Collections.sort(files, new Comparator<File>() {

            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getAbsolutePath().compareTo(rhs.getAbsolutePath());
            }
        });
        File[] pictures = new File[files.size()];
        for (int i = 0; i < pictures.length; i++) {
            pictures[i] = files.get(i);
        }
        return pictures;
    }

    /**
     * Raw, unsorted listing of the picture root with no filter, folders included.
     */
    public static File[] getPictureDirectoryFiles() {
        String relativePath = getRelativePath(0, null, -1);
        return getFiles(relativePath, -1);
    }

    /**
     * Unsorted listing of one device folder with every entry kept.
     */
    public static File[] getPictureDirectoryFiles(String deviceName) {
        String relativePath = getRelativePath(0, deviceName, -1);
        return getFiles(relativePath, -1);
    }

    /**
     * 获取全部录像文件
     */
    public static File[] getVideoDirectoryFiles(){
        // Lists the video root with every entry kept, sorts by absolute path in place, and returns
        // null when listing fails.
        String relativePath = getRelativePath(1, null, -1);
        File[] files = getFiles(relativePath, -1);
        ArrayList<File> fileList = new ArrayList<File>();
        if(files == null){
            files = null;
        }else{
            for(int i = 0;i < files.length;i++){
                fileList.add(files[i]);
            }
            Collections.sort(fileList, new Comparator<File>() {

                @Override
                public int compare(File lhs, File rhs) {
                    return lhs.getAbsolutePath().compareTo(rhs.getAbsolutePath());
                }
            });
            for(int i = 0;i < files.length;i++){
                files[i] = fileList.get(i);
            }
        }
        return files;
    }

    public static File[] getVideoDirectoryFiles(String deviceName){
        // Unsorted and unfiltered; the device folder is created if absent.
        String relativePath = getRelativePath(1, deviceName, -1);
        return getFiles(relativePath, -1);
    }

    public static File[] getVideos(String deviceName, int channel) {
        // Uses the video filter, so only files whose extension is in videoArray, plus subfolders,
        // are returned, in listFiles order.
        String relativePath = getRelativePath(1, deviceName, channel);
        return getFiles(relativePath, 1);
    }

    public static File[] getVideos(String deviceName) {
        // Same walk as getPictures(String) but with isVideo and the video filter.
        ArrayList<File> files = new ArrayList<File>();
        String relativePath = getRelativePath(1, deviceName, -1);
        File[] allChannels = getFiles(relativePath, -1);
        // A plain file of that name, not a device folder, lists nothing.
        if (allChannels == null)
            allChannels = new File[0];
        for (File channel : allChannels) {
            if (isVideo(channel)) {
                files.add(channel);
            }
            File[] channelVideos = getFiles(channel, 1);
            if (channelVideos != null) {
                for (File channelVideo : channelVideos) {
                    files.add(channelVideo);
                }
            }
        }

        Collections.sort(files, new Comparator<File>() {

            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getAbsolutePath().compareTo(rhs.getAbsolutePath());
            }
        });
        File[] videos = new File[files.size()];
        for (int i = 0; i < videos.length; i++) {
            videos[i] = files.get(i);
        }
        return videos;
    }

    public static File[] getVideos() {
        // Same walk as getPictures(), over the video root.
        ArrayList<File> files = new ArrayList<File>();
        String relativePath = getRelativePath(1, null, -1);
        File[] allDevices = getFiles(relativePath, -1);
        for (File devices : allDevices) {
            if (isVideo(devices)) {
                files.add(devices);
            }
            File[] channelVideos = getVideos(devices.getName());
            if (channelVideos != null) {
                for (File channelVideo : channelVideos) {
                    files.add(channelVideo);
                }
            }
        }

        Collections.sort(files, new Comparator<File>() {

            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getAbsolutePath().compareTo(rhs.getAbsolutePath());
            }
        });
        File[] videos = new File[files.size()];
        for (int i = 0; i < videos.length; i++) {
            videos[i] = files.get(i);
        }
        return videos;
    }

    /**
     * Checks only the text after the last dot against imageArray, exactly and case-sensitively; a
     * folder whose name ends that way also counts. A null file gives false.
     */
    public static boolean isPicture(File file) {
        boolean result = false;
        if(file != null){
            String filePathString = file.getAbsolutePath();
            String tmpName = filePathString.substring(
                    filePathString.lastIndexOf(".") + 1,
                    filePathString.length());// 获取文件名，并截取到.右边的字符，获取文件后缀名
            if(tmpName != null){
                int imageArrayLen = FileValues.imageArray.length;
                for (int i = 0; i < imageArrayLen; i++) {// 分别判断各种类型文件，是否存在
                    if (tmpName.equals(FileValues.imageArray[i])) {
                        return true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same test against videoArray; deleteFile uses it to decide whether a thumbnail must be
     * removed too.
     */
    public static boolean isVideo(File file) {
        boolean result = false;
        if(file != null){
            String filePathString = file.getAbsolutePath();
            String tmpName = filePathString.substring(
                    filePathString.lastIndexOf(".") + 1,
                    filePathString.length());// 获取文件名，并截取到.右边的字符，获取文件后缀名
            if(tmpName != null){
                int videoArrayLen = FileValues.videoArray.length;
                for (int i = 0; i < videoArrayLen; i++) {// 分别判断各种类型文件，是否存在
                    if (tmpName.equals(FileValues.videoArray[i])) {
                        return true;
                    }
                }
            }
        }
        return result;
    }

    public static void savePhoto(Bitmap src, String Document, String filename) {
        if (src == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            // The Document folder is created under the project root first. FileOutputStream
            // truncates any file of the same name.
            fos = new FileOutputStream(createFile(Document).getPath()
                    + File.separator + filename);
            if (null != fos) {
                // Always JPEG at quality 100, whatever the filename's extension. The boolean from
                // compress is not checked, so the success log follows any compress call.
                src.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Log.d("FileUtil", "Success on savePhoto.");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("FileUtil", "Error on savePhoto.");
        } finally {
            if (null != fos) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据设备名称和通道将图片存储到文件系统上
     * @param deviceName
     * @param channel
     *
     * @return
     */
    public static boolean savePhoto(Context context, Bitmap src,String deviceName,int channel) {
        if (src == null) {
            return false;
        }
        FileOutputStream fos = null;
        String savePath;
        try {
            // Built by hand, not by getRelativePath, so the channel folder is always added and a
            // null deviceName becomes the text "null".
            savePath = FileValues.createFileUseFor[0] + File.separator + deviceName + File.separator + channel;
            String filename = getFileNameWithDate() + ".png";
            fos = new FileOutputStream(createFile(savePath).getPath()
                    + File.separator + filename);
            if (null != fos) {
                src.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Log.d("FileUtil", "Success on savePhoto.");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("FileUtil", "Error on savePhoto.");
            return false;
        } finally {
            if (null != fos) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when the stream opened. The toast shows the relative folder, not the full
        // path.
        Toast.makeText(context, context.getString(R.string.basic_screenshot_success) + savePath, Toast.LENGTH_SHORT).show();
        return true;
    }

    public static boolean bytesToFile(byte[] bytes, String Document, String fileName, String fileType) {
        boolean result = true;
        try {
            // fileType is appended as given, so the caller supplies its own dot.
            File file = new File(createFile(Document), fileName + fileType);
            // Opened in append mode, so repeated calls with the same names add to one file. Any
            // exception, including null bytes, gives false.
            FileOutputStream stream = new FileOutputStream(file, true);
            stream.write(bytes, 0, bytes.length);
            stream.close();
            Log.d("FileUtil", "Success on bytesToFile.");
        } catch (Exception e) {
            Log.e("FileUtil", "Error on bytesToFile.");
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static boolean stringToFile(String bytes, String Document, String fileName, String fileType) {
        boolean result = true;
        try {
            // The File is turned into its path string by concatenation. FileWriter appends and
            // uses the platform's default charset.
            FileWriter fw = new FileWriter(createFile(Document)
                    + File.separator + fileName + fileType, true);
            fw.write(bytes);
            fw.close();
            Log.d("FileUtil", "Success on stringToFile.");
        } catch (Exception e) {
            Log.e("FileUtil", "Error on stringToFile.");
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Returns a new array without the given index and touches nothing on disk. For example, len 3
     * and index 1 give {a0, a2}. An index out of range returns the same array object unchanged,
     * and arrays must not be null.
     */
    public static File[] deleteFiles(File[] arrays, int deleteIndex) {
        int len = arrays.length;
        File[] tempArrays = arrays;
        if (len > 0 && deleteIndex <= len - 1 && deleteIndex >= 0) {
            if (len == 1) {
                tempArrays = new File[0];
            } else {
                tempArrays = new File[len - 1];
                for (int i = 0; i < len; i++) {
                    if (i < deleteIndex) {
                        tempArrays[i] = arrays[i];
                    } else if (i > deleteIndex) {
                        tempArrays[i - 1] = arrays[i];
                    }
                }
            }
        }
        return tempArrays;
    }

    /**
     * 根据设备名称和通道号保存视频缩略图
     * @param src
     * @param deviceName
     * @param channel
     * @param context
     * @return
     */
    private static String saveThumbnail(Bitmap src, String deviceName,
                                        int channel, Context context) {
        FileOutputStream fos = null;
        // The thumbnail goes into the video channel folder so that createVideoFile can derive the
        // video path beside it.
        String savePath = getRelativePath(1,deviceName,channel);
        String filename = getFileNameWithDate() + ".nail";
        // The path is fixed before the bitmap check, so a null src still returns it and the caller
        // creates a video file with no thumbnail written.
        String videoSavePath = createFile(savePath).getPath() + File.separator + filename;

        if (src != null) {
            // The frame is copied as a mutable bitmap so the overlay can be drawn without changing
            // the caller's bitmap.
            Bitmap src1 = src.copy(src.getConfig(), true);
            Canvas canvas = new Canvas(src1);
            Bitmap add_bm = BitmapFactory.decodeResource(context.getResources(), FileValues.addThumbnailSrcId);

            Rect srct = new Rect(0, 0, add_bm.getWidth(), add_bm.getHeight());
            // The whole overlay is the source and the whole frame is the target, so the overlay is
            // stretched to cover the frame.
            Rect dst = new Rect(0, 0, src1.getWidth(), src1.getHeight());
            canvas.drawBitmap(add_bm, srct, dst, null);

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            try {
                fos = new FileOutputStream(videoSavePath);
                // Quality 20 keeps thumbnails small. The return value runs only after the finally
                // block has closed the stream and recycled the copy.
                src1.compress(Bitmap.CompressFormat.JPEG, 20, fos);
                return videoSavePath;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("FileUtil", "Error on savePhoto.");
            } finally {
                if (null != fos) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A return in finally overrides the earlier return, so a failed close
                        // makes the method give null, and createVideoFile then fails on replace.
                        return null;
                    }
                }
                // src1 is always non-null here; recycle frees the copy's pixels, and src itself is
                // left alone.
                if (src1 != null) {
                    src1.recycle();
                }
            }
        }
        // Also reached when the stream couldn't be opened, so the path is returned even though no
        // thumbnail exists.
        return videoSavePath;
    }

    /**
     * Deletes recursively: a non-null listFiles marks a folder whose children go first, because
     * File.delete cannot remove a non-empty folder. Video files also lose their .nail thumbnail.
     */
    public static boolean deleteFile(File deleteFile) {
        boolean result = false;
        if (deleteFile != null) {
            try {
                File[] files = deleteFile.listFiles();
                if (files == null) {
                    if (isVideo(deleteFile)) {
                        deleteMp4File(deleteFile);
                    } else {
                        deleteFile.delete();
                    }
                } else {
                    for (File file : files) {
                        deleteFile(file);
                    }
                    deleteFile.delete();
                }
                // The delete results are ignored, so true only means no exception was thrown, not
                // that anything was removed. A null file gives false.
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static File getVideoThumbnail(File videoFile) {
        // videoFile must not be null. The result is null when the extension is not in videoArray.
        // The returned File may not exist.
        String videoPath = videoFile.getAbsolutePath();
        String thumbnailPath = videoPathToThumbnailPath(videoPath);
        return thumbnailPath == null ? null : new File(thumbnailPath);
    }

    /**
     * 删除视频文件和其对应的缩略图文件。
     * @param deleteFile
     */
    private static void deleteMp4File(File deleteFile){
        // Only called for files passing isVideo, whose suffix is in videoArray, so the derived
        // thumbnail path is not null. The thumbnail is deleted before the video.
        String deleteVideoFilePath = deleteFile.getAbsolutePath();
        String deleteVideoThumbnailPath = videoPathToThumbnailPath(deleteVideoFilePath);
        File deleteThumbnailFile = new File(deleteVideoThumbnailPath);
        deleteThumbnailFile.delete();
        deleteFile.delete();
    }

    /**
     * 将视频文件路径替换为缩略图文件路径
     *
     * @param videoPath
     * @return
     */
    private static String videoPathToThumbnailPath(String videoPath) {
        String thumbnailPath = null;
        // The first videoArray entry that ends the path wins. replace swaps every "." + entry in
        // the whole path, so for an entry "ext", "<dir>/<stamp>.ext" becomes "<dir>/<stamp>.nail".
        for (String path : FileValues.videoArray) {
            if (videoPath.endsWith(path)) {
                thumbnailPath = videoPath.replace("." + path, ".nail");
                break;
            }
        }
        return thumbnailPath;
    }

    /**
     * 更改设备名称以后，对文件夹内的图片文件和录像文件重新命名为新的设备名称
     * @param oldName
     * @param newName
     */
    public static void changeDeviceFileName(String oldName,String newName) {
        // Does nothing for null names or when both names are equal.
        if(oldName != null && newName != null && !oldName.equals(newName)) {
            // createFile ensures the picture root exists before it is listed. A null listing is
            // skipped.
            File[] imageFiles = createFile(FileValues.createFileUseFor[0]).listFiles();
            if (imageFiles != null) {
                for (File imageFile : imageFiles) {
                    if (imageFile.getName().equals(oldName)) {
                        // Only the entry's own name changes, not a parent folder that holds
                        // oldName. Only top-level entries named exactly oldName are renamed, and a
                        // failed renameTo is ignored.
                        String newFilePath = new File(imageFile.getParentFile(), newName).getPath();
                        File newPath = new File(newFilePath);
                        imageFile.renameTo(newPath);
                    }
                }
            }
            // The same rename runs over the top level of the video root.
            File[] videoFiles = createFile(FileValues.createFileUseFor[1]).listFiles();
            if(videoFiles != null){
                for(File videoFile:videoFiles){
                    if(videoFile.getName().equals(oldName)){
                        String newFilePath = new File(videoFile.getParentFile(), newName).getPath();
                        File newPath = new File(newFilePath);
                        videoFile.renameTo(newPath);
                    }
                }
            }
            // Called only after both folders have been handled on disk, with the same two names.
            Mp4Manager.changeDeviceName(oldName,newName);
        }
    }

    /**
     * 判断该视频流当前数据帧是否为关键帧
     * @param frameBuf
     * @return
     */
    public static boolean isFrameI(byte[] frameBuf){
        boolean result = false;
        // Starting at -1 sets every bit, so no match is possible until four real bytes have been
        // shifted in.
        int state = -1;
        int streamLen = frameBuf.length;

        for (int i = 0; i < streamLen; i++) {
            // Each int holds the last four bytes. The mask clears bits 5 to 7 of the newest byte,
            // so 00 00 01 65 becomes 0x105 and matches. Because the test for byte i runs at the
            // start of iteration i+1, the frame needs at least one byte after the pattern. For
            // example, 00 00 00 01 65 xx returns true on the sixth pass.
            if ((state&~0xe0) == 0x0105) {
                result = true;
                break;
            }
            // The same prefix with low bits 01 ends the search early with false.
            if ((state&~0xe0) == 0x0101) {
                break;
            }
            // The byte is sign-extended before the OR, so a byte of 0x80 or more fills the high
            // bits and cannot complete a match.
            state = state << 8 | frameBuf[i];
        }
        return result;
    }


    /**
     * 不解码保存视频流的一帧到对应频道的队列
     * @param oneFrame
     * @param index
     */
    public static void saveOneFrameWithoutDecode(byte[] oneFrame,int index){
        // The queue for this index is created on first use. index must be within both FileValues
        // arrays.
        if(FileValues.decodeFramesBuffer[index] == null){
            FileValues.decodeFramesBuffer[index] = new LinkedList<byte[]>();
        }

        // LinkedList.add stores the array reference itself, so the caller must not reuse the
        // buffer afterwards.
        FileValues.decodeFramesBuffer[index].add(oneFrame);
        // Each stored frame pushes back the point at which isNeed2Reconn reports true.
        resetLastSaveVideoDataTime(index);
    }

    /**
     * 判断是否需要客户端重连
     * @return
     */
    public static boolean isNeed2Reconn(int index){
        // A stored time of 0 means no data yet: the first call only records the current time and
        // returns false. After that, true comes once MAX_RECONN_TIME milliseconds have passed, and
        // the timer restarts. For example, with a limit T, data at t0 and a call at t0+T give
        // true, and the next true needs another T.
        boolean result = false;
        long newTime = System.currentTimeMillis();
        if(FileValues.lastSaveVideoDataTimes[index] == 0){
            FileValues.lastSaveVideoDataTimes[index] = newTime;
        }else if((newTime - FileValues.lastSaveVideoDataTimes[index]) >= FileValues.MAX_RECONN_TIME){
            FileValues.lastSaveVideoDataTimes[index] = newTime;
            result = true;
        }
        return result;
    }

    /**
     * 重置最后一次保存视频数据的时间
     */
    private static void resetLastSaveVideoDataTime(int index){
        FileValues.lastSaveVideoDataTimes[index] = System.currentTimeMillis();
    }

    /**
     * 清空队列缓存
     * @param index
     */
    public static void cleanSaveOneFrameWithoutDecodeBuffer(int index){
        // clear keeps the queue object, so later saves reuse it. A queue never created is left
        // null.
        if(FileValues.decodeFramesBuffer[index] != null){
            FileValues.decodeFramesBuffer[index].clear();
        }
    }

    /**
     * 使用数字格式化展示文件的大小
     * @param file
     * @return
     */
    public static String getFileSize(File file) {
        // A null file gives "0Kb", while a zero-length file gives ".00B", since "#.00" drops the
        // leading zero.
        return file == null ? "0Kb" : formatFileSize(file.length());
    }
    /**
     * The thresholds are 1024, 1024² and 1024³. For example, 1536 gives "1.50Kb", 500 gives
     * "500.00B", and 3221225472 gives "3.00G".
     */
    public static String formatFileSize(long fileS) {//获取文件大小
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS < 1024) {//1024B以下
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {//1Mb以下
            fileSizeString = df.format((double) fileS / 1024) + "Kb";
        } else if (fileS < 1073741824) {//1G以下
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }
}
