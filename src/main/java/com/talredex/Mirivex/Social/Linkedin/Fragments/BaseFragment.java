package com.talredex.Mirivex.Social.Linkedin.Fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.talredex.Mirivex.R;

/**
 * Base of the web fragments: shows and hides the hosting screen's progress bar while a page
 * loads.
 */
public class BaseFragment extends Fragment {

    public void showProgress(boolean show) {
        if (getActivity() == null) {
            return;
        }
        View progress = getActivity().findViewById(R.id.common_baseframe_Progress);
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
