/*
 * Alert dialog that shows a string resource with OK and Cancel buttons. Both buttons report to one
 * ConfirmListener, passing true only for OK, and the listener can be replaced or cleared after
 * construction.
 */
package com.garvelor.smartscan.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.garvelor.smartscan.dialog.listener.ConfirmListener;

public class MessageDialog extends AlertDialog {

    private ConfirmListener confirmListener;

    public MessageDialog(Context context, int messageId, ConfirmListener listener) {
        super(context);
        confirmListener = listener;
        setMessage(context.getString(messageId));
        // The lambda reads the field at click time, so a listener set later through
        // setConfirmListener takes effect. With null, a click just closes the dialog.
        OnClickListener onClick = (dialog, which) -> {
            if (confirmListener != null) {
                confirmListener.onConfirm(this, which == BUTTON_POSITIVE);
            }
        };
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), onClick);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), onClick);
    }

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }
}
