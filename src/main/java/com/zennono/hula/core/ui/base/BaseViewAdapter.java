/*
 * Keeps an ordered in-memory list of ViewData items and exposes it to RecyclerView: the item count
 * is the list size and each row's view type is the item's stored type. Callers fill and prune the
 * list by position, by view type, or by a group id paired with a type, and look items up the same
 * way. None of the list operations notify the RecyclerView, so after changing the list a caller
 * must call one of the adapter's notify methods before the screen reflects it.
 */
package com.zennono.hula.core.ui.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context mContext;
    /**
     * Set only by the two-argument constructor; it stays null when the one-argument constructor is
     * used.
     */
    protected SimpleViewListener mListener;
    protected List<ViewData> mDataList;

    public BaseViewAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
    }

    public BaseViewAdapter(Context context, SimpleViewListener listener) {
        mContext = context;
        mListener = listener;
        mDataList = new ArrayList<>();
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it act on the adapter
     * directly.
     */
    public List<ViewData> getList() {
        return mDataList;
    }

    public ViewData getItem(int position) {
        return mDataList.get(position);
    }

    public void addItem(ViewData data) {
        mDataList.add(data);
    }

    public void addItem(int pos, ViewData data) {
        mDataList.add(pos, data);
    }

    public boolean hasType(int viewType) {
        for (ViewData data : mDataList) {
            if (data.getType() == viewType) {
                return true;
            }
        }
        return false;
    }

    public boolean contains(String groupId, int viewType) {
        for (ViewData data : mDataList) {
            if (data.getType() == viewType && StringUtils.equals(groupId, data.getGroupId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the whole list and overwrites index on each match, so it returns the last match: with
     * matches at 2 and 5 it returns 5, while findIndex returns 2. It returns -1 when nothing
     * matches or the list is empty.
     */
    public int findLastIndex(String groupId, int viewType) {
        int size = mDataList.size(), index = -1;
        for (int i = 0; i < size; ++i) {
            ViewData data = mDataList.get(i);
            if (data.getType() == viewType && StringUtils.equals(groupId, data.getGroupId())) {
                index = i;
            }
        }
        return index;
    }

    public int findIndex(String groupId, int viewType) {
        for (int i = 0, f = mDataList.size(); i < f; ++i) {
            ViewData data = mDataList.get(i);
            if (data.getType() == viewType && StringUtils.equals(groupId, data.getGroupId())) {
                return i;
            }
        }
        return -1;
    }

    public ViewData findItem(String groupId, int viewType) {
        for (int i = 0, f = mDataList.size(); i < f; ++i) {
            ViewData data = mDataList.get(i);
            if (data.getType() == viewType && StringUtils.equals(groupId, data.getGroupId())) {
                return data;
            }
        }
        return null;
    }

    /**
     * The type range is inclusive at both ends: with minType 10 and maxType 12, items of type 10,
     * 11 or 12 in the group qualify. The first such item in list order is returned, or null if
     * none qualifies.
     */
    public ViewData findItem(String groupId, int minType, int maxType) {
        for (int i = 0, f = mDataList.size(); i < f; ++i) {
            ViewData data = mDataList.get(i);
            if (data.getType() >= minType && data.getType() <= maxType && StringUtils.equals(groupId, data.getGroupId())) {
                return data;
            }
        }
        return null;
    }

    public void clearList(int viewType) {
        // Removing through the iterator rather than the list avoids a
        // ConcurrentModificationException during the scan.
        Iterator<ViewData> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getType() == viewType) {
                iterator.remove();
            }
        }
    }

    public void clearList() {
        mDataList.clear();
    }

    public void deleteGroup(String groupId) {
        Iterator<ViewData> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            if (StringUtils.equals(groupId, iterator.next().getGroupId())) {
                iterator.remove();
            }
        }
    }

    public void deleteGroup(String groupId, int viewType) {
        Iterator<ViewData> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            ViewData data = iterator.next();
            if (data.getType() == viewType && StringUtils.equals(groupId, data.getGroupId())) {
                iterator.remove();
            }
        }
    }

    /**
     * On an empty list this asks for index -1, which the bounds check in removeItem ignores, so
     * nothing happens.
     */
    public void removeLast() {
        removeItem(mDataList.size() - 1);
    }

    public void removeItem(int index) {
        if (index >= 0 && index < getItemCount()) {
            mDataList.remove(index);
        }
    }

    /**
     * A null or empty argument leaves the adapter empty, because addList skips it after the clear
     * has already run.
     */
    public void updateList(List<ViewData> dataList) {
        clearList();
        addList(dataList);
    }

    public void addList(List<ViewData> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            mDataList.addAll(dataList);
        }
    }

    /**
     * Copies at most count items from the front. A count of 5 with 3 items adds 3, a count of 2
     * adds the first 2, and a zero or negative count adds none.
     */
    public void addList(List<ViewData> dataList, int count) {
        if (dataList != null && !dataList.isEmpty()) {
            for (int i = 0, f = Math.min(count, dataList.size()); i < f; ++i) {
                mDataList.add(dataList.get(i));
            }
        }
    }

    /**
     * pos must lie within 0..size, or ArrayList.addAll throws IndexOutOfBoundsException. Null or
     * empty input returns before that check is reached.
     */
    public void addList(int pos, List<ViewData> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            mDataList.addAll(pos, dataList);
        }
    }

    public int getItemCount(int viewType) {
        int count = 0;
        for (ViewData data : mDataList) {
            if (data.getType() == viewType) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Goes through the public overload, which a subclass can override to derive the view type
        // from the item itself.
        return getItemViewType(getItem(position));
    }

    public int getItemViewType(ViewData data) {
        return data.getType();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {

    }

}
