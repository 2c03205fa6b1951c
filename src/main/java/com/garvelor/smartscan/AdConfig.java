/*
 * Shares one single-thread executor across the app, so tasks submitted to it run one after
 * another.
 */
package com.garvelor.smartscan;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdConfig {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
