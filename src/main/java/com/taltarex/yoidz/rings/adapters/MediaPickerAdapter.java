/*
 * Backs a media picker grid. Items whose flag is 1 show a fixed audio icon and all others load
 * their path through Glide, and every flag other than 0 also shows a duration label. The adapter
 * registers itself as its own item-click listener, so each tap reaches onItemClick, which changes
 * selectedMedia and redraws the affected cells. convert then checks each box from that list. With
 * maxSelect of 1 a new tap replaces the earlier pick; otherwise a full selection rejects the tap
 * and notifies the optional SelectLimitListener.
 */
package com.taltarex.yoidz.rings.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.taltarex.yoidz.rings.R;
import com.taltarex.yoidz.rings.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<MediaModel, BaseViewHolder> implements com.chad.library.adapter.base.listener.OnItemClickListener {
    /**
     * Picked items in tap order, tested with contains and remove, so a match depends on MediaModel
     * equality. getSelectedMedia returns this same list, not a copy.
     */
    private final ArrayList<MediaModel> selectedMedia = new ArrayList<>();
    private final int maxSelect;
    private SelectLimitListener selectLimitListener;

    public MediaPickerAdapter(List<MediaModel> data, int maxSelect) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        this.maxSelect = maxSelect;
    }

    /**
     * Fills the selection from the given list, so the picker can open with earlier picks already
     * checked. The items are copied into this adapter's own list, and the caller's list is not
     * kept.
     */
    public MediaPickerAdapter(List<MediaModel> data, int maxSelect, ArrayList<MediaModel> selected) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        this.maxSelect = maxSelect;
        this.selectedMedia.clear();
        this.selectedMedia.addAll(selected);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        QMUIRadiusImageView2 thumbnail = helper.getView(R.id.qiv2_item);
        // The scale type is set again on every bind because cells are recycled. CENTER_INSIDE
        // keeps the audio icon whole and centred, while CENTER_CROP fills the cell with the
        // thumbnail.
        if (item.getFlag() == 1) {
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            thumbnail.setImageResource(R.drawable.icon_audio);
        } else {
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext())
                    .load(item.getPath())
                    .into(thumbnail);
        }


        CheckBox checkBox = helper.getView(R.id.cb_item);
        checkBox.clearFocus();
        // The checked state is always written, true or false, so a recycled cell never keeps the
        // previous item's tick.
        checkBox.setChecked(selectedMedia.contains(item));
        TextView tv = helper.getView(R.id.tv_item);
        // Only flag 0 hides the label; any other flag shows getDuration.
        if (item.getFlag() == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(item.getDuration());
        }
    }

    public ArrayList<MediaModel> getSelectedMedia() {
        return selectedMedia;
    }

    public void setSelectLimitListener(SelectLimitListener selectLimitListener) {
        this.selectLimitListener = selectLimitListener;
    }

    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int i) {
        MediaModel item = getItem(i);
        if (selectedMedia.contains(item)) {
            selectedMedia.remove(item);
        } else {
            // Single-pick case: with A selected, tapping B finds A's position, clears the list and
            // redraws A, then falls through to add B. With nothing selected, the size is 0, so
            // nothing is cleared.
            if (maxSelect == 1) {
                if (selectedMedia.size() == maxSelect) {
                    int p = getItemPosition(selectedMedia.get(0));
                    selectedMedia.clear();
                    notifyItemChanged(p);
                }
            } else if (selectedMedia.size() == maxSelect) {
                if (selectLimitListener != null) {
                    selectLimitListener.onLimitReached();
                }
                return;
            }
            selectedMedia.add(item);
        }
        // Only the tapped cell is redrawn. The remove branch also reaches this line, so a
        // deselected cell loses its tick.
        notifyItemChanged(i);
    }

    public interface SelectLimitListener {
        void onLimitReached();
    }
}
