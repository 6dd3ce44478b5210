/*
 * Integer codes for stream types and view modes; the first four are final, while the view-mode
 * values are plain static fields that any code can reassign.
 */
package com.jaldezo.base.video.protocol;

/**
 * 码流类型
 *
 */
public class OWSP_StreamType {
    public final static int OWSP_STREAM_MAIN = 0;    //主码流
    public final static int OWSP_STREAM_SUB = 1;    //子码流
    public final static int OWSP_STREAM_VOD = 2;    //点播码流
    public final static int OWSP_MODE_SETTING = 3;    //码流设置

    public static int OWSP_VIEWMODE_LLD = 4;    //超低清
    public static int OWSP_VIEWMODE_LD = 5;    //低清
    public static int OWSP_VIEWMODE_SD = 6;    //标清
    public static int OWSP_VIEWMODE_HD = 7;    //高清
}
