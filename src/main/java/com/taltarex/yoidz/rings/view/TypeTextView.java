/*
 * Loads a bundled font asset and applies it in the constructor. The asset is read again for every
 * view created, and only the two-argument constructor used by XML inflation exists.
 */
package com.taltarex.yoidz.rings.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the app's font.
 */
public class TypeTextView extends AppCompatTextView {

    public TypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "猫啃什锦黑.ttf"));
    }
}
