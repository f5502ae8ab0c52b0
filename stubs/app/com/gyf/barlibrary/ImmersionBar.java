// Stand-in for the outside library ImmersionBar (status bar and navigation bar styling), which no
// registry serves. Only the members the app calls; it styles nothing and only stores the flag.
package com.gyf.barlibrary;

import android.app.Activity;

public class ImmersionBar {

    private Activity mActivity;
    private boolean mKeyboardEnable;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        mKeyboardEnable = enable;
        return this;
    }

    public void init() {
    }

    public void destroy() {
        mActivity = null;
    }
}
