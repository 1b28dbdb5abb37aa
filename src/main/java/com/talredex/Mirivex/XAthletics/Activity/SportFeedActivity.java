/*
 * Subclasses choose the feed resource, the default title, the tab identifier and list or grid
 * mode, and this class does the rest. onCreate reads the title and ids from the intent, wires one
 * click listener to both the list and the grid, builds the tabs and then starts the download. The
 * parser field is shared with the download task, which reports back through onFeedRetrevied. That
 * method puts the parsed items into the items field, which the adapter and onItemClicked both
 * index by position. Tab switches and the forward screens copy the whole intent, so the ids and
 * tabs carry over.
 */
package com.talredex.Mirivex.XAthletics.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.XAthletics.Model.SportItem;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsImageGrid;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsNews;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsRoster;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsSchedule;
import com.talredex.Mirivex.XAthletics.Parser.SportItemParser;
import com.talredex.Mirivex.XMultimedia.Activity.Slide;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the athletics feed screens: downloads one sport feed (extras SportID and
 * athleticsCampusID become the SportID and CampusId parameters) and lists its items, or shows them
 * as a photo grid. With the topNavModules extra it shows a tab per enabled sport screen (news,
 * schedule, roster, photos) that switches to that screen with the same extras.
 */
public abstract class SportFeedActivity extends BaseFrameActivity implements OnFeedRetreivedListener {

    /**
     * Handed to the download task and read back in onFeedRetrevied, so the items come from the
     * same parser instance the task fills.
     */
    protected final SportItemParser parser = new SportItemParser();
    /**
     * Kept so onDestroy can cancel it; null until retreiveFeed runs.
     */
    private DownloadOrRetrieveTask downloadTask;
    /**
     * Starts empty and is replaced by the parser's list when a feed arrives with status 200;
     * positions from the list or grid index into it.
     */
    protected List<SportItem> items = new ArrayList<>();
    /**
     * Both ids come straight from the intent and may be null; getFeedUrl turns them into request
     * parameters and retreiveFeed into the task's key.
     */
    protected String sportId;
    protected String campusId;
    /**
     * Only one of the list and the grid is filled, chosen by isPhotoGrid.
     */
    private ListView listView;
    private GridView gridView;

    /** The feed's string resource. */
    protected abstract int getFeedResId();

    /** The title when the intent names no game. */
    protected abstract int getDefaultTitle();

    /** The code identifier of this screen's tab, or null for screens without tabs. */
    protected String getTabIdentifier() {
        return null;
    }

