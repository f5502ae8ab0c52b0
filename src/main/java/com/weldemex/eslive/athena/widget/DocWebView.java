package com.weldemex.eslive.athena.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view that shows a cloud document inside ResourcePlayer.
 */
public class DocWebView extends WebView {

    public DocWebView(Context context) {
        super(context);
    }

    /**
     * This constructor lets a layout inflate the view from XML.
     */
    public DocWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
