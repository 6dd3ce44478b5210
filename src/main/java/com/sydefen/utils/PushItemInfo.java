/*
 * Holds one device id together with the push server IP and port assigned to it, with a port of -1
 * marking an unset entry.
 */
package com.sydefen.utils;

/**
* Push信息结构
*
*/
public class PushItemInfo {
    private String sDevId = null;
    private String sPushIp = null;
    private int nPushPort = -1;

    public PushItemInfo(){
        sDevId = null;
        sPushIp = null;
        nPushPort = -1;  
    }
    public PushItemInfo(String sDevId,String sPushIp,int nPushPort){
        this.sDevId = sDevId;
        this.sPushIp = sPushIp;
        this.nPushPort = nPushPort;       
    }

    public String getDevId() {
        return sDevId;
    }
    public String getPushIp() {
        return sPushIp;
    }
    public int getPushPort() {
        return nPushPort;
    }

    public void setDevId(String sDevId){
        this.sDevId = sDevId;
    }   
    public void setPushIp(String sPushIp){
        this.sPushIp = sPushIp;
    }
    public void setPushPort(int nPushPort){
        this.nPushPort = nPushPort;   
    }

    /**
     * Returns false for a null argument and true only when all three fields match; the argument's
     * id and IP must be non-null, since equals is called on them.
     */
    public boolean cmpPusInfo(PushItemInfo devPushInfo){
        return (devPushInfo != null 
                && devPushInfo.getDevId().equals(this.getDevId())
                && devPushInfo.getPushIp().equals(this.getPushIp())
                && devPushInfo.getPushPort() == this.getPushPort());
    }
}
