/*
 * Shows the files attached in a group as a pull-to-refresh list. onViewCreated reads the
 * GroupMember from the arguments, gets a FilesViewModel scoped to this fragment, observes its
 * LiveData with setView, and calls retrieveFeed. retrieveFeed only starts the pull; results arrive
 * later at setView, which replaces the shared files list that FilesAdapter reads. Pull-to-refresh
 * and onPhotoUpload both reload through retrieveFeed, and onDestroyView calls clear on the view
 * model.
 */
package com.mirivex.groupchat.ui.activities.photo.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirivex.groupchat.listeners.OnPhotoUploadListener;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.ui.activities.photo.model.Attachment;
import com.mirivex.groupchat.ui.activities.photo.model.FileAttachment;
import com.mirivex.groupchat.ui.activities.photo.mvvm.FilesViewModel;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files tab of the photo library (PhotoGridActivity, index 1): the files sent to the group, newest
 * last; a tap opens a file in a viewer app. PhotoGridActivity tells it of an upload (onPhotoUpload) and
 * it fetches the list again.
 */
public class FilesTabFragment extends Fragment implements OnPhotoUploadListener {

    private GroupMember groupMember;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View noDataView;
    private FilesViewModel filesViewModel;
    /**
     * This list is shared between setView and FilesAdapter, which reads it directly, so every
     * change must be followed by a notify call.
     */
    private final List<Attachment> files = new ArrayList<>();
    private final FilesAdapter adapter = new FilesAdapter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_files_attachment, container, false);
        RecyclerView recyclerView = swipeRefreshLayout.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        noDataView = swipeRefreshLayout.findViewById(R.id.layout_no_data);
        // The empty state's button does what the library's add (forward) button does on this tab.
        swipeRefreshLayout.findViewById(R.id.tv_add_item_button).setOnClickListener(v -> {
            // The add button belongs to the host activity's top bar; if the host has no such view,
            // the tap does nothing.
            View add = requireActivity().findViewById(R.id.common_topbar_rightarrow);
            if (add != null) {
                add.performClick();
            }
        });
        // A swipe reloads through the same path as the first load.
        swipeRefreshLayout.setOnRefreshListener(this::retrieveFeed);
        return swipeRefreshLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws when the fragment has no arguments, and retrieveFeed needs this
        // GroupMember to be non-null.
        groupMember = requireArguments().getParcelable("key_group_members");
        filesViewModel = new ViewModelProvider(this).get(FilesViewModel.class);
        // The observer is bound to the view's lifecycle, so it stops after onDestroyView, and a
        // re-created view registers a new one.
        filesViewModel.getFileAttachObserve().observe(getViewLifecycleOwner(), this::setView);
        retrieveFeed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        filesViewModel.clear();
    }

    private void retrieveFeed() {
        if (!Constants.isInternetAvailable()) {
            // This stops a spinner that a swipe may already have started.
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "No network connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        Map<String, String> params = new HashMap<>();
        params.put("i", getString(R.string.instanceName));
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupMember.getGroupId());
        // The result does not come back from this call; it arrives through the observed LiveData
        // in setView.
        filesViewModel.pullFilesAttachment(requireContext(), params);
    }

    /**
     * A null value is a failed fetch: the list shown stays as it is.
     */
    private void setView(FileAttachment fileAttachment) {
        swipeRefreshLayout.setRefreshing(false);
        if (fileAttachment == null) {
            Toast.makeText(getActivity(), "Unable to load the files, please try later.", Toast.LENGTH_SHORT).show();
        } else {
            files.clear();
            // A null attachment list is treated as empty: the rows are cleared and the no-data
            // view is shown.
            if (fileAttachment.getAttachments() != null) {
                files.addAll(fileAttachment.getAttachments());
            }
            adapter.notifyDataSetChanged();
        }
        // After a failed fetch, rows loaded earlier stay and the no-data view stays hidden; with
        // nothing loaded yet, it is shown.
        noDataView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPhotoUpload(String response) {
        // filesViewModel is set in onViewCreated, so this check skips uploads reported before the
        // view exists or after the fragment is detached.
        if (isAdded() && filesViewModel != null) {
            retrieveFeed();
        }
    }

    /**
     * The file's name: the last part of its URL.
     */
    private static String fileName(String url) {
        // For a URL whose path ends in /docs/a.pdf the name is "a.pdf"; when there is no path
        // segment, the whole URL is shown.
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? url : name;
    }

    private class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.FileHolder> {

        class FileHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView owner;

            FileHolder(View row) {
                super(row);
                name = row.findViewById(R.id.tv_file_name);
                owner = row.findViewById(R.id.tv_file_owner);
            }
        }

        @NonNull
        @Override
        public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.groupchat_file_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FileHolder holder, int position) {
            // The click listener is set again on every bind, because recycled holders are reused
            // for other positions.
            Attachment file = files.get(position);
            holder.name.setText(fileName(file.getAttachment()));
            holder.owner.setText(file.getFirstName() + " " + file.getLastName());
            holder.itemView.setOnClickListener(v -> {
                try {
                    // ACTION_VIEW is sent with the URL only and no MIME type. When no installed
                    // app handles it, the exception is caught and a toast is shown.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(file.getAttachment())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(v.getContext(), "No app can open this file.", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }
}
