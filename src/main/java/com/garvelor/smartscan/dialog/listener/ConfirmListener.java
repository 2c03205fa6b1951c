/*
 * Callback that receives the dialog and whether its positive button was clicked.
 */
package com.garvelor.smartscan.dialog.listener;

import android.app.Dialog;

public interface ConfirmListener {
    void onConfirm(Dialog dialog, boolean isPositiveBtnClicked);
}
