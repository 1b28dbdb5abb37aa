/*
 * Shows Instagram photos in the Slide pager and, for each page, also shows its caption and a
 * button to its post. It overrides showPage, which Slide calls on the first page and on every page
 * change; the captions and links lists are matched to the urls by index.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talredex.Mirivex.R;

import java.util.ArrayList;

/**
 * Image viewer for Instagram photos: as Slide, plus each photo's caption ("captions" extra) and a
 * button that opens its post ("links" extra).
 */
public class InstagramSlide extends Slide {

    @Override
    protected void showPage(int position) {
        super.showPage(position);
        // Read from the intent on every page change, not kept in fields.
        ArrayList<String> captions = getIntent().getStringArrayListExtra("captions");
        ArrayList<String> links = getIntent().getStringArrayListExtra("links");
        TextView caption = (TextView) findViewById(R.id.xmultimedia_slide_caption);
        Button link = (Button) findViewById(R.id.xmultimedia_slide_link);
        // The caption is hidden when the list is missing or too short; with 5 images and 3
        // captions, pages 4 and 5 show none.
        if (captions != null && position < captions.size()) {
            caption.setVisibility(View.VISIBLE);
            caption.setText(captions.get(position));
        } else {
            caption.setVisibility(View.GONE);
        }
        // The button appears only for a non-empty link at this index.
        if (links != null && position < links.size() && !TextUtils.isEmpty(links.get(position))) {
            final String url = links.get(position);
            link.setVisibility(View.VISIBLE);
            // The listener is replaced on each page, so the button always opens the post of the
            // page on screen.
            link.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        } else {
            link.setVisibility(View.GONE);
        }
    }
}
