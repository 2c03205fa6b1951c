/*
 * Robolectric tests that drive the history and scan-result screens through their views. They check
 * list contents, dialogs, started intents, the clipboard, toasts, stored records and HTTP calls.
 * Before each test, a local HTTP server is started on a free port and set as the HTTP proxy, so
 * the app's requests reach it whatever their host. Paths registered with serve get a chosen body,
 * and all others answer retcode 1. idle keeps steps in order by letting background threads post
 * their results and then running the main looper.
 */
package com.garvelor.smartscan.activity;

import android.app.Activity;
import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.net.*;
import android.net.wifi.*;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garvelor.smartscan.R;
import com.garvelor.smartscan.dialog.NoAdsDialog;
import com.garvelor.smartscan.utils.ScanUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.concurrent.locks.LockSupport;

import api.service.example.PayServer;

import static android.content.DialogInterface.*;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    Activity activity;
    HttpServer payServer;

    @Before
    public void startPayServer() throws Exception {
        // Port 0 lets the OS choose any free port, and the actual port is read back for the proxy
        // setting.
        payServer = PayServer.start(0);
        // Sending every plain-HTTP request to this server lets the tests answer requests for any
        // host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + payServer.getAddress().getPort());
    }

    @After
    public void stopPayServer() {
        payServer.stop(0);
    }

    /**
     * Collects each served request's URI followed by its body. StringBuffer is used because the
     * handlers run on the server's own thread, not the test thread.
     */
    StringBuffer requests = new StringBuffer();

    /**
     * Registers a handler for a path prefix. For example, a POST to /v2/pay.php with body
     * act=querysubscription&appId=... is recorded as the URI immediately followed by the body. A
     * length of 0 sends the response chunked, so any body size fits.
     */
    void serve(String path, String body) {
        payServer.createContext(path, exchange -> {
            requests.append(exchange.getRequestURI()).append(new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
    }

    /**
     * Empties the table and then inserts the contents with times 0, 1, 2 and so on, so later
     * arguments count as newer. clearRecords must run first because it also creates the table that
     * the raw inserts need.
     */
    ScanHistoryActivity history(String... contents) {
        ScanUtils.clearRecords(null);
        try (SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("smartscan.db", Context.MODE_PRIVATE, null)) {
            for (int time = 0; time < contents.length; time++) {
                db.execSQL("INSERT INTO records VALUES (?, ?)", new Object[]{contents[time], time});
            }
        }
        activity = Robolectric.setupActivity(ScanHistoryActivity.class);
        idle();
        return (ScanHistoryActivity) activity;
    }

    /**
     * Taps save, then blocks on the activity's shareTask before running queued main-thread work,
     * so the export has finished.
     */
    ScanHistoryActivity export(String... contents) throws Exception {
        ScanHistoryActivity history = history(contents);
        click(R.id.save);
        history.shareTask.get();
        idle();
        return history;
    }

    /**
     * Starts the result screen with the content passed under the bundle_params extra.
     */
    void result(String content) {
        activity = Robolectric.buildActivity(ScanResultActivity.class, new Intent().putExtra("bundle_params", content)).setup().get();
    }

    boolean shows(int id) {
        return activity.findViewById(id).isShown();
    }

    /**
     * Sleeps 50 ms so background threads can post their results, then runs the queued main-looper
     * tasks. Returns the next activity the screen started, or null if none.
     */
    Intent idle() {
        LockSupport.parkNanos(50_000_000);
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    Intent click(int id) {
        activity.findViewById(id).performClick();
        return idle();
    }

    /**
     * Clicks a button on the most recently shown alert dialog.
     */
    Intent answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        return idle();
    }

    @Test
    public void historyListsNewestFirstAndClearsOnlyOnOk() {
        // "old" is inserted at time 0 and "new" at time 1, so newest-first order puts "new" in row
        // 0.
        RecyclerView list = history("old", "new").findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals("new", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText());
        click(R.id.empty);
        answer(BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getItemCount());
        answer(BUTTON_POSITIVE);
        // The sum is zero only when both the adapter and the stored table are empty.
        assertEquals(0, list.getAdapter().getItemCount() + ScanUtils.queryRecords(-1, -1).size());
    }

    @Test
    public void historyExportsAndShares() throws Exception {
        // An empty history exports nothing, so the share dialog is never created.
        assertNull(export().shareDialog);
        export("code");
        Intent share = answer(BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String path = ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        assertTrue(path.endsWith(".xls") && new File(path).length() > 0);
    }

    @Test
    public void historyAsksForStorageUntilGrantedAndCloses() {
        ShadowActivity.PermissionsRequest request = shadowOf(history()).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        click(R.id.previous);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultOpensLinkCopiesSharesAndCloses() {
        result("example.com");
        assertTrue(shows(R.id.copy) && shows(R.id.open_link));
        assertEquals("http://example.com", click(R.id.open_link).getDataString());
        click(R.id.copy);
        assertEquals("example.com", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        Intent send = click(R.id.share);
        assertEquals("text/plain example.com", send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.previous);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultSearchesByNoAdsDialogUnlessPaid() {
        serve("/search/", "");
        result("some text");
        // Polls up to 100 idles, about 5 seconds, until the search request has arrived and the
        // no-ads view is showing.
        for (int i = 0; i < 100 && (requests.length() == 0 || !shows(R.id.no_ads)); i++) {
            idle();
        }
        assertTrue(requests.toString().endsWith("q=some%20text&type=1") && shows(R.id.search));
        click(R.id.search);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoAdsDialog);
        // The pay path now answers retcode 0; until this point the default handler answered
        // retcode 1.
        serve("/v2/pay.php", "{\"retcode\":0}");
        result("some text");
        // Waits until the status stored in preferences has changed from 0.
        for (int i = 0; i < 100 && ScanUtils.getSubscription().getStatus() == 0; i++) {
            idle();
        }
        assertTrue(requests.toString().endsWith("pay.phpact=querysubscription&appId=com.garvelor.smartscan"));
        assertFalse(shows(R.id.no_ads));
        assertEquals("http://s.service.example/search/?q=some%20text", click(R.id.search).getDataString());
    }

    @Test
    public void resultJoinsWifi() {
        // Wi-Fi setup text with type WPA, SSID Home and password secret.
        result("WIFI:T:WPA;S:Home;P:secret;;");
        WifiManager wifi = activity.getSystemService(WifiManager.class);
        assertTrue(shows(R.id.connect));
        click(R.id.connect);
        // A connection to Home is simulated through the shadow; the connectivity broadcast then
        // makes the screen read it and show the quoted name in a toast.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(activity.getString(R.string.connected_wifi_name, "\"Home\""), ShadowToast.getTextOfLatestToast());
        click(R.id.connect);
        // The network is stored with its SSID wrapped in quotes, as WifiAdmin builds it.
        assertEquals("\"Home\"", wifi.getConfiguredNetworks().get(1).SSID);
    }
}
