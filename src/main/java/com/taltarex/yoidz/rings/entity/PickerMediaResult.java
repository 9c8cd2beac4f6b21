/*
 * Collects picker output for one request code; isPicker reads false until addData runs.
 */
package com.taltarex.yoidz.rings.entity;

import java.util.ArrayList;

public class PickerMediaResult {
    private final int requestCode;
    private final ArrayList<MediaModel> resultData = new ArrayList<>();
    private boolean isPicker = false;

    public PickerMediaResult(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Marks the result as picked even for an empty list, then replaces any previous contents with
     * the given items.
     */
    public void addData(ArrayList<MediaModel> list) {
        isPicker = true;
        resultData.clear();
        resultData.addAll(list);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }

    public boolean isPicker() {
        return isPicker;
    }

}
