package com.weldemex.kuozhi.clean.module.course.task.catalog;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.module.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Task catalog of a course.
 */
public class CourseTasksFragment extends BaseFragment {

    /**
     * Takes the last sticky event on registration and removes it, so it is handled only once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFinishTask(MessageEvent event) {
        // Without the removal, the fragment registers anew on each start and would get the same
        // event again.
        EventBus.getDefault().removeStickyEvent(event);
    }
}
