package com.weldemex.kuozhi.clean.module.courseset;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.module.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Course set screen shown before the user has joined it.
 */
public class CourseUnLearnActivity extends BaseActivity {

    /**
     * Takes the last sticky event on registration and removes it, so it is handled only once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginSuccess(MessageEvent event) {
        // Removes the event only while it is still the stored sticky one; a newer posted event
        // stays for other subscribers.
        EventBus.getDefault().removeStickyEvent(event);
    }
}
