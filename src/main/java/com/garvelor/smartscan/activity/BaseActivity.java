/*
 * Base for screens. It supplies a no-op click handler and a no-op response hook for subclasses to
 * override, plus an HTTP listener that moves each response onto the UI thread before calling
 * onResponse.
 */
package com.garvelor.smartscan.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.network.http.HttpClient;
import com.network.http.HttpResponse;

public class BaseActivity extends Activity implements View.OnClickListener {

    protected Context context = this;
    protected boolean adPending;
    protected final HttpClient.Listener requestListener = response -> runOnUiThread(() -> onResponse(response));

    @Override
    public void onClick(View v) {
    }

    public void onResponse(HttpResponse response) {
    }
}
