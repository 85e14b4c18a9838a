/*
 * ScrollView that takes a touch gesture away from its children once the finger has moved
 * vertically more than the system touch slop since it went down. It also reports each scroll
 * position change to an optional listener.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    /**
     * Minimum drag in pixels, taken from the device configuration, before a move counts as a
     * scroll.
     */
    private final int touchSlop;
    private int lastTouchY;

    public MyScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The raw screen Y is recorded only on down, so the distance is measured from
                    // the start of the gesture. Example: with a slop of 8, a down at 300 and a
                    // move to 309 give 9, and the move is intercepted.
                    lastTouchY = (int) ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaY = (int) ev.getRawY() - lastTouchY;
                    // 竖直移动超过触摸阈值时拦截事件
                    if (Math.abs(deltaY) > touchSlop) {
                        return true;
                    }
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }catch (IllegalArgumentException e){
            return false;
        }
    }

    public OnScrollListener scrollListener;

    public interface OnScrollListener {
        void onScrollChanged2(int l, int t, int oldl, int oldt);
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener is called after the superclass has handled the change; it stays null until
        // setOnScrollListener is called.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged2(l, t, oldl, oldt);
        }
    }

}
