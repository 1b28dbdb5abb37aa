/*
 * Lists bulletins for a module and tracks which ones the user has opened. On create it either
 * redirects to a category screen or loads the feed through DownloadOrRetrieveTask, whose result
 * arrives in onGsonReceived. A background task and then setList build newsItems, optionally
 * narrowed to the category in strFilterBy, and show them through CustomAdapter. Each row's read
 * dot comes from a SharedPreferences flag keyed by the item GUID. Tapping a row sets that flag and
 * opens a web view or detail screen. The forward button opens a school or category picker whose
 * result sets the filter and reloads. Clicks and back navigation recompute the aggregate read
 * flag.
 */
package com.talredex.Mirivex.Bulletins.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Bulletins.Model.BulletinsData;
import com.talredex.Mirivex.Bulletins.Parser.BulletinFeedParser;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.District.Activity.SchoolCategoryListActivity;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/*
 * Shared prefs map <iservGUID, boolean> to whether each bulletin is read;
 * "bulletins_all_read" is set from the values of the individual bulletins.
  */

public class Bulletins extends BaseRetrieveListActivity implements OnGsonRetreivedListener {
    /**
     * Private preferences file "BulletinsPrefs" holding one boolean per bulletin GUID plus
     * "bulletins_all_read".
     */
    protected SharedPreferences mPrefs;
    private BulletinsData data;
    /**
     * Module id used in request parameters and the cache key; it falls back to 12 when the extra
     * is absent.
     */
    private int callingFromModule;
    /**
     * Set to "12" in onCreate and passed to SchoolDataReader for the school feed parameter.
     */
    private String mID;
    /**
     * True when a non-empty feedId extra was supplied; a feedid parameter is then added to every
     * request.
     */
    private boolean filterByFeed;
    private String feedId;
    private boolean isDistrict;
    private int smid;
    /**
     * Rows currently shown; list positions in onListItemClick index this list.
     */
    private ArrayList<NewsItem> newsItems;

    /**
     * An empty string means no category filter; otherwise only items whose category matches
     * case-insensitively are shown.
     */
    private String strFilterBy = "";
    private TextView backgroundTextView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = getSharedPreferences("BulletinsPrefs", MODE_PRIVATE);

        // The launching intent must carry extras, since getExtras() returns null when it has none.
        int moduleId = getIntent().getExtras().getInt("ModuleID");
        smid = getIntent().getExtras().getInt("SubModuleID");
        boolean launchCatIntent = getIntent().getBooleanExtra("isInitialCategory", false);
        // With isInitialCategory set, the module and submodule ids are forwarded to
        // CustomBulletinsCategory and this screen finishes without loading the feed.
        if (launchCatIntent) {
            Intent custlistIntent = new Intent(context, CustomBulletinsCategory.class);
            custlistIntent.putExtra("ModuleID", moduleId);
            custlistIntent.putExtra("SubModuleID", smid);
            startActivity(custlistIntent);
            finish();
        } else {
            backgroundTextView = (TextView) findViewById(R.id.empty);
            String title = getIntent().getStringExtra("Title");
            isDistrict = getIntent().getExtras().getBoolean("isDistrict", false);
            if (title == null) {
                setText(R.string.bulletinsheading);
            } else {
                setText(title);
            }

            // ModuleID is read again here with a default, unlike the read above, which has none.
            callingFromModule = getIntent().getIntExtra("ModuleID", 12);
            mID = String.valueOf(12);
            feedId = getIntent().getStringExtra("feedId");
            filterByFeed = !TextUtils.isEmpty(feedId);

            // The schools button appears only in the district app once schools are saved.
            if (ApplicationController.isDistrictApp && ApplicationController.isSchoolsSaved) {
                forwardButton.setVisibility(View.VISIBLE);
                forwardTextView.setText(getResources().getString(R.string.schools));
                forwardTextView.setVisibility(View.VISIBLE);
            }

            if (getIntent().hasExtra("filterBy"))
                strFilterBy = getIntent().getStringExtra("filterBy");

            retreiveFeed();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass handles back, so the aggregate read flag reflects every item
        // opened during this visit.
        UpdateAllReadForBadgeCount();
    }

    @Override
    protected void onBackButtonPressed(View v) {
        super.onBackButtonPressed(v);
        UpdateAllReadForBadgeCount();
    }

