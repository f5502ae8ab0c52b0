/*
 * Shows a web document beneath a loading overlay. The layout builds its children in code: a
 * DocWebView that fills it, then a centered progress bar with a caption beneath. The web view
 * starts hidden, so the layout opens in the loading state until showResource swaps the two. load
 * and call drive the page, and destroy tears the web view down; no other method may be used after
 * that.
 */
package com.weldemex.eslive.athena.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldemex.eslive.R;

public class ResourcePlayer extends RelativeLayout {

    private DocWebView mDocWebView;
    private ProgressBar mProgressBar;
    private TextView mTextView;
    private Context mContext;

    public ResourcePlayer(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ResourcePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ResourcePlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    private void initView() {
        //设置加载tips
        mDocWebView = new DocWebView(mContext);
        RelativeLayout.LayoutParams lpDoc = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mDocWebView.setFocusable(false);
        mDocWebView.setClickable(false);
        mDocWebView.setVerticalScrollBarEnabled(false);
        mDocWebView.setHorizontalScrollBarEnabled(false);
        mDocWebView.setLayoutParams(lpDoc);
        mDocWebView.setVisibility(View.GONE);
        addView(mDocWebView);

        // Inflated with a null root, so the layout params from the XML are dropped and explicit
        // ones are set below.
        mProgressBar = (ProgressBar) LayoutInflater.from(mContext).inflate(R.layout.resource_player_loading, null);
        mProgressBar.setAlpha(0.4f);
        RelativeLayout.LayoutParams lpLoading = new RelativeLayout.LayoutParams(
                mContext.getResources().getDimensionPixelSize(R.dimen.main_view_loading_width),
                mContext.getResources().getDimensionPixelSize(R.dimen.main_view_loading_height));
        lpLoading.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The caption is placed below the progress bar through this id, so the two must agree.
        mProgressBar.setId(R.id.doc_player_loading);
        mProgressBar.setLayoutParams(lpLoading);
        mProgressBar.setBackground(null);
        addView(mProgressBar);

        mTextView = new TextView(mContext);
        mTextView.setText(mContext.getText(R.string.live_document_loading));
        mTextView.setAlpha(0.4f);
        // Size is set in pixels because getDimensionPixelSize has already converted it, which
        // avoids scaling it twice.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimensionPixelSize(
                        R.dimen.font_l));
        mTextView.setTextColor(mContext.getResources().getColor(android.R.color.white));
        RelativeLayout.LayoutParams lpLoadingText = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpLoadingText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpLoadingText.addRule(RelativeLayout.BELOW, R.id.doc_player_loading);
        mTextView.setLayoutParams(lpLoadingText);
        addView(mTextView);

        initWebView();
    }

    /**
     * showLoading and showResource toggle the same three children, so only one of the overlay or
     * the page is visible at a time.
     */
    public void showLoading() {
        mTextView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mDocWebView.setVisibility(View.GONE);
    }

    public void showResource() {
        mTextView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mDocWebView.setVisibility(View.VISIBLE);
    }

    private void initWebView() {
        WebSettings settings = mDocWebView.getSettings();
        // JavaScript must be enabled for the scripts passed to call to run in the page.
        settings.setJavaScriptEnabled(true);

        mDocWebView.setWebChromeClient(new WebChromeClient() {
        });

        mDocWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }
        });
    }

    public void call(String func) {
        // From API 19 the script runs through evaluateJavascript and its result is discarded.
        // Earlier versions get the same string through loadUrl, so there it must be in a form
        // loadUrl accepts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mDocWebView.evaluateJavascript(func, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            mDocWebView.loadUrl(func);
        }
    }

    public void load(String url) {
        mDocWebView.loadUrl(url);
    }

    /**
     * A second call does nothing because the field is nulled. The other public methods use the
     * field without a check, so they must not run after this.
     */
    public void destroy() {
        if (mDocWebView != null) {
            removeView(mDocWebView);
            mDocWebView.removeAllViews();
            mDocWebView.destroy();
            mDocWebView = null;
        }
    }
}
