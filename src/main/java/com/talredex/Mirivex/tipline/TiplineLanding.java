/*
 * Shows a list of tipline categories fetched from a feed, and opens a report screen when one is
 * tapped. onCreate sets the title and list, then retrieveFeed starts a download whose result comes
 * back through onGsonReceived. On success, that callback sets the shared row styling (spacing and
 * background). It then stores the categories and emergency prompt and attaches the adapter. The
 * adapter's holders and click listeners read those activity fields directly. TipLine models both
 * the feed's root object and each category within it.
 */
package com.talredex.Mirivex.tipline;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Objects;

public class TiplineLanding extends BaseFrameActivity implements OnGsonRetreivedListener {
    private List<TipLine> tipLines;
    protected RecyclerView recyclerView;
    private Drawable background;
    private int spacing;
    private String promptEmergency;
    TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_tipline_main);
        if (getIntent().getExtras() != null){
            // The caller's "Title" extra wins; the tipline string resource is used when the extra
            // is absent or there are no extras at all.
            setActivityTitle(getIntent().getExtras().getString("Title", getString(R.string.tipline)));
        } else {
            setActivityTitle(R.string.tipline);
        }

        emptyText = findViewById(R.id.empty_text);
        findViewById(R.id.tipline_header_line).setBackgroundColor(ContextCompat.getColor(context, R.color.mirivex_blue));

        recyclerView = findViewById(R.id.tipline_recyclerview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        retrieveFeed();
    }

    private void retrieveFeed() {
        // Stays visible until onGsonReceived hides it, whether the download succeeds or fails.
        progressBar.setVisibility(View.VISIBLE);

        String url = Utils.buildFeedUrl(context, R.string.tipline_safe_category_feed);
        // This activity is passed as the listener, so the parsed TipLine, or a failure, arrives in
        // onGsonReceived.
        DownloadOrRetrieveTask downloadTask =
                new DownloadOrRetrieveTask(context, "group_user_ist", null,
                        "group_user_list", url, tipLines, TipLine.class, true, this);
        downloadTask.execute();
    }

    @Override
    public void onGsonReceived(Object response, int feedId) {
        progressBar.setVisibility(View.GONE);

        // feedId carries the HTTP status here, so only a 200 response with a parsed body builds
        // the list.
        if ((feedId == HttpURLConnection.HTTP_OK) && (response != null)) {
            emptyText.setVisibility(View.GONE);
            findViewById(R.id.tv_tipline_header_text).setVisibility(View.VISIBLE);
            findViewById(R.id.tipline_header_logo).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_tipline_header_text2).setVisibility(View.VISIBLE);
            findViewById(R.id.tipline_header_line).setVisibility(View.VISIBLE);
            // Holds 12 dp in pixels. It must be set before the adapter exists,
            // because each holder reads it when it is constructed.
            spacing = Utils.dipConverter(this, 12);
            // get background as drawable to be used in each row
            background =
                    Utils.getGradientRoundRect(Utils.RowType.MIDDLEROW, R.color.black,
                            (int) ApplicationController.density * 15, new int[]{Color.rgb(241, 241, 241), Color.rgb(241, 241, 241), Color.rgb(241, 241, 241), Color.rgb(241, 241, 241)}, 1);

            TipLine item = (TipLine) response;

            // The root object's categories become the rows. getItemCount calls size() on this
            // list, so the feed must include it once the adapter is attached.
            tipLines = item.getCategories();
            promptEmergency = item.getPromptEmergency();

            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new TiplineAdapter());

        } else {
            emptyText.setVisibility(View.VISIBLE);
            // Any non-200 status or null body ends here, with the header views left in their
            // layout state.
            emptyText.setText("No Data");
        }
    }

    /**
     * An inner class rather than a static one, so it can read tipLines, promptEmergency,
     * background, spacing and context from the activity.
     */
    class TiplineAdapter extends RecyclerView.Adapter<TiplineAdapter.TipLineHolder> {

        @NonNull
        @Override
        public TipLineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is a bare TextView; all of its styling is applied once, in the holder
            // constructor.
            TextView tv = new TextView(parent.getContext());

            return new TipLineHolder(tv);
        }

        @Override
        public void onBindViewHolder(TipLineHolder holder, int position) {

            holder.tvTitle.setText(tipLines.get(position).getTitle());
            // The listener captures this bind's position, and each rebind replaces it. The
            // emergency prompt is the same for every row, because it comes from the root object.
            holder.tvTitle.setOnClickListener(view -> {
                Intent i = new Intent(view.getContext(), Activity_TipLine_Report.class);
                i.putExtra("issuecategory", tipLines.get(position).getCategoryId());
                i.putExtra("Title", tipLines.get(position).getTitle());
                i.putExtra("IsRequired", tipLines.get(position).getIsRequired());
                i.putExtra("PromptEmergency", promptEmergency);
                startActivity(i);
            });
        }

        @Override
        public int getItemCount() {
            return tipLines.size();
        }

        /**
         * Styling lives in the constructor because RecyclerView builds holders only for new views;
         * recycled rows keep it and only get new text and a new listener in onBindViewHolder.
         */
        class TipLineHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            private TipLineHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView;
                // One background Drawable instance is shared by every row.
                tvTitle.setBackground(background);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // LinearLayout params set the bottom margin to the same 12 dp spacing used for
                // padding, which separates the rows.
                lp.bottomMargin = spacing;
                tvTitle.setLayoutParams(lp);
                tvTitle.setPadding(spacing, spacing, spacing, spacing);
                tvTitle.setTextColor(Color.BLACK);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.arrow_forward), null);
                // color of the right arrow
                Objects.requireNonNull(ContextCompat.getDrawable(context, R.drawable.arrow_forward)).setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.SRC_IN));
                // Elevation is given in pixels, not dp.
                tvTitle.setElevation(20);
            }
        }
    }
    /**
     * One type for both levels of the feed. The root uses categories and PromptEmergency, and each
     * category uses title, categoryId and IsRequired. Under Gson's default naming, each field
     * name, including the capitalised ones, must match the feed key exactly.
     */
    public static class TipLine {
        String title;
        int categoryId;
        String IsRequired;
        String PromptEmergency;
        List<TipLine> categories;
        List<TipLine> phones;
        String name;
        String phone;

        public String getTitle() {
            return title;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public String getIsRequired() {
            return IsRequired;
        }

        public String getPromptEmergency() {
            return PromptEmergency;
        }

        public List<TipLine> getCategories() {
            return categories;
        }

        public List<TipLine> getPhones() {
            return phones;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }
    }
}
