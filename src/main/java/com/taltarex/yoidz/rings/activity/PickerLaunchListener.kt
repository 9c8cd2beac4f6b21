/*
 * Each click launches the given picker launcher with a new PickerMediaParameter, after calling
 * audio() on it.
 */
package com.taltarex.yoidz.rings.activity

import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.taltarex.yoidz.rings.entity.PickerMediaParameter

class PickerLaunchListener(private val launcher: ActivityResultLauncher<PickerMediaParameter>) : View.OnClickListener {

    override fun onClick(v: View) {
        launcher.launch(PickerMediaParameter().audio())
    }
}
