/*
 * Converts a dp gap to pixels once, in the constructor, and applies it as the top offset of every
 * item whose adapter position is above zero.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given dp above every item but the first.
 */
public class TopMarginDecoration extends RecyclerView.ItemDecoration {

    private final int topMargin;

    public TopMarginDecoration(float topMarginDp) {
        // Uses the system display density with rounding; for example, 4dp at density 2.75 gives
        // 11.5, which truncates to 11.
        topMargin = (int) (topMarginDp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = topMargin;
        }
    }
}
