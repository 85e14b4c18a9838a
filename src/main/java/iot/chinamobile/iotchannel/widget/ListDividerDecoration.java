package iot.chinamobile.iotchannel.widget;

import android.content.Context;

/**
 * Divider between list items, the same as {@link LineItemDecoration}: thickness in px, colour and
 * orientation (1 vertical, 0 horizontal).
 */
public class ListDividerDecoration extends LineItemDecoration {

    public ListDividerDecoration(Context context, int dividerSize, int color, int orientation) {
        super(context, dividerSize, color, orientation);
    }

    /**
     * The float thickness goes to the parent's float constructor and is rounded to whole px there.
     */
    public ListDividerDecoration(Context context, float dividerSize, int color, int orientation) {
        super(context, dividerSize, color, orientation);
    }
}
