/*
 * Confirmation dialog fixed to the no_ads_message text, with OK and Cancel reported as in
 * MessageDialog.
 */
package com.garvelor.smartscan.dialog;

import android.content.Context;

import com.garvelor.smartscan.R;
import com.garvelor.smartscan.dialog.listener.ConfirmListener;

public class NoAdsDialog extends MessageDialog {

    public NoAdsDialog(Context context, ConfirmListener listener) {
        super(context, R.string.no_ads_message, listener);
    }
}
