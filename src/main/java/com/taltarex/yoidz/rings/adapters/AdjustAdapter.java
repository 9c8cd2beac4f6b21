/*
 * Shows a list of strings as rows and gives the row at the inherited selectedPosition a light grey
 * background, while every other row gets no background colour.
 */
package com.taltarex.yoidz.rings.adapters;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.taltarex.yoidz.rings.R;

import java.util.List;

public class AdjustAdapter extends SingleSelectAdapter<String,BaseViewHolder> {


    public AdjustAdapter(List<String> data) {
        super(R.layout.item_adjust, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView tv = helper.getView(R.id.tv_item);
        tv.setText(item);
        // Colour 0 is fully transparent, so an unselected row, including a recycled view that was
        // grey before, has its highlight cleared.
        tv.setBackgroundColor(getItemPosition(item) == selectedPosition ? Color.parseColor("#EFEFEF") : 0);
    }
}
