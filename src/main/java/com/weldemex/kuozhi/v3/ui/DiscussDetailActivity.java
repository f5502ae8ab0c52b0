package com.weldemex.kuozhi.v3.ui;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.v3.ui.base.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Discussion thread detail screen.
 */
public class DiscussDetailActivity extends BaseActivity {

    /**
     * Hook; does nothing yet.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveStickyNessage(MessageEvent event) {
    }
}
