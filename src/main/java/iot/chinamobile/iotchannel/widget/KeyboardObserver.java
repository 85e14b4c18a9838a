/*
 * Reports the soft keyboard opening and closing for one activity by listening to global layouts of
 * its decor view. `from` builds an observer that registers itself at once, and `addListener`
 * chains listeners. On each layout pass the visible frame is compared with the root height, and
 * listeners are called only when the shown or hidden state flips.
 */
package iot.chinamobile.iotchannel.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the soft keyboard of an activity opens or closes, judged from how much of
 * the window the visible frame has lost.
 */
public class KeyboardObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface Listener {
        void onKeyboardShow();

        void onKeyboardHide();
    }

    private final View rootView;
    private final List<Listener> listeners = new ArrayList<>();
    private boolean keyboardShown;

    private KeyboardObserver(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static KeyboardObserver from(Activity activity) {
        return new KeyboardObserver(activity);
    }

    public KeyboardObserver addListener(Listener listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getRootView().getHeight();
        // The keyboard counts as shown when more than a quarter of the root height lies below the
        // visible frame. For example, height 2000 with visible bottom 1400 hides 600, which is
        // more than 500, so it counts as shown. A zero height counts as hidden.
        boolean shown = height > 0 && height - visible.bottom > height / 4;
        if (shown == keyboardShown) {
            return;
        }
        keyboardShown = shown;
        // Iterates over a copy, so a listener may add listeners during its callback without a
        // ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(listeners)) {
            if (shown) {
                listener.onKeyboardShow();
            } else {
                listener.onKeyboardHide();
            }
        }
    }
}
