/*
 * RecyclerView whose measured height grows to fit all its items instead of obeying the parent's
 * height limit.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 测量时高度按内容全部展开的 RecyclerView
 */
public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context, AttributeSet attribute){
        super(context,attribute);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Shifting right by two keeps the size inside the bits a MeasureSpec reserves for size,
        // leaving the mode bits intact.
        heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
}
