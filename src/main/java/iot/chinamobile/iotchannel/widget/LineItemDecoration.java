/*
 * Adds spacing after each item except the last and paints a filled rectangle of the same thickness
 * into it. `getItemOffsets` reserves the space on the right or at the bottom depending on
 * orientation. `onDraw` walks the visible children and fills that space, skipping the last adapter
 * position and children with no position, so the two methods stay in step. Any orientation other
 * than HORIZONTAL is treated as vertical.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line of the given thickness (px) and colour between list items: below each item for a
 * vertical list (orientation 1), to the right of each item for a horizontal one (orientation 0).
 * No line follows the last item.
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int dividerSize;
    private final int orientation;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineItemDecoration(Context context, int dividerSize, int color, int orientation) {
        this.dividerSize = dividerSize;
        this.orientation = orientation;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Rounds a fractional thickness to whole pixels. For example, 1.5f becomes 2, and 0.4f becomes
     * 0, which leaves no visible line.
     */
    public LineItemDecoration(Context context, float dividerSize, int color, int orientation) {
        this(context, Math.round(dividerSize), color, orientation);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // Positions from `getItemCount() - 1` upward get no offset, so the last item has no
        // trailing gap. A view being removed reports NO_POSITION and gets no offset either.
        if (adapter == null || position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1) {
            return;
        }
        if (orientation == HORIZONTAL) {
            outRect.right = dividerSize;
        } else {
            outRect.bottom = dividerSize;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        int last = adapter.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= last) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == HORIZONTAL) {
                // The line starts after the child's right margin, where the reserved space begins,
                // and spans the parent's height inside its padding.
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + dividerSize, parent.getHeight() - parent.getPaddingBottom(), paint);
            } else {
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + dividerSize, paint);
            }
        }
    }
}
