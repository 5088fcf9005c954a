/*
 * diskIO runs submitted tasks one at a time, in submission order, on a single thread.
 */
package com.selvator.zhaopianhuifu.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    private final Executor diskIO = Executors.newSingleThreadExecutor();

    public Executor diskIO() {
        return diskIO;
    }
}
