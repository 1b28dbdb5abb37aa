package com.talredex.Mirivex.UI.grid2.adapter.delegate.base;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A delegate of a list adapter (ListView, GridView): it builds the views of its items. Its items
 * can be tapped only when the adapter marked it clickable.
 */
public abstract class ListAdapterDelegate<T> extends AdapterDelegate<T> {

    boolean clickable;

    public abstract View getView(List<T> items, int position, View convertView, ViewGroup parent);

    public boolean isEnabled(List<T> items, int position) {
        return clickable;
    }
}
