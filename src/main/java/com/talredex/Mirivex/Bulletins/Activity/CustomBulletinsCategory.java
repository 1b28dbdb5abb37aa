/*
 * Downloads a JSON list of bulletin categories for the module and submodule IDs from the intent
 * and shows their names; tapping one opens Bulletins for that category's feed. onCreate calls
 * retreiveFeed, which builds the feed URL and runs DownloadOrRetrieveTask with a cache key made
 * from the IDs. The task calls onGsonReceived, which stores the parsed CategoryModel and calls
 * setList only on HTTP 200. When the showSingleCourses resource is true and exactly one category
 * comes back, that category opens directly and this screen closes.
 */
package com.talredex.Mirivex.Bulletins.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class CustomBulletinsCategory extends BaseRetrieveListActivity implements OnGsonRetreivedListener {
    /**
     * Root of the parsed response; only its Categories list is read. It stays null until a
     * download succeeds.
     */
    CategoryModel categories;
    int mid;
    int smid;
    private boolean showSingleItem = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInt returns 0 for a missing key, and retreiveFeed then leaves that parameter out.
        mid = getIntent().getExtras().getInt("ModuleID");
        smid = getIntent().getExtras().getInt("SubModuleID");

        retreiveFeed();
        progressBar.setVisibility(View.VISIBLE);
        // This assignment stores the resource value in showSingleItem and picks the title in one
        // step; setList reads the field later.
        if (showSingleItem = getResources().getBoolean(R.bool.showSingleCourses)) {
            setActivityTitle(R.string.bulletinsheading);
        } else {
            setActivityTitle(R.string.bulletincategoriesheading);
        }

    }

    @Override
    protected void retreiveFeed() {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        // JSON is always requested. mid and smid are added only when positive; for example, mid 12
        // with smid 0 gives format=json and mid=12.
        nameValuePairs.add(new BasicNameValuePair("format", "json"));
        if (mid > 0) {
            nameValuePairs.add(new BasicNameValuePair("mid", String.valueOf(mid)));
        }
        if (smid > 0) {
            nameValuePairs.add(new BasicNameValuePair("smid", String.valueOf(smid)));
        }
        String newRequestString = Utils.buildFeedUrl(context, R.string.bulletinscategory, nameValuePairs);

        // The key string includes mid, and smid when positive, e.g. mid 12 gives "bulletins_category_12".
        new DownloadOrRetrieveTask(context, "bulletins_category_" + mid + (smid > 0 ? "_" + smid : ""), null, "bulletins_category", newRequestString, new CategoryModel(), CategoryModel.class, true, this).execute();
    }

    @Override
    protected void setList() {
        // Called only from onGsonReceived after a successful download, so categories has been set
        // by then.
        CustomAdapter customAdepter = new CustomAdapter(categories.getCategories(), R.layout.links_links_row);
        listView.setAdapter(customAdepter);

        // With exactly one row, row 0 is opened at once with no transition. An empty list is shown
        // as a list, because getView(0) needs an item.
        if (showSingleItem && (listView.getCount() == 1)) {
            listView.setVisibility(View.GONE);
            View view = listView.getAdapter().getView(0, null, null);
            overridePendingTransition(0, 0);
            // Bulletins is started before finish, so the user lands on it directly and this list
            // does not stay on the stack.
            onListClicked(0, view);
            finish();
        } else {
            listView.setVisibility(View.VISIBLE);
            // Focus and the saved list position are restored only when the list is shown.
            listView.requestFocus();
            setListPositon();
        }

    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        onListClicked(position, v);
    }

    private void onListClicked(final int position, final View v) {
        // Each extra comes from the tapped category, except that isInitialCategory is always false
        // and ModuleID is this screen's mid.
        Intent intent = new Intent(CustomBulletinsCategory.this, Bulletins.class);
        intent.putExtra("feedId", categories.getCategories().get(position).getFeedId());
        intent.putExtra("Title", categories.getCategories().get(position).getName());
        intent.putExtra("isInitialCategory", false);
        intent.putExtra("ModuleID", mid);
        // SubModuleID is sent as an int only when the category has one; Integer.parseInt throws on
        // non-numeric text.
        if (!TextUtils.isEmpty(categories.getCategories().get(position).getSubModuleId())) {
            intent.putExtra("SubModuleID", Integer.parseInt(categories.getCategories().get(position).getSubModuleId()));
        }

        startActivity(intent);
        // Spaces become underscores in the logged labels. For example, feed ID "a b" is logged as
        // "a_b".
        ApplicationController.sendTrackerEvent("Category Selected", getActivityTitle().toString().replace(" ", "_"), categories.getCategories().get(position).getFeedId().replace(" ", "_"), 0);
    }

    @Override
    public void onFeedRetrevied(int result) {
        //do nothing
    }

    @Override
    public void onGsonReceived(Object data, int urlStatus) {
        // On any status other than HTTP_OK the list is left as it was; the progress bar is hidden
        // in both cases.
        if (urlStatus == HttpURLConnection.HTTP_OK) {
            categories = (CategoryModel) data;
            setList();
        }
        progressBar.setVisibility(View.GONE);
    }

    class CustomAdapter extends ArrayAdapter<CategoryModel> {
        private final int resourceID;

        CustomAdapter(List<CategoryModel> list, int resourceID) {
            // Uses the activity's context field, which is why this adapter is an inner class
            // rather than a static one.
            super(context, resourceID, list);

            this.resourceID = resourceID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(this.resourceID, null);
            }

            TextView rowtitle;

            rowtitle = (TextView) convertView.findViewById(R.id.links_row_title);
            rowtitle.setText(getItem(position).getName());

            // Each row goes through the activity's getCustomRow before it is returned.
            return getCustomRow(context, convertView);
        }

    }

    /**
     * The field names are spelled like the JSON keys, because Gson maps keys to fields by name by
     * default. The same type serves as both the response root and each item, nested through
     * Categories.
     */
    private static class CategoryModel {

        String FeedId;
        String InstanceId;
        String CampusId;
        String SubModuleId;
        String ModuleId;
        String Name;
        String Email;
        List<CategoryModel> Categories;

        public String getFeedId() {
            return this.FeedId;
        }

        public void setFeedId(String FeedId) {
            this.FeedId = FeedId;
        }

        public String getInstanceId() {
            return this.InstanceId;
        }

        public void setInstanceId(String InstanceId) {
            this.InstanceId = InstanceId;
        }

        public String getCampusId() {
            return this.CampusId;
        }

        public void setCampusId(String CampusId) {
            this.CampusId = CampusId;
        }

        public String getSubModuleId() {
            return this.SubModuleId;
        }

        public void setSubModuleId(String SubModuleId) {
            this.SubModuleId = SubModuleId;
        }

        public String getModuleId() {
            return this.ModuleId;
        }

        public void setModuleId(String ModuleId) {
            this.ModuleId = ModuleId;
        }

        public String getName() {
            return this.Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getEmail() {
            return this.Email;
        }

        public void setEmail(String Email) {
            this.Email = Email;
        }

        public List<CategoryModel> getCategories() {
            return this.Categories;
        }

        public void setCategories(List<CategoryModel> Categories) {
            this.Categories = Categories;
        }
    }
}