    @Override
    protected void retreiveFeed() {
        // Clears the previous result and adapter before loading, so old rows do not stay visible
        // while the request runs.
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<BasicNameValuePair> parms = new ArrayList<>();
        if (filterByFeed) {
            parms.add(new BasicNameValuePair("feedid", feedId));
        }
        backgroundTextView.setVisibility(View.GONE);
        data = null;
        listView.setAdapter(null);
        BulletinFeedParser parser = new BulletinFeedParser(this);
        // District requests need a school parameter; without one the list is hidden and a prompt
        // is shown instead of downloading.
        if (ApplicationController.isDistrictApp && isDistrict) {
            BasicNameValuePair mathFeedParms = SchoolDataReader.getSchoolFeedParms(context, String.valueOf(mID));
            if (mathFeedParms == null) {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                backgroundTextView.setVisibility(View.VISIBLE);
                backgroundTextView.setText("Select a category to see Bulletins");
                return;
            }

            parms.add(mathFeedParms);
            parms.add(new BasicNameValuePair("mid", callingFromModule + ""));
            parms.add(new BasicNameValuePair("smid", smid + ""));
            parms.add(new BasicNameValuePair("format", "json"));
            String url1 = Utils.buildFeedUrl(this, R.string.bulletinsFeed, parms);
            // The cache key adds the submodule only when positive, e.g. module 12 and smid 3 give
            // "bulletins_12_3", while smid 0 gives "bulletins_12".
            downloadTask = new DownloadOrRetrieveTask(this, "bulletins_" + callingFromModule + (smid > 0 ? "_" + smid : ""), null, "bulletins", url1, data, BulletinsData.class, parser, true, this);
            downloadTask.execute();
        } else {
            if (data != null && !data.getItem().getNewsItems().isEmpty()) {
                onGsonReceived(data, 200);
            } else {
                // Non-district requests send mid, smid and format=json, plus feedid when
                // filterByFeed is set.
                parms.add(new BasicNameValuePair("mid", callingFromModule + ""));
                parms.add(new BasicNameValuePair("smid", smid + ""));
                parms.add(new BasicNameValuePair("format", "json"));
                String url = Utils.buildFeedUrl(this, R.string.bulletinsFeed, parms);
                // Unlike the district call, this one passes "bulletins" with the module id
                // appended as its fourth argument, and passes filterByFeed where the district call
                // passes true.
                downloadTask = new DownloadOrRetrieveTask(this, "bulletins_" + callingFromModule + (smid > 0 ? "_" + smid : ""), null, "bulletins" + callingFromModule, url, data, BulletinsData.class, parser, filterByFeed, this);
                downloadTask.execute();
            }
        }
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // The read flag is stored under the item's GUID before navigating, so the row shows as
        // read when the list is redrawn.
        mPrefs.edit().putBoolean(newsItems.get(position).getiServGUID(), true).apply(); // Update current item as read

        ImageView ivdot = (ImageView) v.findViewById(R.id.bulletins_row_dot);

        // The tapped row's dot is switched to the read style at once instead of waiting for the
        // adapter to redraw.
        ivdot.setImageDrawable(null);
        ivdot.getBackground().setColorFilter(
                ContextCompat.getColor(context, R.color.checklist_empty_radio_color),
                PorterDuff.Mode.SRC_IN);


        try {

            Intent bulletinsIntent = new Intent();
            // Items without a description open in a web view, using the first attachment URL when
            // it is non-null and the item link otherwise. An empty attachment list throws
            // IndexOutOfBoundsException, which is caught below and skips both navigation and
            // tracking.
            if (newsItems.get(position)
                    .isDescriptionEmpty()) {
                if (newsItems.get(position)
                        .getAttachment().get(0).getUrl() != null) {

                    bulletinsIntent.setClass(this, URLWebViewAPI.class);
                    bulletinsIntent.putExtra("Url", newsItems.get(position).getAttachment()
                            .get(0).getUrl());
                } else {
                    bulletinsIntent.setClass(this, URLWebViewAPI.class);
                    bulletinsIntent.putExtra("Url", newsItems.get(position).getLink());
                }
            } else {

                // Items with a description open the detail screen, passing the item as a
                // Parcelable.
                bulletinsIntent.setClass(this, BulletinsDetails.class);
                bulletinsIntent.putExtra("details", (Parcelable) newsItems.get(position));
            }

            startActivity(bulletinsIntent);
            // Tracker labels replace spaces with underscores and get a "BottomBar_" prefix when
            // launched from the bottom bar, e.g. "Open House" becomes "BottomBar_Open_House".
            if (getIntent().getBooleanExtra("fromBottom", false) == true
                    && getIntent().getBooleanExtra("fromBottom", false) == true) {
                ApplicationController.sendTrackerEvent("Selected News Item",
                        "BottomBar_" + getActivityTitle().toString().replace(" ", "_"),
                        "BottomBar_"
                                + newsItems.get(position).getTitle()
                                .replace(" ", "_"), 0);
            } else {
                ApplicationController.sendTrackerEvent("Selected News Item",
                        getActivityTitle().toString().replace(" ", "_"), newsItems.get(position)
                                .getTitle().replace(" ", "_"), 0);

            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Recomputed after every tap, whether or not navigation succeeded.
        UpdateAllReadForBadgeCount();
    }


    @Override
    protected void onForwardButtonPressed(View v) {
        // The district app opens the school picker for module 12. Otherwise the category picker
        // gets the feed's categories, and nothing happens before data has arrived.
        if (ApplicationController.isDistrictApp) {
            Intent intent = new Intent(this, SchoolCategoryListActivity.class);
            intent.putExtra("ModuleID", 12);
            startActivityForResult(intent, 0);
        } else {
            if (data == null) return;
            Intent bulletinsCategoryIntent = new Intent(this, BulletinsCategories.class);
            bulletinsCategoryIntent.putStringArrayListExtra("categories", data.getItem().getCategories());
            startActivityForResult(bulletinsCategoryIntent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return, including a cancelled one, reloads the feed; the category filter changes
        // only when the result carries a filterBy extra.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (data.hasExtra("filterBy")) {
                strFilterBy = data.getStringExtra("filterBy");
            }
        }
        retreiveFeed();
    }

    @Override
    protected void setList() {
        // Rebuilds newsItems from data and converts each description from HTML to plain text in
        // place, so the items held in data are changed too.
        if (strFilterBy.length() > 0) {
            newsItems = new ArrayList<>();
            for (NewsItem item : data.getItem().getNewsItems()) {
                if (item.getCategory().equalsIgnoreCase(strFilterBy)) {
                    // A null description becomes an empty string before it is stored back on the
                    // item.
                    String descriptionText = item.getDescription() == null ? "" : Html.fromHtml(item.getDescription(), Html.FROM_HTML_MODE_LEGACY).toString();
                    item.setDescription(descriptionText);
                    newsItems.add(item);
                }
            }
            listView.setAdapter(new CustomAdapter(this, newsItems, R.layout.bulletins_bulletins_row));
            listView.setVisibility(View.VISIBLE);
            listView.requestFocus();
        } else {
            newsItems = new ArrayList<>();
            for (NewsItem item : data.getItem().getNewsItems()) {
                String descriptionText = item.getDescription() == null ? "" : Html.fromHtml(item.getDescription(), Html.FROM_HTML_MODE_LEGACY).toString();
                item.setDescription(descriptionText);
                newsItems.add(item);
            }
            listView.setAdapter(new CustomAdapter(this, newsItems, R.layout.bulletins_bulletins_row));
            listView.setVisibility(View.VISIBLE);
            listView.requestFocus();
            // The categories button is offered only on the unfiltered list and only when the feed
            // has more than one category.
            if (data.getItem().getCategories().size() > 1) {
                forwardButton.setVisibility(View.VISIBLE);
                forwardTextView.setText(getResources().getString(R.string.categories));
                forwardTextView.setVisibility(View.VISIBLE);
            }
        }
        progressBar.setVisibility(View.GONE);
        setListPositon();

    }

    /**
     * Holds the row's child views so that findViewById runs once per inflated row; it is stored as
     * the row's tag.
     */
    private static class ViewHolder {
        TextView label;
        TextView des;
        TextView date;

        ImageView dot;

        public ViewHolder(View v) {

            label = v.findViewById(R.id.bulletins_row_title);
            des = v.findViewById(R.id.bulletins_row_desc);
            date = v.findViewById(R.id.bulletins_row_date);
            dot = v.findViewById(R.id.bulletins_row_dot);
        }
    }

    private class CustomAdapter extends ArrayAdapter<NewsItem> {

        private final int resourceID;

        CustomAdapter(Context context, List<NewsItem> list, int resourceID) {
            super(context, resourceID, list);
            this.resourceID = resourceID;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {

                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(resourceID, null);
                holder = new ViewHolder(convertView);
                // The dot's background is tinted with the empty-radio colour once, when the row is
                // inflated.
                holder.dot.getBackground().setColorFilter(
                        ContextCompat.getColor(context, R.color.checklist_empty_radio_color),
                        PorterDuff.Mode.SRC_IN);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            convertView.setSelected(true);
            holder.label.setText(getItem(position).getTitle());
            String des = getItem(position).getShortdescription();
            // The short description is rendered as HTML; when it is null or empty the text is
            // cleared so a recycled row does not keep a previous item's text.
            if (des != null && !des.isEmpty()) {
                holder.des.setText(Html.fromHtml(des));
            } else {
                holder.des.setText("");
            }
            String strDate = getDateString(getItem(position).getPubDate());
            holder.date.setText(strDate);
            // display read/unread dot
            if (mPrefs.getBoolean(getItem(position).getiServGUID(), false)) {
                holder.dot.setImageDrawable(null);
                holder.dot.getBackground().setColorFilter(
                        ContextCompat.getColor(context, R.color.checklist_empty_radio_color),
                        PorterDuff.Mode.SRC_IN);
            } else {
                holder.dot.setImageResource(R.drawable.bluecircle);
                holder.dot.getDrawable().clearColorFilter();
            }
            Log.d("ServGUID ",getItem(position).getiServGUID());

            return context.getCustomRow(context, convertView);
        }
    }

    /**
     * Builds newsItems from data on a background thread, applying the same category filter as
     * setList. onPostExecute then shows it and calls setList, which rebuilds the list and adapter
     * with plain-text descriptions, so setList's adapter is the one left on screen.
     */
    class AsynLoadDataFromHTML extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            if (strFilterBy.length() > 0) {
                newsItems = new ArrayList<>();
                for (NewsItem item : data.getItem().getNewsItems()) {
                    if (item.getCategory().equalsIgnoreCase(strFilterBy)) {
                        item.setDescription(item.getDescription());
                        newsItems.add(item);
                    }
                }
            } else {
                newsItems = new ArrayList<>();
                for (NewsItem item : data.getItem().getNewsItems()) {
                    item.setDescription(item.getDescription());
                    newsItems.add(item);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listView.setAdapter(new CustomAdapter(Bulletins.this, newsItems, R.layout.bulletins_bulletins_row));
            listView.setVisibility(View.VISIBLE);
            listView.requestFocus();

            progressBar.setVisibility(View.GONE);

            setListPositon();
            setList();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onGsonReceived(Object object, int httpStatusCode) {
        // Rows are built only for HTTP 200 with at least one item; any other status, null data or
        // an empty list shows the no-data message.
        if (httpStatusCode == HttpURLConnection.HTTP_OK) {
            data = (BulletinsData) object;
            if (data != null && !data.getItem().getNewsItems().isEmpty()) {
                AsynLoadDataFromHTML loadDataTask = new AsynLoadDataFromHTML();
                loadDataTask.execute();
            } else {
                progressBar.setVisibility(View.GONE);
                backgroundTextView.setVisibility(View.VISIBLE);
                backgroundTextView.setText(getString(R.string.noBulletinData));
            }
        } else {
            progressBar.setVisibility(View.GONE);
            backgroundTextView.setVisibility(View.VISIBLE);
            backgroundTextView.setText(getString(R.string.noBulletinData));
        }
    }

    @Override
    public void onFeedRetrevied(int size) {

    }

    /**
     * Stores true for "bulletins_all_read" only when every shown item's GUID flag is true; the
     * first unread item stores false and stops the scan. For example, with three items where the
     * second is unread, false is written after two checks. An empty list stores true, and a null
     * list writes nothing.
     */
    private void UpdateAllReadForBadgeCount() {
        if (newsItems != null) {
            boolean allMarkedReadForBadge = true;
            for (NewsItem item : newsItems) {
                if (!mPrefs.getBoolean(item.getiServGUID(), false)) { // Item is not read
                    allMarkedReadForBadge = false;
                    mPrefs.edit().putBoolean("bulletins_all_read", false).apply();
                    break;
                }
            }
            if (allMarkedReadForBadge) mPrefs.edit().putBoolean("bulletins_all_read", true).apply();
        }
    }
}
