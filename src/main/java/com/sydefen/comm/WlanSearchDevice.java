package com.sydefen.comm;

import android.content.Context;
import android.os.Handler;

import com.video.h264.GlobalUtil;

import common.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * LAN search for devices: sends the search request to the search multicast and broadcast addresses
 * and reports each device id of the 0xA008 replies once, until the search time is over. The
 * listener is called on the main thread. While a search runs, its ids are published in
 * UpdataStatus, where AddDeviceDialog reads them.
 */
public class WlanSearchDevice {

	public interface IOnLansearchListener {
		void onSearchResult(String id);

		void onSearchFinished();
	}

	private IOnLansearchListener listener;
	private int searchTime;
	private Handler handler;
	/** The running search, null when none runs. */
	private Thread searchThread;
	private DatagramSocket socket;

	public void init(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void setOnLanSearchListener(IOnLansearchListener listener) {
		this.listener = listener;
	}

	/** How long a search lasts, in ms. */
	public void setLanSearchTime(int searchTime) {
		this.searchTime = searchTime;
	}

	/** Starts a search, unless one is running. */
	public synchronized void startSearchDevice() {
		if (searchThread != null) {
			return;
		}
		GlobalUtil.lockAcquire();
		UpdataStatus.UID_NUM = 0;
		UpdataStatus.UIDArray = new String[32];
		UpdataStatus.isWlanSearch = true;
		searchThread = new Thread() {
			@Override
			public void run() {
				search(this);
			}
		};
		searchThread.start();
	}

	/** Ends the running search; its listener hears nothing more from it. */
	public synchronized void stopSearchDevice() {
		if (searchThread == null) {
			return;
		}
		searchThread = null;
		if (socket != null) {
			socket.close();
			socket = null;
		}
		endSearch();
	}

	private void endSearch() {
		UpdataStatus.isWlanSearch = false;
		GlobalUtil.lockRelease();
	}

	private synchronized boolean isRunning(Thread search) {
		return searchThread == search;
	}

	private void search(final Thread self) {
		DatagramSocket datagramSocket = null;
		try {
			synchronized (this) {
				if (searchThread != self) {
					return;
				}
				datagramSocket = new DatagramSocket();
				socket = datagramSocket;
			}
			byte[] searchData = SydeFenPack.GooSearchDeviceRequest("0");
			DatagramPacket dp = new DatagramPacket(searchData, searchData.length,
					InetAddress.getByName(GlobalUtil.SEARCH_MULTICAST_IP), GlobalUtil.SEARCH_PORT);
			DatagramPacket dp_broad = new DatagramPacket(searchData, searchData.length,
					InetAddress.getByName(GlobalUtil.SEARCH_BROADCAST_IP), GlobalUtil.SEARCH_PORT);
			datagramSocket.send(dp);
			datagramSocket.send(dp_broad);

			ArrayList<String> ids = new ArrayList<String>();
			byte[] message = new byte[1024];
			long end = System.currentTimeMillis() + searchTime;
			long now;
			while ((now = System.currentTimeMillis()) < end) {
				// Every 3 s without a reply the request goes out again.
				datagramSocket.setSoTimeout((int) Math.min(end - now, 3000));
				DatagramPacket datagramPacket = new DatagramPacket(message, message.length);
				try {
					datagramSocket.receive(datagramPacket);
				} catch (SocketTimeoutException e) {
					datagramSocket.send(dp);
					datagramSocket.send(dp_broad);
					continue;
				}
				String id = deviceId(Arrays.copyOf(datagramPacket.getData(), datagramPacket.getLength()));
				if (id != null && !ids.contains(id)) {
					ids.add(id);
					found(self, id);
				}
			}
		} catch (IOException e) {
			// Also reached when stopSearchDevice closes the socket.
			Log.e("WlanSearchDevice", "search ends: " + e.getMessage());
		} finally {
			if (datagramSocket != null) {
				datagramSocket.close();
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (WlanSearchDevice.this) {
					if (searchThread != self) {
						return;
					}
					searchThread = null;
					socket = null;
					endSearch();
				}
				listener.onSearchFinished();
			}
		});
	}

	private void found(final Thread self, final String id) {
		synchronized (this) {
			if (searchThread != self) {
				return;
			}
			if (UpdataStatus.UID_NUM < UpdataStatus.UIDArray.length) {
				UpdataStatus.UIDArray[UpdataStatus.UID_NUM] = id;
				UpdataStatus.UID_NUM++;
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isRunning(self)) {
					listener.onSearchResult(id);
				}
			}
		});
	}

	/** The device id of a search reply, cut at its first NUL; null for anything else. */
	private String deviceId(byte[] data) {
		try {
			byte[] resData = SydeFenPack.anlyData(data, (short) 0xA008);
			if (resData == null) {
				return null;
			}
			SydeFenPack._GooSearchDeviceResponse deviceResponse = SydeFenPack._GooSearchDeviceResponse
					.deserialize(resData, 0);
			String deviceId = new String(deviceResponse.deviceId);
			int n = deviceId.indexOf(0);
			if (n != -1) {
				deviceId = deviceId.substring(0, n);
			}
			return deviceId.length() > 0 ? deviceId : null;
		} catch (Exception e) {
			return null;
		}
	}
}
