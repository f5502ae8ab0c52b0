package com.weldemex.kuozhi.v3.ui;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.v3.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Login screen.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Unlike the base hook it overrides, this one is sticky: it takes the last sticky event on
     * registration and removes it, so it is handled only once.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveStickyNessage(MessageEvent event) {
        // This removes the stored sticky instance itself, so screens that register later will not
        // receive it.
        EventBus.getDefault().removeStickyEvent(event);
    }
}
