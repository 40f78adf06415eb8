/*
 * Probes a fixed server URL on its own thread and sets isSuccess to true only when the reply is
 * HTTP 200.
 */
package com.briveza.chainpop.assist;

import java.net.HttpURLConnection;
import java.net.URL;

public class CheckConnection extends Thread {
    final String hostUrl = "http://pda.sample-server.example/bfsynergy/PdaConnection.php";
    /**
     * Meant to be read after join. It stays false on any exception or any other status.
     */
    public boolean isSuccess = false;

    public void run() {
        HttpURLConnection con = null;
        try {
            URL url = new URL(hostUrl);
            con = (HttpURLConnection)url.openConnection();
            // A 1000 ms connect timeout keeps the probe short.
            con.setConnectTimeout(1000);
            con.setRequestProperty("Content-type", "application/json;charset=UTF-8");
            con.connect();
            if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                isSuccess = true;
            }
        } catch(Exception e) {
        } finally {
            if (con != null) con.disconnect();
        }
    }
}
