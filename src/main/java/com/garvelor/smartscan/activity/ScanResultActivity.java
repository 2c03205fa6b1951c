/*
 * Displays one scanned code and offers the action that fits its content: opening it as a link,
 * joining the Wi-Fi network it describes, or searching for it, along with copy, share and a no-ads
 * offer. On creation it may fire a background search request, then asks the server for the
 * subscription status; onResponse stores the reply and reveals the no-ads button when the user is
 * not subscribed. Joining Wi-Fi parses the code's fields, hands them to WifiAdmin and registers a
 * connectivity receiver. That receiver unregisters itself once the target SSID is connected, and
 * onDestroy removes it if it is still registered.
 */
package com.garvelor.smartscan.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.network.http.HttpClient;
import com.network.http.HttpResponse;
import com.network.http.NetworkUtils;
import com.garvelor.smartscan.R;
import com.garvelor.smartscan.dialog.NoAdsDialog;
import com.garvelor.smartscan.model.Subscription;
import com.garvelor.smartscan.model.http.BaseRsp;
import com.garvelor.smartscan.utils.ContentUtils;
import com.garvelor.smartscan.utils.JsonUtils;
import com.garvelor.smartscan.utils.ScanUtils;
import com.garvelor.smartscan.utils.WifiAdmin;
import com.smart.adlibrary.view.SmartBannerAdView;

import org.json.JSONObject;

public class ScanResultActivity extends BaseActivity {

    /**
     * content is the raw scanned text from the launching intent; ssid is set by connectWifi and
     * read by the connectivity receiver.
     */
    String content, ssid;
    WifiAdmin wifiAdmin;

