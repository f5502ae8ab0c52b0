package com.weldemex.kuozhi.clean.module.base;

import android.support.v4.app.Fragment;

import com.weldemex.kuozhi.clean.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of the clean-module fragments; subscribed to the default EventBus while started.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        // Matched by the unregister in onStop. A second register without it throws, so subclasses
        // must not register again themselves.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    @Subscribe
    public void onReceiveMessage(MessageEvent event) {
    }
}
