package com.talredex.Mirivex.UI.grid2.adapter.delegate.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that hands each position to the first of its delegates that takes it. The
 * delegates are created (createDelegates) each time new items are set; the view type of a
 * position is the index of its delegate.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class DelegatingListAdapter extends BaseAdapter {

    private List items = new ArrayList();
    private AdapterDelegate[] delegates;

    protected abstract AdapterDelegate[] createDelegates();

    /**
     * Marks the delegate's items as tappable.
     */
    protected ListAdapterDelegate clickable(ListAdapterDelegate delegate) {
        delegate.clickable = true;
        return delegate;
    }

    public void setItems(List<?> items) {
        this.items = items;
        delegates = createDelegates();
        notifyDataSetChanged();
    }

    private AdapterDelegate[] getDelegates() {
        if (delegates == null) {
            delegates = createDelegates();
        }
        return delegates;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return getDelegates().length;
    }

    @Override
    public int getItemViewType(int position) {
        AdapterDelegate[] all = getDelegates();
        for (int i = 0; i < all.length; i++) {
            if (all[i].isForViewType(items, position)) {
                return i;
            }
        }
        throw new IllegalStateException("No delegate for position " + position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ((ListAdapterDelegate) getDelegates()[getItemViewType(position)])
                .getView(items, position, convertView, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return ((ListAdapterDelegate) getDelegates()[getItemViewType(position)]).isEnabled(items, position);
    }
}
