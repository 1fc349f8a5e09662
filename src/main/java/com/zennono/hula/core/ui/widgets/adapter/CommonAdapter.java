package com.zennono.hula.core.ui.widgets.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.ViewGroup;

/**
 * Adapter for layouts that keep all their children (no recycling): an observer such as
 * CommonAdapterObserver, registered on it, re-syncs the parent's children on
 * notifyDataSetChanged.
 */
public abstract class CommonAdapter<VH extends CommonViewHolder> {

    private final DataSetObservable mObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH holder, int position);

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    /**
     * Every registered observer re-syncs at once. With none registered this does nothing, so
     * register an observer before the data changes.
     */
    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }
}
