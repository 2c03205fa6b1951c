/*
 * Shows the stored scan records in a list, lets the user clear them after a confirmation, and
 * exports the whole history to a file that can then be shared. The list is rebuilt from ScanUtils
 * on every resume and holds at most the first hundred records, while the export reads every record
 * on a background executor. The export task never touches views; it posts numbered messages to a
 * Handler built on the main thread, which shows or hides a loading dialog and then offers the
 * share dialog. Storage permissions are requested on each start, and a running export is cancelled
 * when the activity is destroyed.
 */
package com.garvelor.smartscan.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.garvelor.smartscan.AdConfig;
import com.garvelor.smartscan.R;
import com.garvelor.smartscan.adapter.BaseRecyclerAdapter;
import com.garvelor.smartscan.adapter.ScanHistoryAdapter;
import com.garvelor.smartscan.dialog.LoadingDialog;
import com.garvelor.smartscan.dialog.MessageDialog;
import com.garvelor.smartscan.dialog.listener.ConfirmListener;
import com.garvelor.smartscan.model.ScanRecord;
import com.garvelor.smartscan.utils.ContentUtils;
import com.garvelor.smartscan.utils.ScanUtils;
import com.smart.adlibrary.view.SmartBannerAdView;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ScanHistoryActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Created on the first message 0 and reused for every later export.
     */
    LoadingDialog loadingDialog;
    /**
     * Holds the latest export job, so a new export can be refused while this one is still running.
     */
    Future shareTask;
    ScanHistoryAdapter adapter;
    /**
     * Each dialog is built on first use and kept for the activity's lifetime.
     */
    MessageDialog clearDialog, shareDialog;

    RecyclerView historyList;

    /**
     * The annotation makes EasyPermissions call this method again once request code 100 is fully
     * granted; the check below then passes, so that second call does nothing.
     */
    @AfterPermissionGranted(100)
    private void requestStoragePermissions() {
        String[] perms = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        // Prompts only when at least one of the two permissions is missing, so the repeated
        // onStart calls show nothing once both are granted.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_tip1), 100, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * A denial leaves the screen usable, and the prompt comes back on the next onStart.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        requestStoragePermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system result so EasyPermissions can dispatch the granted or denied
        // callbacks and rerun the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up records added or cleared while another screen was in front; the
        // adapter already exists because onCreate always runs before onResume.
        reloadHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareTask != null) {
            shareTask.cancel(true);
        }
    }

    /**
     * Replaces the adapter's contents instead of appending, so repeated calls never duplicate
     * rows; a null query result leaves the list empty. The list asks for offset 0 and count 100,
     * while the export passes -1, -1.
     */
    private void reloadHistory() {
        adapter.clear();
        final List<ScanRecord> records = ScanUtils.queryRecords(0, 100);
        if (records != null) {
            adapter.addAll(records);
        }
        adapter.notifyDataSetChanged();
    }

    // 0: show the loading dialog, 1: hide it, 2: offer to share the exported file
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(context);
                    }
                    loadingDialog.show();
                    break;
                }
                case 1: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                }
                case 2: {
                    // The path is the object attached by Message.obtain in the export task.
                    final String filePath = (String) msg.obj;
                    // An empty path returns before any dialog is built or shown.
                    if (TextUtils.isEmpty(filePath)) {
                        return false;
                    }
                    if (shareDialog == null) {
                        shareDialog = new MessageDialog(context, R.string.xls_write_success_share_ok, null);
                    }
                    // The listener is set again for every message because each one captures its
                    // own filePath; a dialog reused from an earlier export would otherwise share
                    // the old file.
                    shareDialog.setConfirmListener(new ConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog, boolean isPositiveBtnClicked) {
                            if (isPositiveBtnClicked) {
                                Intent it = new Intent(Intent.ACTION_SEND);
                                it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                                it.setType("application/octet-stream");
                                startActivity(it);
                            }
                        }
                    });
                    shareDialog.show();
                    break;
                }
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.previous: {
                finish();
                break;
            }
            case R.id.save:
                // While an export is still running, further taps on save do nothing; a finished or
                // cancelled job lets a new export start.
                if (shareTask != null) {
                    if (!shareTask.isDone()) {
                        return;
                    }
                }
                com.umeng.analytics.MobclickAgent.onEvent(context, "share_history");
                // The messages reach the handler in the order 0, 1, 2, so the loading dialog
                // always closes before the share prompt appears; if the export returns no path,
                // the loading dialog only shows briefly.
                shareTask = AdConfig.executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                        String filePath = ContentUtils.exportRecords(ScanUtils.queryRecords(-1, -1));
                        handler.sendEmptyMessage(1);
                        if (!TextUtils.isEmpty(filePath)) {
                            Message.obtain(handler, 2, filePath).sendToTarget();
                        }
                    }
                });
                break;
            case R.id.empty: {
                // This listener is fixed when the dialog is first built, which works because it
                // captures no value that changes between clicks.
                if (clearDialog == null) {
                    clearDialog = new MessageDialog(context, R.string.confirm_empty, new ConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog, boolean isPositiveBtnClicked) {
                            if (isPositiveBtnClicked) {
                                ScanUtils.clearRecords(null);
                                // Reloads at once so the list empties without waiting for the next
                                // resume.
                                reloadHistory();
                            }
                        }
                    });
                }
                clearDialog.show();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_history);

        findViewById(R.id.empty).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.previous).setOnClickListener(this);

        historyList = findViewById(R.id.recyclerView);

        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });


        adapter = new ScanHistoryAdapter(context);
        // Any touch on a row sets the inherited adPending flag; this activity never reads it
        // itself.
        adapter.setOnItemTouchListener(new BaseRecyclerAdapter.OnItemTouchListener() {
            @Override
            public void onItemTouch(RecyclerView.Adapter<?> recyclerAdapter, int position, float dx, float dy) {
                adPending = true;
            }
        });
        historyList.setAdapter(adapter);

        // The divider orientation matches the vertical layout manager set on the next line.
        historyList.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        historyList.setLayoutManager(new LinearLayoutManager(context));

        ((SmartBannerAdView) findViewById(R.id.smt_ad)).loadAd();
    }
}
