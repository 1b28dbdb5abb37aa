package com.talredex.Mirivex.Common.Activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;

/**
 * A framed screen whose content is one list filled from a feed. The subclass starts its own
 * download (retreiveFeed), fills the list in setList and answers row taps in onListItemClick. The
 * list position is kept across a pause and a recreation (key "listViewState") and comes back when
 * the subclass calls setListPositon after filling the list.
 */
public abstract class BaseRetrieveListActivity extends BaseFrameActivity implements OnFeedRetreivedListener {

    protected ListView listView;
    protected DownloadOrRetrieveTask downloadTask;
    private Parcelable listState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.common_baseretreivelistactivity);
        listView = findViewById(R.id.common_baseretreivelistactivity_list);
        // Positions include header rows, as ListView reports them.
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(listView, view, position, id));
        listView.setOnItemLongClickListener((parent, view, position, id) -> onLongItemClick(listView, view, position, id));
    }

    public void setText(String title) {
        setActivityTitle(title);
    }

    public void setText(int titleResId) {
        setActivityTitle(titleResId);
    }

    protected abstract void retreiveFeed();

    protected abstract void setList();

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * True when the long press was handled.
     */
    protected boolean onLongItemClick(ListView l, View v, int position, long id) {
        return false;
    }

    protected void setListPositon() {
        if (listView != null && listState != null) {
            listView.onRestoreInstanceState(listState);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (listView != null) {
            listState = listView.onSaveInstanceState();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listView != null) {
            outState.putParcelable("listViewState", listView.onSaveInstanceState());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listViewState");
    }
}
