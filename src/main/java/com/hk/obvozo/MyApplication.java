/*
 * Holds the running Application in a static field so that code without a Context can reach system
 * services; getInstance returns null until onCreate has run.
 */
package com.hk.obvozo;

import android.app.Application;

/**
 * 应用入口, kept so that code without a context can reach the application.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
