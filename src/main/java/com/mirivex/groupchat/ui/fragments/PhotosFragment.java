/*
 * Shows a group's photos and opens the photo library. onCreateView inflates the layout and wires
 * the add-photo icon to start PhotoGridActivity for a result. The icon passes along the group
 * member taken from this fragment's arguments. onViewCreated then places a PhotosTabFragment in
 * the photos container. That child gets its own copy of the same arguments, so both screens see
 * the same group member.
 */
package com.mirivex.groupchat.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.ui.activities.photo.PhotoGridActivity;
import com.mirivex.groupchat.ui.activities.photo.fragments.PhotosTabFragment;
import com.talredex.Mirivex.R;

/**
 * The group's photos (tab 2 of TabActivity): the photo grid of PhotosTabFragment, which also
 * updates the tab badges, and a button to the photo library, where photos and files are added.
 */
public class PhotosFragment extends Fragment {

    /**
     * Request code given to startActivityForResult when the library opens.
     */
    private static final int REQUEST_LIBRARY = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_photos, container, false);
        GroupMember groupMember = requireArguments().getParcelable("key_group_members");
        // PhotosTabFragment's empty-state button clicks this one.
        view.findViewById(R.id.iv_add_photo).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), PhotoGridActivity.class);
            intent.putExtra("key_group_members", groupMember);
            startActivityForResult(intent, REQUEST_LIBRARY);
        });
        // The label reuses the icon's listener through performClick, so both start the library
        // with the same extras and request code.
        view.findViewById(R.id.tv_photo_library).setOnClickListener(v -> view.findViewById(R.id.iv_add_photo).performClick());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the tab by itself; adding one
        // unconditionally would stack a second tab over it.
        if (getChildFragmentManager().findFragmentById(R.id.photos_tab_container) == null) {
            PhotosTabFragment photosTab = new PhotosTabFragment();
            // A copy of the arguments, so the child holds its own Bundle rather than sharing this
            // fragment's.
            photosTab.setArguments(new Bundle(requireArguments()));
            getChildFragmentManager().beginTransaction().replace(R.id.photos_tab_container, photosTab).commit();
        }
    }
}
