package com.weldemex.kuozhi.clean.module.course;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.module.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Course project screen.
 */
public class CourseProjectActivity extends BaseActivity {

    /**
     * Takes the last sticky event on registration and removes it, so it is handled only once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveStickyNessage(MessageEvent event) {
        // Sticky events are kept per class, so removing this one also hides it from every other
        // sticky MessageEvent subscriber.
        EventBus.getDefault().removeStickyEvent(event);
    }
}
