package com.weldemex.kuozhi.v3.ui.base;

import android.support.v7.app.AppCompatActivity;

import com.weldemex.kuozhi.clean.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the v3 screens; subscribed to the default EventBus while started.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // Registering needs at least one @Subscribe method. The base hook provides one, so
        // subclasses need not declare their own.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Hook for subclasses; does nothing here. Not sticky despite the name: a subclass that wants
     * the last sticky event overrides it with sticky = true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveStickyNessage(MessageEvent event) {
    }
}
