package com.zennono.hula.core.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.ui.widgets.adapter.CommonAdapter;
import com.zennono.hula.core.ui.widgets.adapter.CommonViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A grid fed by a CommonAdapter (the picked group members) keeps one child per item: a notify
 * after the data changes adds, rebinds and trims children, and an adapter that was swapped out no
 * longer drives the grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonAdapterTest {

    /**
     * One TextView per item, its text bound from items by position, so the grid's children can be
     * read back as strings.
     */
    private static class TextAdapter extends CommonAdapter<CommonViewHolder> {
        final List<String> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CommonViewHolder onCreateViewHolder(ViewGroup parent) {
            return new CommonViewHolder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(CommonViewHolder holder, int position) {
            ((TextView) holder.mItemView).setText(items.get(position));
        }
    }

    /**
     * Reads the children in order, which shows both the one-child-per-item rule and which item
     * each child was bound to.
     */
    private static List<String> texts(ViewGroup grid) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            result.add(((TextView) grid.getChildAt(i)).getText().toString());
        }
        return result;
    }

    @Test
    public void gridFollowsItsAdapterAndOnlyItsAdapter() {
        Context context = RuntimeEnvironment.getApplication();
        AGridLayout grid = new AGridLayout(context, null);
        TextAdapter adapter = new TextAdapter();
        adapter.items.addAll(Arrays.asList("a", "b", "c"));

        grid.setAdapter(adapter);
        assertEquals(Arrays.asList("a", "b", "c"), texts(grid));

        // Removing the first item must trim one child and rebind the rest, so the first child now
        // shows "b" rather than a stale "a".
        adapter.items.remove("a");
        adapter.notifyDataSetChanged();
        assertEquals(Arrays.asList("b", "c"), texts(grid));

        // A notify after an add appends a child for the new item and binds it.
        adapter.items.add("d");
        adapter.notifyDataSetChanged();
        assertEquals(Arrays.asList("b", "c", "d"), texts(grid));

        TextAdapter other = new TextAdapter();
        other.items.add("x");
        // After the swap, the old adapter's notify must not reach the grid. Clearing its items
        // leaves the grid still showing "x".
        grid.setAdapter(other);
        adapter.items.clear();
        adapter.notifyDataSetChanged();
        assertEquals(Arrays.asList("x"), texts(grid));
    }
}
