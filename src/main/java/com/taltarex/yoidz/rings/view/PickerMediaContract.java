/*
 * Launches the picker screen and converts its answer. createIntent stores the request code and
 * puts the parameter and its preselected list into the intent. parseResult later tags the result
 * with that stored code. Each launch on an instance therefore has to be answered before the next
 * launch.
 */
package com.taltarex.yoidz.rings.view;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.taltarex.yoidz.rings.activity.PickerMediaActivity;
import com.taltarex.yoidz.rings.entity.MediaModel;
import com.taltarex.yoidz.rings.entity.PickerMediaParameter;
import com.taltarex.yoidz.rings.entity.PickerMediaResult;

import java.util.ArrayList;

/**
 * Opens the media picker with a parameter and turns its answer into a PickerMediaResult.
 */
public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResult> {
    /**
     * The parcel drops the request code, so it is kept here from the last launch.
     */
    private int requestCode = PickerMediaParameter.DEFAULT_REQUEST_CODE;

    @Override
    public Intent createIntent(Context context, PickerMediaParameter input) {
        // Overwritten on every launch, so a second launch before the first answer would label both
        // results with the newer code.
        requestCode = input.getRequestCode();
        return new Intent(context, PickerMediaActivity.class)
                .putExtra(PickerMediaParameter.PICKER_MEDIA, input)
                .putParcelableArrayListExtra(PickerMediaParameter.PICKER_MEDIA_DATA, input.getPickerData());
    }

    @Override
    @SuppressWarnings("unchecked")
    public PickerMediaResult parseResult(int resultCode, Intent intent) {
        PickerMediaResult result = new PickerMediaResult(requestCode);
        // A cancelled pick or a missing intent still yields a result carrying the request code,
        // just without calling addData.
        if (resultCode == PickerMediaParameter.RESULT_OK && intent != null) {
            // The list comes back as a Serializable under the same key the parameter was sent
            // under.
            result.addData((ArrayList<MediaModel>) intent.getSerializableExtra(PickerMediaParameter.PICKER_MEDIA));
        }
        return result;
    }
}
