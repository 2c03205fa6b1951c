/*
 * Static helpers over scanned content and app output. They classify text as a web address or a
 * Wi-Fi setup string, show short toasts through the application context, turn a JSON object into a
 * URL-encoded query, and write scan records to a spreadsheet on external storage.
 */
package com.garvelor.smartscan.utils;

import android.net.Uri;
import android.os.Environment;
import android.util.Patterns;
import android.widget.Toast;

import com.garvelor.smartscan.SmartScanApplication;
import com.garvelor.smartscan.model.ScanRecord;

import org.json.JSONObject;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jxl.Workbook;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ContentUtils {

    public static boolean isUrl(String content) {
        // matches() requires the whole text to fit the pattern, so a URL surrounded by other words
        // does not count as a URL here.
        return Patterns.WEB_URL.matcher(content).matches();
    }

    public static boolean isWifi(String content) {
        // The prefix test is case-sensitive, so text starting with lower-case "wifi:" is not
        // treated as Wi-Fi.
        return content.startsWith("WIFI:");
    }

    public static void showToast(int resId) {
        showToast(SmartScanApplication.getContext().getString(resId));
    }

    public static void showToast(String text) {
        Toast.makeText(SmartScanApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every value is read as a string through optString, so numbers and nested objects become
     * their text. Uri.Builder percent-encodes each key and value; for example, {"q":"some
     * text","type":1} gives q=some%20text&type=1.
     */
    public static String encodeParams(JSONObject json) {
        Uri.Builder params = new Uri.Builder();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.appendQueryParameter(key, json.optString(key));
        }
        return params.build().getEncodedQuery();
    }

    /**
     * Returns null for an empty list or for any failure while writing, and otherwise returns the
     * file path. Each record becomes one row: column 0 holds the content as text and column 1 the
     * time as a spreadsheet date. The file name is fixed, so each export replaces the previous
     * one.
     */
    public static String exportRecords(List<ScanRecord> records) {
        if (records.isEmpty()) {
            return null;
        }
        File file = new File(Environment.getExternalStorageDirectory(), "smartscan_history.xls");
        try {
            WritableWorkbook workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet("history", 0);
            for (int row = 0; row < records.size(); row++) {
                sheet.addCell(new Label(0, row, records.get(row).content));
                sheet.addCell(new DateTime(1, row, new Date(records.get(row).time)));
            }
            // The cells reach the file on write, which must come before close.
            workbook.write();
            workbook.close();
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
