package com.talredex.Mirivex.UI.grid2.adapter.delegate.base;

import java.util.List;

/**
 * One kind of item of a delegating adapter: it tells which positions it draws.
 */
public abstract class AdapterDelegate<T> {

    public abstract boolean isForViewType(List<T> items, int position);
}
