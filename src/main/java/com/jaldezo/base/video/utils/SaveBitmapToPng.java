/*
 * Writes a bitmap to external storage. getName and getName2 build a directory under the storage
 * root, create it if absent and return a file path, or show a toast and return an empty string
 * when storage is not mounted. save writes a PNG with a timestamped name and reports the outcome
 * by toast, while save2 and savePicFile write JPEGs under a name the caller gives. Both name
 * builders store the directory in the shared static fileDir, which save then shows in its success
 * message.
 */
package com.jaldezo.base.video.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.pritevo.mobileeyedoor.humovi.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveBitmapToPng {

    /**
     * Overwritten by each call to getName or getName2, so it holds whichever directory was built
     * last.
     */
    private static String fileDir;

    public static void save(
            Context con,
            Bitmap b,
            String dname,
            String user) {
        //这里是我们所说的将SD卡根目录下建立一个名叫langtao文件夹，然后将XX存入到这个文件夹下

        String dir = getName(con, dname, user);
        // An empty path means storage was not mounted and getName has already shown a toast, so
        // nothing more is done.
        if (!dir.equals("")) {
            if (!savePng(b, dir + ".png")) {
                Toast.makeText(con, R.string.basic_screenshot_fail, Toast.LENGTH_SHORT).show();
                return;
            }

            Toast toast = Toast.makeText(con,
                    con.getString(R.string.basic_screenshot_success) + fileDir,
                    Toast.LENGTH_SHORT);

            toast.show();
        }
    }

    public static void save2(
            Context con,
            Bitmap b,
            String dname,
            String user,
            String gid) {
        //这里是我们所说的将SD卡根目录下建立一个名叫langtao文件夹，然后将XX存入到这个文件夹下

        String dir = getName2(con, dname, user, gid);
        if (!dir.equals("")) {
            // Here dname gets a .jpg suffix, whereas savePicFile uses it unchanged as the whole
            // file name.
            saveJpeg(b, dir + ".jpg");
        }
    }

    public static void savePicFile(
            Context con,
            Bitmap b,
            String dname,
            String user,
            String gid) {
        String dir = getName2(con, dname, user, gid);
        if (dir.equals("")) {
            Log.e("save file", "save file fialed");
        } else {

            saveJpeg(b, dir);
        }
    }

    /**
     * get a timestamped file path in the directory per user nick and device name
     */
    public static String getName(Context context, String dname, String user) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        String s = "";
        if (sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory();
            //这里是我们所说的将SD卡根目录下建立一个名叫langtao文件夹，然后将XX存入到这个文件夹下
            fileDir = sdDir.toString() + "/jaldezo/file/" + user + "/" + dname;
            File dir = new File(fileDir);
            if (!dir.exists()) {
                // The mkdirs result is not checked. If it fails, the write fails with
                // FileNotFoundException, which saveJpeg only prints and savePng reports.
                dir.mkdirs();
                Log.v("ran", "dir is " + fileDir);
            }
            // The 14-digit name has one-second resolution, so two saves in the same second into
            // one folder share a path and the later one overwrites.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String str = formatter.format(curDate);
            s = fileDir + "/" + str;

        } else {
            Toast toast = Toast.makeText(context, R.string.basic_insert_Sdcard,
                    Toast.LENGTH_SHORT);
            toast.show();
        }
        return s;
    }

    public static String getName2(Context context, String dname, String user, String gid) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        String s = "";
        if (sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory();

            fileDir = sdDir.toString() + "/jaldezo/testalarm/" + user + "/" + gid;
            File dir = new File(fileDir);
            if (!dir.exists()) {
                dir.mkdirs();
                Log.v("ran", "dir is " + fileDir);
            }
            // No timestamp is added, so saving again with the same dname into the same folder
            // replaces the earlier file.
            s = fileDir + "/" + dname;

        } else {
            Toast toast = Toast.makeText(context, R.string.basic_insert_Sdcard,
                    Toast.LENGTH_SHORT);
            toast.show();
        }
        return s;
    }


    private static void saveJpeg(Bitmap b, String strFileName) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(strFileName);
            if (null != fos) {
                // A null bitmap still opens the stream, which leaves an empty file at the path.
                if (b == null) {
                    fos.flush();
                    fos.close();
                } else {

                    // JPEG quality 30 out of 100 gives small files with visible loss of detail.
                    b.compress(Bitmap.CompressFormat.JPEG, 30, fos);
                    fos.flush();
                    fos.close();
                }


            }
        } catch (FileNotFoundException e) {
            // Failures are only printed, so save2 and savePicFile cannot tell whether the file was
            // written.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** True once the picture is written. */
    private static boolean savePng(Bitmap b, String strFileName) {
        FileOutputStream fos;
        // A null bitmap returns before the file is opened, so no file is created or truncated,
        // unlike in saveJpeg.
        if (b == null) {

            return false;
        }
        try {
            fos = new FileOutputStream(strFileName);
            if (null != fos) {

                // PNG is lossless, so the quality value 90 does not change the output.
                b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when opening or writing throws, which makes save show its failure toast.
        return false;
    }
}
