/*
 * Holds a device id with the IP and port of its push server. The no-argument constructor leaves
 * the id and IP null and the port -1. cmpPusInfo is true only when all three fields match.
 */
package com.jaldezo.ltpush;

public class DevPushInfo {
	private String sDevId ;
	private String sPushIp ;
	private int nPushPort;
	public DevPushInfo(){
		sDevId = null;
		sPushIp = null;
		nPushPort = -1;
	}
	public DevPushInfo(String sDev, String sPush, int nPort){
		sDevId = sDev;
		sPushIp = sPush;
		nPushPort = nPort;
	}
	public String getDevId(){
		return sDevId;
	}
	public String getPushIp(){
		return sPushIp;
	}
	public int getPushPort(){
		return nPushPort;
	}
	public void setDevId(String sStr){
		sDevId = sStr;
	}
	public void setPushIp(String sStr){
		sPushIp = sStr;
	}
	public void setPushPort(int nPort){
		nPushPort = nPort;
	}
	/**
	 * Returns false for a null argument. The argument's id and IP must be non-null, because equals
	 * is called on them; a null id or IP on this object just compares unequal.
	 */
	public boolean cmpPusInfo(DevPushInfo devpusInfo){
		if(devpusInfo == null)
			return false;
		if((devpusInfo.getDevId().equals(getDevId())) 
				&& (devpusInfo.getPushIp().equals(getPushIp()))
				&& (devpusInfo.getPushPort() == getPushPort())){
			return true;
		}else{
			return false;
		}
	}
}
