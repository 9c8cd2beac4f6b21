package com.taltarex.yoidz.rings.adapters;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.b;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.taltarex.yoidz.rings.R;

import g.c.a.o.e_2;

public class ImageTabAdapter extends com.chad.library.a.a.a<String, BaseViewHolder> {
    public ImageTabAdapter() {
        super(R.layout.item_tab2);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ImageView img = holder.findView(R.id.img);
        ViewGroup.LayoutParams lp = img.getLayoutParams();
        // Assumes a StaggeredGridLayoutManager; any other layout manager throws ClassCastException
        // here.
        StaggeredGridLayoutManager.c lp2 = (StaggeredGridLayoutManager.c) holder.itemView.getLayoutParams();
        // Position 1 uses 208 and every other item uses 181, which gives the grid its uneven
        // heights.
        lp2.height = e_2.a(position == 1 ? o() : o(), position == 1 ? 208 : 181);
        img.setLayoutParams(lp);
        holder.itemView.setLayoutParams(lp2);

    }

    @Override
    protected void h(BaseViewHolder helper, String item) {
        b.u(o())
                .s(item)
                .Q(R.mipmap.ic_launcher)
                .p0((ImageView) helper.findView(R.id.img));
    }
}
