/*
 * Provides the built-in smilies set from two parallel resource arrays, one of names and one of
 * drawables. initData maps each name to its drawable id and compiles one regex that matches any
 * name. Pages hold 20 smilies in 7 columns, and each page is padded with blanks and ends with a
 * delete cell. SmiliesFactory.build uses the pattern and getSmilie to turn names in text into
 * images.
 */
package com.zennono.hula.smilies.factory;

import android.content.res.TypedArray;

import com.zennono.hula.core.App;
import com.zennono.hula.smilies.R;
import com.zennono.hula.smilies.data.SmiliesItem;
import com.zennono.hula.smilies.data.SmiliesPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

class StaticSmilies implements Smilies {

    private final static int PAGE_SIZE = 20;
    private final static int PAGE_COLUMNS = 7;

    /**
     * mArr keeps the resource order, which sets the order of the cells. mMap gives the lookup by
     * name.
     */
    private String[] mArr;
    private Map<String, Integer> mMap;
    private Pattern mPattern;

    StaticSmilies() {

        mMap = new HashMap<>();
        initData();
    }

    @Override
    public void initData() {

        // Clearing the map lets initData run again without keeping names from an earlier load.
        mMap.clear();

        mArr = App.getAppResources().getStringArray(R.array.default_smilies_name);
        TypedArray icons = App.getAppResources().obtainTypedArray(R.array.default_smilies_image);

        // If the two arrays differ in length, the extra entries in the longer one are ignored.
        int size = Math.min(mArr.length, icons.length());
        StringBuilder builder = new StringBuilder();
        builder.append('(');

        for (int i = 0; i < size; i++) {
            if (i > 0) {
                builder.append('|');
            }
            // Each name is quoted so that it matches literally. The regex tries the alternatives
            // left to right, so if one name is a prefix of a later name, the shorter one wins at
            // that position.
            builder.append(Pattern.quote(mArr[i]));
            // A name listed twice keeps the last id. mMap.size() then drops below the number of
            // names used.
            mMap.put(mArr[i], icons.getResourceId(i, 0));
        }
        builder.append(')');
        mPattern = Pattern.compile(builder.toString());
        // The TypedArray is recycled only after every id has been read from it.
        icons.recycle();
    }

    @Override
    public boolean contains(String name) {

        return mMap.containsKey(name);
    }

    @Override
    public int getPages() {

        int total = mMap.size();
        // The count is rounded up. For example, 45 names give 2 full pages plus a third page for
        // the remaining 5.
        return total / PAGE_SIZE + (total % PAGE_SIZE > 0 ? 1 : 0);
    }

    @Override
    public void getPageList(List<SmiliesPage> pages) {

        int total = mMap.size();
        int pageCount = total / PAGE_SIZE + (total % PAGE_SIZE > 0 ? 1 : 0);
        for (int i = 0; i < pageCount; i++) {
            SmiliesPage pageInfo = new SmiliesPage();
            pageInfo.setPageColumns(PAGE_COLUMNS);
            pageInfo.setPageIndex(i);
            pageInfo.setPageType(Smilies.TYPE_STATIC);
            pages.add(pageInfo);
        }
    }

    @Override
    public List<SmiliesItem> getItemList(int pageIndex) {

        List<SmiliesItem> itemList = new ArrayList<>();


        int start = pageIndex * PAGE_SIZE;
        // The bound uses the map size, so it matches mArr only while all names are distinct.
        int end = Math.min(mMap.size(), start + PAGE_SIZE);
        for (int i = start; i < end; i++) {
            int resourceId = mMap.get(mArr[i]);

            SmiliesItem itemInfo = new SmiliesItem();
            itemInfo.setId(mArr[i]);
            itemInfo.setIcon(String.valueOf(resourceId));

            itemList.add(itemInfo);
        }

        // The page is padded to 20 cells before the delete cell is added, so every page has 21
        // cells, which is 3 rows of 7. For example, the last of 45 names holds 5 smilies, 15
        // blanks and the delete cell.
        int status = itemList.size();
        if (status < PAGE_SIZE) {
            int tmp = PAGE_SIZE - status;
            for (int i = 0; i < tmp; i++) {
                itemList.add(new SmiliesItem());
            }
        }
        SmiliesItem itemInfo = new SmiliesItem();
        itemInfo.setId(Smilies.BTN_DELETE);
        itemInfo.setIcon(String.valueOf(R.drawable.smilies_delete_btn_selector));
        itemList.add(itemInfo);

        return itemList;
    }

    @Override
    public String getSmilie(String name) {

        // For a name that is not in the map, this returns the text "null", because String.valueOf
        // of a null Integer gives that string.
        return String.valueOf(mMap.get(name));
    }

    @Override
    public String getIcon() {

        return null;
    }

    @Override
    public Pattern getPattern() {

        return mPattern;
    }
}
