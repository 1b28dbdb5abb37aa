/*
 * Lists the titles of the media handed in through the "medias" extra and, on a tap, asks another
 * app to play that item's file. The titles list is built in the same order as medias, so the
 * tapped position indexes medias directly.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * The media of a multimedia "Media" entry (extra "medias"); an item opens its audio or video file
 * in a player application.
 */
public class ItemDisplayer extends BaseFrameActivity {

    private List<MultimediaFeed.Media> medias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.xmultimedia_itemdisplayer_main);
        String title = getIntent().getStringExtra("Title");
        setActivityTitle(title == null ? getString(R.string.multimediaheading) : title);

        // A missing extra becomes an empty list, so the loop and the adapter below still work.
        medias = getIntent().getParcelableArrayListExtra("medias");
        if (medias == null) {
            medias = new ArrayList<>();
        }
        List<String> titles = new ArrayList<>();
        for (MultimediaFeed.Media media : medias) {
            titles.add(media.getTitle());
        }
        ListView listView = (ListView) findViewById(R.id.xmultimedia_itemdisplayer_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // The list has no header rows, so the position indexes medias directly.
        listView.setOnItemClickListener((parent, view, position, id) -> play(medias.get(position)));
    }

    private void play(MultimediaFeed.Media media) {
        String extension = Utils.getFileExtension(media.getUrl());
        String type = extension.equalsIgnoreCase("mp4") ? "video/*" : "audio/*";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(media.getUrl()), type);
        try {
            // When no app can handle the file, startActivity throws ActivityNotFoundException; the
            // catch shows a toast instead.
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.audio_problem_msg, Toast.LENGTH_LONG).show();
        }
    }
}
