/*
 * Reacts to broadcast intents by rescheduling the heartbeat request and then starting a
 * CheckIPNetwork on every non-null intent, whatever its action. A connectivity change passes true
 * to HeartbeatFixerUtils.scheduleHeartbeatRequest and a completed boot passes false. The private
 * helpers read the device's addressing: the Wi-Fi gateway and Wi-Fi address from WifiManager,
 * whether the active network is Wi-Fi, and the first non-loopback IPv4 address found on any
 * interface.
 */
package com.jaldezo.ltpush.HeartbeatFixer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.jaldezo.ltpush.CheckIPNetwork;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkStateReceiver extends BroadcastReceiver {

    public NetworkStateReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent != null) {
            Log.d("LTPush", "NetworkStateReceiver, intent: " + intent);
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                // 网络变化
                HeartbeatFixerUtils.scheduleHeartbeatRequest(context, true);
            } else if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
                // 开机启动
                HeartbeatFixerUtils.scheduleHeartbeatRequest(context, false);
            }

            // Runs after either branch, and also for any other action, so each received intent
            // starts one more check.
            new CheckIPNetwork(context).start();
        }
    }

    //获取wifi路由器 ip地址
    private String getWifiRouterAddress(Context context) {
        String ipAddress="";
        WifiManager wifimanage = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // With the Wi-Fi radio off the method returns "" rather than formatting stale DHCP data.
        if(!wifimanage.isWifiEnabled()){//确认WiFi网卡是打开状态
            return ipAddress;
        }
        DhcpInfo dhcpInfo = wifimanage.getDhcpInfo();
        // Formatter.formatIpAddress reads the gateway int lowest byte first, the same order
        // intToIp uses below.
        ipAddress = Formatter.formatIpAddress((dhcpInfo.gateway));
        return ipAddress;
    }

    //获取wifi ip地址
    private String getWifiAddress(Context context) {
        String ipaddress = "";
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wm.isWifiEnabled()) {// 确认WiFi网卡是打开状态
            return ipaddress;
        }
        WifiInfo info = wm.getConnectionInfo();
        ipaddress = intToIp(info.getIpAddress());
        return ipaddress;
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    private boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as not Wi-Fi.
        if (null != networkInfo && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    private String getIpAddressString(Context context) {
        try {
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface
                    .getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                NetworkInterface netI = enNetI.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns on the first match in enumeration order, so with several interfaces
                    // up, which one's address comes back depends on the order the system reports
                    // them.
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        // Reached when no interface has a non-loopback IPv4 address or when the enumeration
        // throws.
        return "";
    }

}
