/*
 * Sends Wi-Fi configuration and Wi-Fi scan requests to a door device through the shared
 * ProtocolRequest instance and reports the outcome through small callback interfaces. Each test
 * method copies the device's user, password and UID into a fresh DeviceInfo with an empty did and
 * channel 0. It then serializes a TLV request body and sends it tagged with a Command request
 * code. The asynchronous response callback checks the response code before deserializing.
 */
package com.video.h264;

import com.jaldezo.base.protocol.net.IProtocolResponse;
import com.jaldezo.base.protocol.net.ProtocolRequest;
import com.jaldezo.base.video.bean.DeviceInfo;

import common.device.EyeDeviceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class EyeDoorConfigManager {

	public void testConfigWifi(String name_, String ssid_, String passwd_,
			EyeDeviceInfo deviceInfo, final WifiConfigureCallBack callBack) {
		DeviceInfo deviceInfo_ = new DeviceInfo();

		deviceInfo_.did = "";
		deviceInfo_.devChannel = 0;
		deviceInfo_.devPassword = deviceInfo.getPassword();
		deviceInfo_.devAccount = deviceInfo.getUser();
		deviceInfo_.devGid = deviceInfo.getUID();

		TLV_V_WifiConfigRequest wifi = new TLV_V_WifiConfigRequest();
		byte[] temp = name_.getBytes();
		int len = 0;
		// Each string is cut by byte length, not character count, and a terminating zero follows
		// the copy. So name must hold at least 32 bytes, ssid 128 and password 32. A 200-byte SSID
		// keeps its first 127 bytes and gets the zero at index 127. getBytes uses the default
		// charset, so a cut can fall inside a multibyte character.
		if (temp.length >= 31) {
			len = 31;
		} else {
			len = temp.length;
		}
		System.arraycopy(temp, 0, wifi.name, 0, len);
		wifi.name[len] = 0;
		temp = ssid_.getBytes();
		if (temp.length >= 127) {
			len = 127;
		} else {
			len = temp.length;
		}
		System.arraycopy(temp, 0, wifi.ssid, 0, len);
		wifi.ssid[len] = 0;

		temp = passwd_.getBytes();
		if (temp.length >= 31) {
			len = 31;
		} else {
			len = temp.length;
		}
		System.arraycopy(temp, 0, wifi.password, 0, len);
		wifi.password[len] = 0;

		byte[] sendBuffer = null;
		try {
			sendBuffer = wifi.serialize();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ProtocolRequest.getInstanse().ProtocolSendData(
				Command.TLV_T_WIFICONFIG_REQ, deviceInfo_, sendBuffer,
				new IProtocolResponse() {

					@Override
					public void onSuccessed(int nAction, Object result) {
						// Replies tagged with any other code are ignored and the callback is not
						// called. A deserialization error reports -1, the same value onFailed
						// reports.
						if (nAction == Command.TLV_T_WIFICONFIG_RSP) {
							byte[] resultByte = (byte[]) result;
							TLV_V_WifiConfigResponse wifiConfigResponse = null;
							try {
							
								wifiConfigResponse = TLV_V_WifiConfigResponse
										.deserialize(resultByte,0);
								callBack.onResult(wifiConfigResponse.result);
							} catch (IOException e) {
								callBack.onResult(-1);
								e.printStackTrace();
							}
						}
					}
					@Override
					public void onFailed(int errId) {
						// The protocol's errId is not passed on; this path always reports -1.
						callBack.onResult(-1);
					}
				});
	}

	/**
	 * onResult gets the device's result field for a parsed reply, or -1 on failure.
	 */
	public interface WifiConfigureCallBack {
		void onResult(int errId);
	}

	public void testGetWifiList(EyeDeviceInfo deviceInfo,
			final WifiGetCallBack callBack) {
		final ArrayList<HashMap<String, Object>> wifiList = new ArrayList<HashMap<String, Object>>();
		DeviceInfo deviceInfo_ = new DeviceInfo();
		deviceInfo_.did = "";
		deviceInfo_.devChannel = 0;
		deviceInfo_.devPassword = deviceInfo.getPassword();
		deviceInfo_.devAccount = deviceInfo.getUser();
		deviceInfo_.devGid = deviceInfo.getUID();

		TLV_V_WifiSearchRequest search = new TLV_V_WifiSearchRequest();
		search.reverse = 0;

		byte[] sendBuffer = null;
		try {
			sendBuffer = search.serialize();
			// When serialization fails or yields null, the method returns before sending, and
			// neither callback method is invoked.
			if (sendBuffer == null) {
				return;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}

		ProtocolRequest.getInstanse().ProtocolSendData(
				Command.TLV_T_WIFISEARCH_REQ, deviceInfo_, sendBuffer,
				new IProtocolResponse() {
					@Override
					public void onSuccessed(int nAction, Object result) {
						if (nAction == Command.TLV_T_WIFISEARCH_RSP) {
							int nPose = 0;
							byte[] resultByte = (byte[]) result;
							int wifiCount = 0;
							try {
								// The reply starts with a 4-byte entry count, followed by that
								// many fixed-size records. With a count of 3 and a record size S,
								// the records start at offsets 4, 4+S and 4+2S.
								wifiCount = TLV_V_WifiSearchResponse
										.deserialize(resultByte,
												nPose);
								nPose += 4;
								// A count of 0, a negative count or a count of 0xffff or more
								// leaves the list empty, but onGetList is still called.
								if ((wifiCount > 0)
										&& (wifiCount < 0xffff)) {
									TLV_V_WifiInfo[] wifis = new TLV_V_WifiInfo[wifiCount];
									for (int i = 0; i < wifiCount; i++) {
										wifis[i] = TLV_V_WifiInfo
												.deserialize(resultByte,
														nPose);
										nPose += TLV_V_WifiInfo.GetStructSize();
										HashMap<String, Object> wifi = new HashMap<String, Object>();
										// Each map holds the name, ssid and level values of one
										// record under those three keys.
										wifi.put("name", wifis[i].name);
										wifi.put("ssid", wifis[i].ssid);
										wifi.put("level", wifis[i].level);
										wifiList.add(wifi);
									}
								}

							} catch (IOException e) {
								e.printStackTrace();
							}
							// An IOException partway through keeps the entries parsed before it,
							// and the partial list is still delivered.
							callBack.onGetList(wifiList);
						}
					}

					@Override
					public void onFailed(int errId) {
						callBack.onGetFailed();
					}
				});
	}

	public interface WifiGetCallBack {
		void onGetList(ArrayList<HashMap<String, Object>> wifiList);

		void onGetFailed();
	}

	public String request(String msg) {

		return null;
	}

	public String response(String msg) {

		return null;
	}

}
