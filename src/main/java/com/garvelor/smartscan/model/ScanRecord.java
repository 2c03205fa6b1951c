/*
 * Immutable scanned text paired with its scan time in epoch milliseconds.
 */
package com.garvelor.smartscan.model;

public class ScanRecord {

    public final String content;
    public final long time;

    public ScanRecord(String content, long time) {
        this.content = content;
        this.time = time;
    }
}
