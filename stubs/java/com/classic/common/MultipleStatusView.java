// Stand-in for com.classic.common:multiple-status-view (not served): a plain FrameLayout that
// holds the page content; callers only use it as a type and set a (retry) click listener on it.
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * This stub has none of the library's showLoading, showEmpty, showError or showContent.
 */
public class MultipleStatusView extends FrameLayout {

    public MultipleStatusView(Context context) {
        super(context);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
