/*
 * Sends the phone's clock settings to a device: 12/24-hour mode, UTC offset, daylight-saving
 * offset and the current Unix time, packed little-endian and queued through ProtocolRequest. A
 * reply of the matching response type is decoded. A result of 1 goes to onSucceed and any other
 * value to onFailed; replies of other types are ignored.
 */
package com.jaldezo.base.protocol.interfaces;

import android.content.Context;
import android.text.format.DateFormat;

import com.jaldezo.base.protocol.net.IProtocolResponse;
import com.jaldezo.base.protocol.net.IResultCallBack;
import com.jaldezo.base.protocol.net.ProtocolRequest;
import com.jaldezo.base.video.bean.DeviceInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Date;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @Description 校准时间
 */
public class TimeSync {
	private static final int TLV_T_TIMESYNREQ = 1007;	//校准时间
	private static final int TLV_T_TIMESYNRSP = 1008;	//校准时间响应
	
	
	public static void syncTime(DeviceInfo deviceInfo ,final Context context,final IResultCallBack callBack) {
		final _TLV_V_TIMESYNREQ timeReq = new _TLV_V_TIMESYNREQ();
		// The mode follows the user's system setting in the given Context.
		boolean is24 = DateFormat.is24HourFormat(context);   
		if(is24){
			timeReq.istwelve = 0;
		}else{
			timeReq.istwelve = 1;
		}
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		int zoneOffsetMs =  cal.get(Calendar.ZONE_OFFSET);// 取时区
		// ZONE_OFFSET is in milliseconds and excludes daylight saving. For example, UTC+8 gives
		// 28800000 ms, which is sent as 28800 seconds.
		timeReq.timezone = zoneOffsetMs/1000;
		
		 TimeZone tz = TimeZone.getDefault();
		 // dst stays 0 unless daylight saving is in effect right now; then it holds the zone's
		 // saving in seconds, for example 3600 for one hour.
		 boolean inDaylightTime = tz.inDaylightTime(new Date(System.currentTimeMillis()));
		 if(inDaylightTime){
			 timeReq.dst = tz.getDSTSavings() / 1000;// 这里获取的时间差是毫秒单位.需要转换成秒!
		 }
		 
		 // Seconds since the epoch, passed through a string; parseInt throws NumberFormatException
		 // once the value exceeds Integer.MAX_VALUE.
		 timeReq.sec = Integer.parseInt(System.currentTimeMillis() / 1000+ "");
		 // Takes the millisecond remainder, 0 to 999, from a second, separate clock read.
		 timeReq.usec = Integer.parseInt(System.currentTimeMillis() % 1000+ "");
		final byte[] commend = timeReq.serialize();
		ProtocolRequest.getInstanse().ProtocolSendData(TLV_T_TIMESYNREQ, deviceInfo, commend, new IProtocolResponse() {
			
			@Override
			public void onSuccessed(int resultType, Object object) {
				if(resultType == TLV_T_TIMESYNRSP){
					byte[] ret = (byte[])object;
					_TLV_V_TIMESYNRSP result = new _TLV_V_TIMESYNRSP(ret);
					if(result.result == 1){
						callBack.onSucceed(result);
					}else{
						callBack.onFailed(result.result);
					}
				}
			}
			
			@Override
			public void onFailed(int error) {
				callBack.onFailed(error);
			}
		});
		
	}
	//校准时间 请求

	//time req
		private static class _TLV_V_TIMESYNREQ{
			public byte istwelve;   //0=24hour, 1=12hour
			public byte[] reserve8 = new byte[3];//reserve
			public int timezone;    //sec
			public int dst;         //dst
			public int sec;         //seconds
			public int usec;        //micro seconds
			
			/**
			 * The fields take 1 + 3 + 4×4 = 20 bytes; the remaining 20 of the 40 stay zero.
			 */
			public static final int Data_Size = 40;
			
	
			public byte[] serialize() {
				ByteBuffer byteBufer = ByteBuffer.allocate(Data_Size);
				byteBufer.order(ByteOrder.LITTLE_ENDIAN);
				byteBufer.put(istwelve);
				byteBufer.put(reserve8);
				byteBufer.putInt(timezone);
				byteBufer.putInt(dst);
				byteBufer.putInt(sec);
				byteBufer.putInt(usec);
				return byteBufer.array();
			}
		}

		//校准时间响应
		private static class _TLV_V_TIMESYNRSP{
			public short result;            //result
			public byte[] reserve = new byte[2];
			
			public static final int Data_Size = 4;
			public int GetStructSize() {return Data_Size;}
	
			/**
			 * Needs at least 4 bytes, or BufferUnderflowException is thrown.
			 */
			public _TLV_V_TIMESYNRSP(byte[] data) {
				ByteBuffer infoBuffer = ByteBuffer.wrap(data);
				infoBuffer.order(ByteOrder.LITTLE_ENDIAN);
				result = infoBuffer.getShort();
				infoBuffer.get(reserve);
			}
		}
}
