/*
 * Lists the contacts from the directory feed and narrows them as the user types. onCreate reads
 * the module, submodule, title and optional credentials from the intent, adds a search header to
 * the list and starts the download. onFeedRetrevied either shows a dialog or calls setList, which
 * binds ContactAdapter to shownContacts and runs filter. filter rebuilds shownContacts from the
 * parser's full list on each keystroke, so the parser's list stays the source and shownContacts is
 * only the visible subset. A tap maps the list position back into shownContacts and opens
 * ContactDetails with that contact.
 */
package com.talredex.Mirivex.Directory.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.Directory.Model.Contact;
import com.talredex.Mirivex.Directory.Parser.DirectoryFeedParser;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The directory: the contacts of the directory feed (mid, smid, and the credentials of the
 * directory login when given), filtered by the text typed in the search bar above them. A contact
 * opens its card in ContactDetails.
 */
public class Directory extends BaseRetrieveListActivity {

    /**
     * Also prefixes the download key, which for module 15 becomes "Directory_15".
     */
    private static final String TAG = "Directory";
    private int moduleID;
    private int subModuleID;
    private String title;
    private String username;
    private String password;
    private DirectoryFeedParser parser;
    private final List<Contact> shownContacts = new ArrayList<>();
    private ContactAdapter adapter;
    private EditText searchField;
    private String searchString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Module 15 is used when the intent carries no ModuleID, and SubModuleID 0 means no smid
        // parameter is sent.
        moduleID = getIntent().getIntExtra("ModuleID", 15);
        subModuleID = getIntent().getIntExtra("SubModuleID", 0);
        title = getIntent().getStringExtra("Title");
        // Both stay null unless the launching intent carries them, and they are sent only when
        // both are present.
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        if (title == null) {
            setText(R.string.directory);
        } else {
            setText(title);
        }

        // The header is added as not selectable, so it takes list position 0 and onListItemClick
        // has to subtract getHeaderViewsCount.
        RelativeLayout searchHeader = (RelativeLayout) getLayoutInflater().inflate(R.layout.twitter_list_header, listView, false);
        listView.addHeaderView(searchHeader, null, false);
        searchField = searchHeader.findViewById(R.id.twitter_main_searchText);
        searchField.setBackgroundColor(Color.TRANSPARENT);
        searchField.setHint(R.string.directorySearchHint);
        // The header's leading icon is hidden, and its other icon clears the field instead of
        // searching.
        searchHeader.findViewById(R.id.twittericon).setVisibility(View.GONE);
        ImageView clear = searchHeader.findViewById(R.id.twitter_main_searchicon);
        // Setting the text to "" fires onTextChanged, which empties the query and shows every
        // contact again.
        clear.setOnClickListener(v -> searchField.setText(""));
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so a query of only spaces counts as empty and shows all
                // contacts.
                searchString = s.toString().trim();
                // Typing can happen before the feed arrives; filter then returns early, and
                // setList applies the typed text once the list exists.
                filter();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Keeps the keyboard hidden on opening even though the list holds an editable field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        retreiveFeed();
    }

    @Override
    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("mid", String.valueOf(moduleID));
        // Only a positive submodule is sent.
        if (subModuleID > 0) {
            params.put("smid", String.valueOf(subModuleID));
        }
        if (username != null && password != null) {
            params.put("username", username);
            params.put("password", password);
        }
        // A new parser for each download, so getContacts holds only the latest feed.
        parser = new DirectoryFeedParser();
        downloadTask = new DownloadOrRetrieveTask(this, TAG + "_" + moduleID, null,
                Utils.buildFeedUrl(this, R.string.directoryFeed, params), parser, false, this);
        downloadTask.execute();
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        progressBar.setVisibility(View.GONE);
        // Any status other than 200 shows the network dialog and leaves the list unset.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            showDialog(DIALOG_NETWORK);
        } else if (parser.getContacts().isEmpty()) {
            showDialog(DIALOG_NO_DATA);
        } else {
            setList();
        }
    }

    @Override
    protected void setList() {
        // The adapter keeps shownContacts itself, so filter's clear-and-refill followed by
        // notifyDataSetChanged is what changes the rows.
        adapter = new ContactAdapter(this, shownContacts);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        // Applies whatever was typed while the feed loaded; with nothing typed every contact is
        // shown.
        filter();
    }

    /**
     * Shows the contacts whose name, job title or department holds the search text.
     */
    private void filter() {
        // Both exist only after a successful download has reached setList.
        if (parser == null || adapter == null) {
            return;
        }
        // The query and the fields are both lower-cased with the default locale and matched as
        // substrings, so "sal" matches a department of "Sales".
        String query = searchString.toLowerCase(Locale.getDefault());
        shownContacts.clear();
        for (Contact contact : parser.getContacts()) {
            if (query.isEmpty()
                    || contact.getFullName().toLowerCase(Locale.getDefault()).contains(query)
                    || contact.getJobTitle().toLowerCase(Locale.getDefault()).contains(query)
                    || contact.getDepartment().toLowerCase(Locale.getDefault()).contains(query)) {
                shownContacts.add(contact);
            }
        }
        adapter.notifyDataSetChanged();
        TextView empty = findViewById(R.id.empty);
        empty.setText(R.string.noresults);
        // The no-results label appears only when nothing matches, and hides again as soon as
        // something does.
        empty.setVisibility(shownContacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // With one header row, the first contact sits at position 1 and maps to index 0.
        int index = position - l.getHeaderViewsCount();
        // Ignores the header and any position outside the current filtered list.
        if (index < 0 || index >= shownContacts.size()) {
            return;
        }
        Intent intent = new Intent(this, ContactDetails.class);
        intent.putExtra("Title", getActivityTitle().toString());
        // The formatting flag belongs to the whole feed, not to the Contact, so it travels as its
        // own extra.
        intent.putExtra("intNatFormatting", parser.isIntNatFormatting());
        // Contact is Parcelable, so its fields and its four record lists go with it.
        intent.putExtra("contact", shownContacts.get(index));
        startActivityForResult(intent, 0);
    }

    /**
     * Contact rows: name, and job title or grade below it.
     */
    private static class ContactAdapter extends ArrayAdapter<Contact> {

        ContactAdapter(Context context, List<Contact> contacts) {
            super(context, R.layout.directory_directory_row, contacts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; only its texts and subtitle visibility are reset.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.directory_directory_row, parent, false);
            }
            Contact contact = getItem(position);
            ((TextView) convertView.findViewById(R.id.directory_row_name)).setText(contact.getFullName());
            // The job title is preferred and the grade is the fallback.
            String subtitle = !contact.getJobTitle().isEmpty() ? contact.getJobTitle() : contact.getGrade();
            TextView subtitleView = convertView.findViewById(R.id.directory_row_title);
            subtitleView.setText(subtitle);
            // With both the job title and the grade empty, the subtitle is removed so the name
            // stands alone.
            subtitleView.setVisibility(subtitle.isEmpty() ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
