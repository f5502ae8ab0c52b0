// Stand-in for the outside library ImmersionBar (status bar and navigation bar styling), which no
// registry serves. Only the members the app calls; it styles nothing.
package com.gyf.barlibrary;

import android.app.Activity;

public class ImmersionBar {

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar();
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        return this;
    }

    /**
     * Applies no bar styling here, unlike the library's init(), which applies the settings chained
     * before it.
     */
    public void init() {
    }

    public void destroy() {
    }
}
