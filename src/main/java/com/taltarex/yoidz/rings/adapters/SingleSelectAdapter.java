/*
 * Base for lists with one selected row. It holds selectedPosition, which subclasses compare in
 * convert to style the chosen row, and selectPosition moves the selection and redraws only the old
 * and new rows.
 */
package com.taltarex.yoidz.rings.adapters;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class SingleSelectAdapter<T, VH extends BaseViewHolder> extends com.chad.library.adapter.base.BaseQuickAdapter<T, VH> {
    /**
     * Starts at 0 as an int field default, so the first row counts as selected until a subclass or
     * caller changes it.
     */
    protected int selectedPosition;

    public SingleSelectAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * 获取当前选择位置
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 获取选中的item
     */
    public T getSelectedItem() {
        // The range check returns null for an empty list or a position past the end, instead of
        // letting getItem fail.
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            return getItem(selectedPosition);
        }
        return null;
    }

    /**
     * 选择某个位置
     */
    public boolean selectPosition(int position) {
        // Selecting the current position again changes nothing and returns false. Example: with 5
        // items, position 5 is refused because 5 is greater than 4.
        if (this.selectedPosition == position) {
            return false;
        } else if (position > getItemCount() - 1) {
            return false;
        }
        int oldPos = this.selectedPosition;
        this.selectedPosition = position;
        // The old row is rebound too, so it loses its highlight. Example: moving from 0 to 2
        // redraws rows 0 and 2.
        notifyItemChanged(oldPos);
        notifyItemChanged(this.selectedPosition);
        return true;
    }
}
