/*
 * Read-only snapshot of subscription state: the app id, plus status and searchEnabled as ints.
 * ScanUtils fills these from preferences, with defaults of 0 and 1 when unset.
 */
package com.garvelor.smartscan.model;

public class Subscription {

    private final String appId;
    private final int status;
    private final int searchEnabled;

    public Subscription(String appId, int status, int searchEnabled) {
        this.appId = appId;
        this.status = status;
        this.searchEnabled = searchEnabled;
    }

    public String getAppId() {
        return appId;
    }

    public int getStatus() {
        return status;
    }

    public int getSearchEnabled() {
        return searchEnabled;
    }
}
