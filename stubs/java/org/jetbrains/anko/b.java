// Stand-in for anko's view property helpers: sets a TextView's text colour.
package org.jetbrains.anko;

import android.widget.TextView;

public class b {

    public static void a(TextView view, int color) {
        view.setTextColor(color);
    }
}
