/*
 * Sends a caller-supplied byte array to a device as bare data through the shared ProtocolRequest
 * queue, then hands the reply bytes or the error code to an IResult callback.
 */
package com.jaldezo.base.protocol.interfaces;

import com.jaldezo.base.protocol.net.IProtocolResponse;
import com.jaldezo.base.protocol.net.ProtocolRequest;
import com.jaldezo.base.video.bean.DeviceInfo;

public class Custom {
	
	public interface IResult{
		void onSuccessed(byte[] arr);
		void onFailed(int errCode);
	}
	
	public static void sendDataByManu(DeviceInfo devInfo,byte[] arr,final IResult callBack){
		
		ProtocolRequest.getInstanse().ProtocolSendData(ProtocolRequest.TYPE_BARE_DATA, devInfo, arr, new IProtocolResponse() {
			
			@Override
			public void onSuccessed(int resultType, Object object) {
				// The result type is not checked here; whatever reply arrives is cast to byte[].
				byte[] ret = (byte[])object;
				callBack.onSuccessed(ret);
			}
			
			@Override
			public void onFailed(int error) {
				callBack.onFailed(error);
			}
		});
		
	}
	
}