    private void openLink(String link) {
        try {
            if (!link.startsWith("http://") && !link.startsWith("https://")) {
                link = "http://" + link;
            }
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(Color.parseColor("#1a2133"));
            builder.setShowTitle(true);
            builder.build().launchUrl(context, Uri.parse(link));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a JSON body with act, imei and appId, encoded by ContentUtils.encodeParams, with the
     * inherited requestListener and the tag "querysubscription"; any exception while building or
     * sending is only logged.
     */
    private void checkSubscription() {
        try {
            Subscription sub = ScanUtils.getSubscription();
            JSONObject json = new JSONObject();
            json.put("act", "querysubscription");
            json.put("imei", ScanUtils.getImei());
            json.put("appId", sub.getAppId());
            HttpClient.getInstance().request("http://api.service.example/v2/pay.php", ContentUtils.encodeParams(json), requestListener, "querysubscription");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets onDestroy unregister only when needed, since unregistering a receiver that is not
     * registered throws.
     */
    boolean receiverRegistered;

    IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    // Stops listening once the scanned network has been joined
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On each connectivity change, checks that the device is connected and that the
            // current SSID contains the scanned one; contains rather than equals copes with the
            // quotes Android puts around SSIDs.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                WifiInfo info = wifiAdmin.getConnectionInfo();
                if (NetworkUtils.isNetworkConnected(context) && info != null && info.getSSID().contains(ssid)) {
                    ContentUtils.showToast(getString(R.string.connected_wifi_name, info.getSSID()));
                    // Unregistering inside onReceive stops the toasts once the network is joined;
                    // until then every change shows the connecting toast.
                    unregisterReceiver(connectivityReceiver);
                    receiverRegistered = false;
                } else {
                    ContentUtils.showToast(R.string.wifi_connecting);
                }
            }
        }
    };

    /**
     * Status 1 leaves the no-ads button as laid out, and any other status makes it visible; this
     * method only ever shows the button, never hides it.
     */
    private void updateAdsVisibility() {
        Subscription sub = ScanUtils.getSubscription();
        if (sub.getStatus() == 1) {
            return;
        }
        findViewById(R.id.no_ads).setVisibility(View.VISIBLE);
    }

    /**
     * The body is parsed as a BaseRsp: retcode 0 stores status 1, any other code stores 0, and
     * then the button is refreshed. A parse failure is logged and leaves the stored status
     * unchanged.
     */
    @Override
    public void onResponse(HttpResponse response) {
        super.onResponse(response);
        try {
            BaseRsp baseRsp = JsonUtils.fromJson(response.getBody(), BaseRsp.class);
            ScanUtils.setSubscriptionStatus(baseRsp.retcode == 0 ? 1 : 0);
            updateAdsVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads the T: (security type), P: (password) and S: (SSID) fields of a "WIFI:" code
    private void connectWifi() {
        // For "WIFI:T:WPA;S:home;P:pass1;;" the text after the prefix splits into "T:WPA",
        // "S:home" and "P:pass1", giving type WPA, ssid home and key pass1; groups with any other
        // prefix are ignored.
        try {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            if (!content.startsWith("WIFI:")) {
                return;
            }
            String type = null, key = null;
            // ssid is reset first so a failed parse cannot leave an earlier network's name for the
            // receiver to match.
            ssid = null;
            for (String group : content.substring(5).split(";")) {
                if (group.startsWith("T:")) {
                    type = group.substring(2);
                } else if (group.startsWith("P:")) {
                    key = group.substring(2);
                } else if (group.startsWith("S:")) {
                    ssid = group.substring(2);
                }
            }
            // Without an SSID nothing is connected or registered; type and key may still be null
            // and are passed to connect unchanged.
            if (TextUtils.isEmpty(ssid)) {
                return;
            }
            if (wifiAdmin == null) {
                wifiAdmin = new WifiAdmin(context);
            }
            wifiAdmin.prepare();
            wifiAdmin.connect(ssid, key, type);

            registerReceiver(connectivityReceiver, connectivityFilter);
            receiverRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    NoAdsDialog noAdsDialog;

    /**
     * Sends the raw content as plain text through an ACTION_SEND intent.
     */
    private void shareContent() {
        com.umeng.analytics.MobclickAgent.onEvent(context, "share_code");
        Intent it = new Intent(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_TEXT, content);
        it.setType("text/plain");
        startActivity(it);
    }


    private void copyContent() {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, content));
        ContentUtils.showToast(R.string.content_has_copy_to_cliboard);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.previous: {
                finish();
                break;
            }
            case R.id.open_link: {
                openLink(content);
                break;
            }
            case R.id.copy: {
                copyContent();
                break;
            }
            case R.id.search: {
                Subscription sub = ScanUtils.getSubscription();
                // When the search flag is 1 and the no-ads button is showing, the tap goes to the
                // no-ads branch by calling onClick with that view, so those users get the dialog
                // and no search.
                if (sub.getSearchEnabled() == 1 && findViewById(R.id.no_ads).getVisibility() == View.VISIBLE) {
                    v = findViewById(R.id.no_ads);
                    onClick(v);
                    break;
                }
                // Uri.encode escapes the content, so spaces or an ampersand in the scanned text
                // stay inside the q parameter.
                openLink(String.format("http://s.service.example/search/?q=%s", Uri.encode(content)));
                break;
            }
            case R.id.no_ads: {
                if (noAdsDialog == null) {
                    noAdsDialog = new NoAdsDialog(context, null);
                }
                noAdsDialog.show();
                break;
            }
            case R.id.share: {
                shareContent();
                break;
            }
            case R.id.connect: {
                connectWifi();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the intent carries no such extra, content is null.
        content = getIntent().getStringExtra("bundle_params");
        // This extra search request passes null for the other two arguments, and nothing here
        // reads its reply.
        if (ScanUtils.needsSearch(content)) {
            String url = String.format("http://s.service.example/search/?q=%s&type=1", Uri.encode(content));
            HttpClient.getInstance().request(url, null, null);
        }
        setContentView(R.layout.activity_scan_result);

        ((TextView) findViewById(R.id.content)).setText(content);

        findViewById(R.id.previous).setOnClickListener(this);
        findViewById(R.id.copy).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.open_link).setOnClickListener(this);
        findViewById(R.id.connect).setOnClickListener(this);
        // copy is always shown, while only one of open_link, connect or search is made visible
        // below.
        findViewById(R.id.copy).setVisibility(View.VISIBLE);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.no_ads).setOnClickListener(this);
        View targetView;
        // The checks run in order, so content that passes both the URL and the Wi-Fi test gets the
        // link button.
        if (ContentUtils.isUrl(content)) {
            targetView = findViewById(R.id.open_link);
        } else if (ContentUtils.isWifi(content)) {
            targetView = findViewById(R.id.connect);
        } else {
            targetView = findViewById(R.id.search);
        }
        targetView.setVisibility(View.VISIBLE);

        // The no-ads button is revealed only after this request's reply reaches onResponse; the
        // stored status is not applied to the button here.
        checkSubscription();
        ((SmartBannerAdView) findViewById(R.id.smt_ad)).loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because the receiver clears receiverRegistered when it unregisters itself, this never
        // unregisters it a second time.
        if (receiverRegistered) {
            unregisterReceiver(connectivityReceiver);
        }
    }
}
