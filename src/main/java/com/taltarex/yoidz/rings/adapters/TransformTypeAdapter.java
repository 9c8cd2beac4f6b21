/*
 * Single-select list of transform types, filled by default from HashAudioUtils, with the first
 * type selected from the start. convert gives the selected row one background image and every
 * other row another.
 */
package com.taltarex.yoidz.rings.adapters;

import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.taltarex.yoidz.rings.R;
import com.taltarex.yoidz.rings.media.HashAudioUtils;
import com.taltarex.yoidz.rings.entity.TransformTypeModel;

import java.util.List;

public class TransformTypeAdapter extends SingleSelectAdapter<TransformTypeModel, BaseViewHolder> {

    public TransformTypeAdapter() {
        this(HashAudioUtils.getDefaultTransformTypes());
    }

    public TransformTypeAdapter(List<TransformTypeModel> data) {
        super(R.layout.item_transform_type, data);
        // Setting 0 explicitly makes the first type the choice before any tap, so getSelectedItem
        // returns it whenever the list is not empty.
        selectedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, TransformTypeModel item) {
        TextView tv = helper.getView(R.id.tv_item);
        tv.setText(item.getType());
        // The item's position is compared with selectedPosition, and a match gets the selected
        // background.
        tv.setBackgroundResource(getItemPosition(item)==selectedPosition?R.mipmap.ic_transfor_sel:R.mipmap.ic_transform_nor);
    }
}
