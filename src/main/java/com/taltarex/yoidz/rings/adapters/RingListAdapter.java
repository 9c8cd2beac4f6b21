/*
 * Binds ringtone entries into rows that show title, singer, a duration in seconds, a cover image
 * and a set panel whose visibility comes from the entry. A tap on the row flips that entry's panel
 * flag, reports the position to the set listener and rebinds the whole list. A tap on the download
 * view only reports the position to the download listener. Both listeners are optional and are set
 * after construction.
 */
package com.taltarex.yoidz.rings.adapters;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.taltarex.yoidz.rings.R;
import com.taltarex.yoidz.rings.media.IntCallback;
import com.taltarex.yoidz.rings.media.IntValueCallback;
import com.taltarex.yoidz.rings.entity.RingEntity;

public class RingListAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<RingEntity, BaseViewHolder> {

    private IntCallback onDownloadClickListener;
    private IntValueCallback onSetClickListener;

    public RingListAdapter() {
        super(R.layout.item_home);
    }

    /**
     * The flag is stored on the entity, so it survives recycling. Flags on other rows are left as
     * they are, so several panels can be open at once.
     */
    private void onSetClicked(RingEntity item, int position, View view) {
        item.setSetVisiable(!item.isSetVisiable());
        if (null != onSetClickListener) {
            onSetClickListener.accept(position);
        }
        notifyDataSetChanged();
    }

    private void onDownloadClicked(int position, View view) {
        if (null != onDownloadClickListener) {
            onDownloadClickListener.accept(position);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, RingEntity item) {
        helper.setText(R.id.title, item.getTitle());
        helper.setText(R.id.singer, item.getSinger());
        // Example: a duration of 30 is shown as "30S". %s formats the value whatever its type.
        helper.setText(R.id.duration, String.format("%sS", item.getDuration()));
        Glide.with(getContext())
                .load(item.getImgurl())
                .placeholder(R.mipmap.ic_launcher)
                .into((ImageView) helper.getView(R.id.iv));
        helper.setVisible(R.id.setLayout, item.isSetVisiable());

        // The value from getItemPosition(item) is captured at bind time and passed to both click
        // handlers as the position.
        int p = getItemPosition(item);

        // Listeners are set again on every bind, so a recycled view calls back with the entry it
        // currently shows.
        helper.getView(R.id.itemLayout).setOnClickListener(view -> onSetClicked(item, p, view));

        helper.getView(R.id.downRingtones).setOnClickListener(view -> onDownloadClicked(p, view));
    }

    public void setOnDownloadClickListener(IntCallback onDownloadClickListener) {
        this.onDownloadClickListener = onDownloadClickListener;
    }

    public void setOnSetClickListener(IntValueCallback onSetClickListener) {
        this.onSetClickListener = onSetClickListener;
    }
}
