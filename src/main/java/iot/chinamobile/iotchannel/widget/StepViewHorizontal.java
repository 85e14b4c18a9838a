/*
 * Draws a row of steps from the list held in `steps`. Each step gets an equal-width cell with a
 * dot centred in it, a line to the next dot, and its label underneath. `setSteps` copies the given
 * list, then remeasures and redraws. `getSteps` returns the live list, so changes made through it
 * show only after the next redraw.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal progress of an order or after-sale: a row of dots joined by a line with each step's
 * label under its dot. Completed and current steps are drawn in the accent colour.
 */
public class StepViewHorizontal extends View {

    private final List<StepBean> steps = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int doneColor = Color.parseColor("#FF2F7BFF");
    private int undoColor = Color.parseColor("#FFCCCCCC");
    private int textColor = Color.parseColor("#FF666666");

    public StepViewHorizontal(Context context) {
        this(context, null);
    }

    public StepViewHorizontal(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepViewHorizontal(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(2 * density);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Replaces the steps shown and redraws.
     */
    public void setSteps(List<StepBean> stepList) {
        steps.clear();
        if (stepList != null) {
            steps.addAll(stepList);
        }
        requestLayout();
        invalidate();
    }

    public List<StepBean> getSteps() {
        return steps;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The 16dp band holds the dots (centre at 8dp, radius up to 7dp for the current step). The
        // 8dp gap separates them from the text, and descent minus ascent is one text line.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 16 * density + 8 * density + (fm.descent - fm.ascent));
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = steps.size();
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        float usable = getWidth() - getPaddingLeft() - getPaddingRight();
        // For example, 3 steps across 900 px of usable width give 300 px cells, with dot centres
        // at 150, 450 and 750 px plus the left padding.
        float cell = usable / count;
        float radius = 5 * density;
        float cy = getPaddingTop() + 8 * density;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // `drawText` takes a baseline, so subtracting the negative ascent puts the top of the text
        // 8dp below the bottom of the dot.
        float textY = cy + radius + 8 * density - fm.ascent;
        for (int i = 0; i < count; i++) {
            float cx = left + cell * i + cell / 2;
            StepBean step = steps.get(i);
            boolean reached = step.getState() != StepBean.STEP_UNDO;
            if (i < count - 1) {
                boolean nextReached = steps.get(i + 1).getState() != StepBean.STEP_UNDO;
                // Each line takes the state of the next step: it is drawn in the accent colour
                // only when the step it leads to has been reached.
                linePaint.setColor(nextReached ? doneColor : undoColor);
                canvas.drawLine(cx + radius, cy, cx + cell - radius, cy, linePaint);
            }
            dotPaint.setColor(reached ? doneColor : undoColor);
            canvas.drawCircle(cx, cy, step.getState() == StepBean.STEP_CURRENT ? radius * 1.4f : radius, dotPaint);
            // Label colours: the current step uses the accent colour, completed steps use the grey
            // text colour, and steps still to come use the light undone colour.
            textPaint.setColor(reached ? (step.getState() == StepBean.STEP_CURRENT ? doneColor : textColor) : undoColor);
            String name = step.getName() == null ? "" : step.getName();
            canvas.drawText(name, cx, textY, textPaint);
        }
    }
}
