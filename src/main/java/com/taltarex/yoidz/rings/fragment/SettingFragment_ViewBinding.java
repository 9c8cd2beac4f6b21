/*
 * Connects SettingFragment to its inflated layout. The constructor finds the top bar and the
 * notice icon by id and writes them into the fragment's fields. It then puts a click listener on
 * each of four views, and each listener passes the clicked view to viewClick. Every lookup is
 * required, so a layout missing any of these ids fails here, at bind time, rather than at a later
 * tap.
 */
package com.taltarex.yoidz.rings.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.taltarex.yoidz.rings.R;

public class SettingFragment_ViewBinding implements Unbinder {

    public SettingFragment_ViewBinding(final SettingFragment target, View source) {

        target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        target.qib_user_notice = Utils.findRequiredViewAsType(source, R.id.qib_user_notice, "field 'qib_user_notice'", ImageView.class);
        // One local is reused for all four click targets. Each listener captures only target, so
        // reassigning view afterwards does not affect the listeners already set.
        View view;
        view = Utils.findRequiredView(source, R.id.feedback, "method 'viewClick'");
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
        // handled, and calls doClick for the rest.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.viewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.policy, "method 'viewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.viewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.layoutPrivacy, "method 'viewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.viewClick(clicked);
            }
        });
        // The notice icon is already bound as a field above. It is looked up again here only to
        // attach its listener.
        view = Utils.findRequiredView(source, R.id.qib_user_notice, "method 'viewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.viewClick(clicked);
            }
        });
    }

    // Nothing is released here
    @Override
    public void unbind() {
    }
}
