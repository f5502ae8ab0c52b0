package com.weldemex.kuozhi;

import android.app.Application;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Application class named in the manifest; installs the subscriber index into the default EventBus.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Must run before the first EventBus.getDefault() call, or that call builds a default
            // bus without the index.
            EventBus.builder().addIndex(new ESEventBusIndex()).installDefaultEventBus();
        } catch (EventBusException e) {
            // Already installed by an earlier start in this process (e.g. the next Robolectric
            // test); the default instance is static, so it keeps the index.
        }
    }
}
