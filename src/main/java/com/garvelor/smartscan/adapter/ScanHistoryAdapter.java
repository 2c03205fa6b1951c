/*
 * Shows scan records in the platform's two-line list item. The first line holds the scanned
 * content and the second holds the scan time, formatted in the default locale's date-time style.
 */
package com.garvelor.smartscan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvelor.smartscan.model.ScanRecord;

import java.text.DateFormat;

public class ScanHistoryAdapter extends BaseRecyclerAdapter<ScanRecord> {

    private final Context context;

    public ScanHistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous subclass is needed because ViewHolder is abstract. The row is inflated with
        // attachToRoot false because RecyclerView attaches rows itself.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)) {
        };
    }

    /**
     * The long time is boxed and passed to DateFormat.format, which reads a Number as epoch
     * milliseconds.
     */
    @Override
    protected void onBindItem(View itemView, ScanRecord record) {
        ((TextView) itemView.findViewById(android.R.id.text1)).setText(record.content);
        ((TextView) itemView.findViewById(android.R.id.text2)).setText(DateFormat.getDateTimeInstance().format(record.time));
    }
}