    /** Photo screens show a grid that opens the image viewer. */
    protected boolean isPhotoGrid() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.xathletics_sport_feed);
        // GameName wins over Title; a screen reached with neither uses the subclass's default
        // title resource.
        String title = getIntent().getStringExtra("GameName");
        if (title == null) {
            title = getIntent().getStringExtra("Title");
        }
        if (title == null) {
            title = getString(getDefaultTitle());
        }
        setActivityTitle(title);
        sportId = getIntent().getStringExtra("SportID");
        campusId = getIntent().getStringExtra("athleticsCampusID");

        listView = (ListView) findViewById(R.id.xathletics_sport_list);
        gridView = (GridView) findViewById(R.id.xathletics_sport_grid);
        // One listener serves both views, since only one of them ever gets an adapter; it defers
        // to onItemClicked so subclasses can change what a tap does.
        AdapterView.OnItemClickListener clickListener = (parent, view, position, id) -> onItemClicked(position);
        listView.setOnItemClickListener(clickListener);
        gridView.setOnItemClickListener(clickListener);
        setTabs();
        // The download starts last, after sportId and campusId have been read, since getFeedUrl
        // and the task key both use them.
        retreiveFeed();
    }

    @Override
    protected void onDestroy() {
        // Cancels the download if one was started; when no task exists there is nothing to stop.
        super.onDestroy();
        if (downloadTask != null)
            downloadTask.cancel(true);
    }

    private void setTabs() {
        LinearLayout tabs = (LinearLayout) findViewById(R.id.xathletics_sport_tabs);
        ArrayList<SubModuleData.SubModule> topNav = getIntent().getParcelableArrayListExtra("topNavModules");
        // Screens without a tab identifier never show tabs, even when topNavModules is present; a
        // missing extra also hides the bar.
        if (topNav == null || getTabIdentifier() == null) {
            tabs.setVisibility(View.GONE);
            return;
        }
        for (final SubModuleData.SubModule subModule : topNav) {
            // target is non-null only when the identifier equals one of the four known strings, so
            // the equals call on it below cannot meet null; unknown or disabled modules get no
            // button.
            final Class<?> target = getTabClass(subModule.getCodeIdentifier());
            if (!subModule.isEnabled() || target == null) {
                continue;
            }
            Button tab = new Button(this);
            tab.setText(subModule.getTitle());
            // Width 0 with weight 1 splits the row equally; for example, three enabled tabs each
            // take a third.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // The tab of the current screen is disabled, so it cannot restart itself.
            tab.setEnabled(!subModule.getCodeIdentifier().equals(getTabIdentifier()));
            tab.setOnClickListener(v -> {
                // Copying the intent keeps every extra, among them SportID, athleticsCampusID and
                // topNavModules, so the new tab loads the same sport with the same tab bar.
                Intent intent = new Intent(getIntent());
                intent.setClass(this, target);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                // Finishing replaces this screen instead of stacking tabs, so Back does not walk
                // through earlier tabs; overridePendingTransition(0, 0) then suppresses the
                // closing animation, as the flag does for the opening one.
                finish();
                overridePendingTransition(0, 0);
            });
            tabs.addView(tab);
        }
    }

    /**
     * Maps a sub-module code identifier to its tab screen; any other identifier gives null and no
     * tab.
     */
    private static Class<?> getTabClass(String codeIdentifier) {
        if ("athletics_news".equals(codeIdentifier)) {
            return SportsNews.class;
        } else if ("athletics_schedule".equals(codeIdentifier)) {
            return SportsSchedule.class;
        } else if ("athletics_roster".equals(codeIdentifier)) {
            return SportsRoster.class;
        } else if ("athletics_photos".equals(codeIdentifier)) {
            return SportsImageGrid.class;
        }
        return null;
    }

    /** The feed URL: the sport's feed with SportID and CampusId when they are known. */
    protected String getFeedUrl() {
        List<BasicNameValuePair> params = new ArrayList<>();
        // A non-null sportId is sent even when it is empty; only null leaves the parameter out.
        if (sportId != null) {
            params.add(new BasicNameValuePair("SportID", sportId));
        }
        // The campus id none counts as no campus: with sportId 12 and campusId none, only
        // SportID=12 is passed.
        if (!TextUtils.isEmpty(campusId) && !campusId.equals("none")) {
            params.add(new BasicNameValuePair("CampusId", campusId));
        }
        return Utils.buildFeedUrl(this, getFeedResId(), params);
    }

    private void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        // The key joins class name, sport and campus, for example SportsNews_12_3; string
        // concatenation turns a null id into the text null, as in SportsNews_12_null.
        downloadTask = new DownloadOrRetrieveTask(this, getClass().getSimpleName() + "_" + sportId + "_" + campusId,
                null, getFeedUrl(), parser, true, this);
        downloadTask.execute();
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        progressBar.setVisibility(View.GONE);
        // Any status other than 200 shows the network dialog and leaves the items and views
        // untouched.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            showDialog(DIALOG_NETWORK);
            return;
        }
        // The parser's list replaces the field, so onItemClicked and the adapter share one list.
        items = parser.getItems();
        TextView empty = (TextView) findViewById(R.id.empty_text);
        // An empty feed shows a message in place of the list or grid, and neither of them gets an
        // adapter.
        if (items.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
            empty.setText(R.string.athletics_no_items);
            return;
        }
        empty.setVisibility(View.GONE);
        if (isPhotoGrid()) {
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(new ItemAdapter(this, items));
        } else {
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new ItemAdapter(this, items));
        }
    }

    /**
     * A photo opens the image viewer; an item with a link opens it in the web view.
     */
    protected void onItemClicked(int position) {
        // position is valid for items because the adapter was built on this same list.
        SportItem item = items.get(position);
        if (isPhotoGrid()) {
            // All photo URLs go to the viewer in feed order, with the tapped position as the index
            // into them.
            ArrayList<String> urls = new ArrayList<>();
            for (SportItem photo : items) {
                urls.add(photo.getImageURL());
            }
            Intent intent = new Intent(this, Slide.class);
            intent.putExtra("position", position);
            intent.putExtra("url", urls);
            intent.putExtra("Title", getActivityTitle().toString());
            startActivity(intent);
        } else if (!TextUtils.isEmpty(item.getLink())) {
            Intent intent = new Intent(this, URLWebView.class);
            intent.putExtra("Link", item.getLink());
            intent.putExtra("Title", item.getTitle());
            startActivity(intent);
        }
    }

    /** Opens a map application at the address, e.g. for a venue. */
    protected void openAddress(String address) {
        // The address is encoded into a geo query; for example, Main Field becomes
        // geo:0,0?q=Main%20Field.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }

    /**
     * Builds either a square photo cell or a text row for each item, chosen by isPhotoGrid for the
     * whole adapter.
     */
    private class ItemAdapter extends ArrayAdapter<SportItem> {

        ItemAdapter(Context context, List<SportItem> objects) {
            super(context, R.layout.xathletics_sport_row, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SportItem item = getItem(position);
            if (isPhotoGrid()) {
                // A recycled view is reused only if it is already an ImageView; anything else is
                // replaced with a new one.
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                // The result of Utils.dipConverter for 100 serves as both width and height, so
                // every cell is square and CENTER_CROP trims the photo to fit.
                int size = Utils.dipConverter(getContext(), 100);
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setContentDescription(item.getTitle());
                Glide.with(getContext()).load(item.getImageURL()).centerCrop().into(image);
                return image;
            }
            // A recycled row still holds the previous item's texts and image visibility, so every
            // field is set again below.
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.xathletics_sport_row, parent, false);
            }
            ((TextView) row.findViewById(R.id.xathletics_sport_row_title)).setText(item.getTitle());
            setText((TextView) row.findViewById(R.id.xathletics_sport_row_subtitle), item.getSubtitle());
            setText((TextView) row.findViewById(R.id.xathletics_sport_row_date), item.getDate());
            setText((TextView) row.findViewById(R.id.xathletics_sport_row_description), item.getDescription());
            ImageView image = (ImageView) row.findViewById(R.id.xathletics_sport_row_image);
            // An item without an image URL hides the image view; the explicit VISIBLE below stops
            // a recycled row from keeping it hidden.
            if (TextUtils.isEmpty(item.getImageURL())) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(item.getImageURL()).into(image);
            }
            return row;
        }

        /**
         * Sets the text and hides the view when the text is empty or null, so a row lacking, say,
         * a date shows no blank line.
         */
        private void setText(TextView view, String text) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
