/*
 * Reports network state. isNetworkConn asks ConnectivityManager about the active network,
 * isConnected runs CheckConnection on its own thread and waits for it, and getLocalIpAddress scans
 * interfaces for an IPv4 address.
 */
package com.briveza.chainpop.assist;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkStatus {
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_NOT_CONNECTED = 3;

    /**
     * Returns true when the active network has both the internet and validated capabilities.
     * Failing that, it still returns true if the network runs over Wi-Fi, cellular or Ethernet,
     * even unvalidated, and logs which transport it was. With no active network, or any other
     * transport, it returns false.
     */
    public static boolean isNetworkConn(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network nw = connectivityManager.getActiveNetwork();
        if (nw != null) {
            NetworkCapabilities actNw = connectivityManager.getNetworkCapabilities(nw);
            if (actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                return true;
            } else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                Log.e(TAG, "TRANSPORT_WIFI");
                return true;
            } else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                Log.e(TAG, "TRANSPORT_CELLULAR");
                return true;
            } else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                Log.e(TAG, "TRANSPORT_ETHERNET");
                return true;
            }
        }
        Log.e(TAG, "TYPE_NOT_CONNECTED");
        return false;
    }

    /**
     * start followed by join blocks the calling thread until the probe ends, which can take up to
     * the 1000 ms connect timeout plus the response time. An interrupted join returns false.
     */
    private static boolean isConnected() {
        CheckConnection cc = new CheckConnection();
        cc.start();
        try {
            cc.join();
            return cc.isSuccess;
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in enumeration order, as dotted text. It returns
     * null if there is none or if listing the interfaces fails.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
