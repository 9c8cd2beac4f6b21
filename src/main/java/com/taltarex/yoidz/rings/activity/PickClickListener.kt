/*
 * Opens the media picker through the given launcher on each click, passing a new
 * PickerMediaParameter after video().
 */
package com.taltarex.yoidz.rings.activity

import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.taltarex.yoidz.rings.entity.PickerMediaParameter

internal class PickClickListener(private val launcher: ActivityResultLauncher<PickerMediaParameter>) : View.OnClickListener {
    override fun onClick(v: View) {
        launcher.launch(PickerMediaParameter().video())
    }
}
