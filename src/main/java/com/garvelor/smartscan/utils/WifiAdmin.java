/*
 * Wraps the system WifiManager to turn Wi-Fi on, add and join a network built from an SSID, key
 * and security type, and read the current connection. The manager is taken from the application
 * context, so no activity is kept alive.
 */
package com.garvelor.smartscan.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiAdmin {

    private final WifiManager wifiManager;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void prepare() {
        wifiManager.setWifiEnabled(true);
    }

    // type WPA, WEP or open
    public void connect(String ssid, String key, String type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and text keys wrapped in double quotes, so Home is
        // stored as "Home".
        config.SSID = "\"" + ssid + "\"";
        // Every type other than WPA, WEP included, gets key management NONE; a WEP key then goes
        // into slot 0.
        config.allowedKeyManagement.set("WPA".equals(type) ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE);
        if ("WPA".equals(type)) {
            config.preSharedKey = "\"" + key + "\"";
        } else if ("WEP".equals(type)) {
            config.wepKeys[0] = "\"" + key + "\"";
        }
        // addNetwork returns the new network id, or -1 on failure. enableNetwork with true tries
        // to connect to that network and disables the other configured ones.
        wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }
}
