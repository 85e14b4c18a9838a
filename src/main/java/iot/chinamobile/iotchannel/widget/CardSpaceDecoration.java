package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import iot.chinamobile.iotchannel.R;

/**
 * Adds vertical spacing between list cards using the space_list_card_item dimension.
 */
public class CardSpaceDecoration extends RecyclerView.ItemDecoration{

    private final int spacing;

    public CardSpaceDecoration(Context context){
        this.spacing=(int)context.getResources().getDimension(R.dimen.space_list_card_item);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, RecyclerView.State state) {
        // First and middle items get half the spacing on top, so two neighbours are separated by
        // spacing/2. The last item also gets half on top, plus the full spacing below it.
        if (parent.getChildAdapterPosition(view)==0){
            outRect.set(0,spacing/2,0,0);
        }else if (parent.getChildAdapterPosition(view)==parent.getAdapter().getItemCount()-1){
            // 最后一个
            outRect.set(0,spacing/2,0,spacing);
        }else{
            outRect.set(0,spacing/2,0,0);
        }
    }
}
