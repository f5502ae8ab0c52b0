package com.weldemex.kuozhi.clean.module.base;

import android.support.v7.app.AppCompatActivity;

import com.weldemex.kuozhi.clean.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of the clean-module screens; subscribed to the default EventBus while started.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop. EventBus throws if an already registered
        // subscriber registers again, so the two must stay matched.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    @Subscribe
    public void onReceiveMessage(MessageEvent event) {
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    @Subscribe
    public void onCredentialExpired(MessageEvent event) {
    }
}
