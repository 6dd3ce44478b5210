/*
 * Data holders with public fields, shaped to be turned into JSON by field name; AlarmSetBean nests
 * its devices as a list of DeviceBean entries under dlist.
 */
package com.sydefen.net;

import java.util.List;

public class BeanCollections{

    public static class DeviceBean {
        public String devno;
        public String devname;
        public String language;
        public String alarmtype;
        public String comid;
        public String flag;

        /**
         * Only flag has a setter; every other field is assigned directly.
         */
        public void setFlag(String type) {
            this.flag = type;
        }
    }

    public static class AuthBean{
        public String bundleid;
        public String keyes;
        public String os;
        public String packname;
    }
    public static class AlarmSetBean{
        public String appimei;
        public String authkey;
        public String pem;
        public String plang;
        public String ptype;
        public String token;
        public String acttype;
        public String oldtoken;
        public List<DeviceBean> dlist;
    }
}
