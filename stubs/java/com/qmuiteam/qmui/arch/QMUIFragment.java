// Stand-in for the QMUI arch module's fragment base class: the view comes from onCreateView(),
// and onViewCreated(view) runs once that view has been created.
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class QMUIFragment extends Fragment {

    /** Builds this fragment's content view. */
    protected abstract View onCreateView();

    /** Called from onViewCreated(view, state) with the view from onCreateView(); subclasses call
     * super. */
    protected void onViewCreated(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }
}
