/*
 * Draws a divider after each RecyclerView child and reserves matching space for it, so the lines
 * never cover item content. The constructors choose the drawable (the theme's listDivider, a given
 * drawable, or a solid colour) and the orientation. getItemOffsets adds a gap below or to the
 * right of each child, and onDraw paints the drawable into that same gap. Both read the thickness
 * from getDividerHeight/getDividerWidth, so the reserved space and the painted strip use the same
 * value.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 分隔线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One instance serves every child: its bounds are reset before each draw call.
     */
    private final Drawable divider;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Holds only HORIZONTAL or VERTICAL, because every assignment goes through setOrientation.
     */
    private int orientation;
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    /**
     * Zero or less means the drawable's intrinsic size is used. The two constructors that take no
     * size leave both fields at 0.
     */
    private int dividerHeight, dividerWidth;

    public DividerItemDecoration(Context context, int orientation) {
        // Reads android.R.attr.listDivider from the context's theme. Index 0 of the result matches
        // the single entry in ATTRS.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        // The TypedArray must be recycled after use, and the drawable already taken from it stays
        // usable.
        styledAttributes.recycle();
        setOrientation(orientation);
    }

    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        this.divider = divider;
        setOrientation(orientation);
    }

    /**
     * A solid line of the given colour, dividerSize px thick (its height in a vertical list, its
     * width in a horizontal one).
     */
    public DividerItemDecoration(Context context, int dividerSize, int color, int orientation) {
        this(context, orientation, new ColorDrawable(color));
        // Both fields are set so the size applies in either orientation, though each orientation
        // reads only one of them.
        this.dividerHeight = dividerSize;
        this.dividerWidth = dividerSize;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == VERTICAL) {
            // Replaces the whole rect, so a vertical list gets only a bottom gap. For example,
            // dividerSize 2 leaves 2px below each item.
            outRect.set(0, 0, 0, getDividerHeight());
        } else {
            outRect.set(0, 0, getDividerWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // A vertical list gets horizontal lines below each child, a horizontal list vertical lines to the right
        if (orientation == VERTICAL) {
            drawHorizontal(canvas, parent);
        } else {
            drawVertical(canvas, parent);
        }
    }

    public void drawVertical(Canvas canvas, RecyclerView parent) {
        // The lines span the list's padded height, not the child's own height.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts just past the child's right margin and follows translationX, so it
            // moves with items during animations. For example, right 300, margin 8 and translation
            // 0 give a strip from 308 to 308 plus the width.
            final int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
            final int right = left + getDividerWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same rule on the vertical axis: the child's bottom plus bottomMargin plus rounded
            // translationY. For example, bottom 120, margin 0 and translation 0.4 give top 120.
            final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            final int bottom = top + getDividerHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public void setOrientation(int orientation) {
        // Rejecting other values here stops them from silently taking the horizontal branch in
        // onDraw and getItemOffsets.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    private int getDividerHeight() {
        // For example, dividerHeight 0 with a drawable of intrinsic height 1 returns 1, while
        // dividerHeight 4 returns 4.
        return dividerHeight <= 0 ? divider.getIntrinsicHeight() : dividerHeight;
    }

    private int getDividerWidth() {
        return dividerWidth <= 0 ? divider.getIntrinsicWidth() : dividerWidth;
    }

    /**
     * A value of zero or less falls back to the drawable's intrinsic height, for both offsets and
     * drawing.
     */
    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
    }
}
