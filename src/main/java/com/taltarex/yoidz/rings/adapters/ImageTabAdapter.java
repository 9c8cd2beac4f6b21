/*
 * Shows image URLs as tiles in a staggered grid, loading each one with Glide and a launcher-icon
 * placeholder. onBindViewHolder first lets the base class bind the tile through convert, then sets
 * the tile's height so that the item at position 1 stands taller than the rest. That difference in
 * height offsets the grid's columns.
 */
package com.taltarex.yoidz.rings.adapters;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.taltarex.yoidz.rings.R;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class ImageTabAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<String, BaseViewHolder> {
    public ImageTabAdapter() {
        super(R.layout.item_tab2);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ImageView img = holder.findView(R.id.img);
        ViewGroup.LayoutParams lp = img.getLayoutParams();
        StaggeredGridLayoutManager.LayoutParams itemParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // The item at position 1 gets 208dp and every other item gets 181dp, converted to pixels
        // for the screen density. The cast only works when the list is laid out by a
        // StaggeredGridLayoutManager.
        itemParams.height = QMUIDisplayHelper.dp2px(getContext(), position == 1 ? 208 : 181);
        img.setLayoutParams(lp);
        // Setting the params again makes the item lay itself out with the new height.
        holder.itemView.setLayoutParams(itemParams);

    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        Glide.with(getContext())
                .load(item)
                .placeholder(R.mipmap.ic_launcher)
                .into((ImageView) helper.findView(R.id.img));
    }
}
