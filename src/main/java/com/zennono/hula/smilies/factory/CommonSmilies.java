/*
 * Provides the common smilies set, which is read from a JSON config in the assets folder
 * "smilies/". initData loads the set's tab icon name and its "data" array. getPageList splits that
 * array into pages of 8 shown in 4 columns, and getItemList turns one page's JSON objects into
 * items with asset paths.
 */
package com.zennono.hula.smilies.factory;

import com.zennono.hula.core.App;
import com.zennono.hula.core.utils.AssetsUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.smilies.data.SmiliesItem;
import com.zennono.hula.smilies.data.SmiliesPage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class CommonSmilies implements Smilies {

    private final static String FOLDER = "smilies/";
    private final static int PAGE_SIZE = 8;
    private final static int PAGE_COLUMNS = 4;

    private String icon;
    private JSONArray mArray;

    CommonSmilies() {

        initData();
    }

    @Override
    public void initData() {

        // If the text is empty or does not parse, mArray stays null. In that case the set yields
        // no pages and no items.
        String json = AssetsUtils.getText(App.getContext(), FOLDER + "config.json");
        if (!StringUtils.isEmpty(json)) {
            JSONObject jSon = JsonUtils.toJsonObj(json);
            if (jSon != null) {
                // Only the base name is stored here. getIcon later adds the folder prefix and the
                // ".png" extension.
                icon = jSon.optString("icon");
                mArray = jSon.optJSONArray("data");
            }
        }
    }

    @Override
    public boolean contains(String name) {

        return false;
    }

    @Override
    public int getPages() {

        return 0;
    }

    @Override
    public void getPageList(List<SmiliesPage> pages) {

        if (mArray != null) {
            int total = mArray.length();
            // The page count is rounded up. For example, 19 entries give 19 / 8 = 2 full pages
            // plus 1 page for the remaining 3, so 3 pages.
            int pageCount = total / PAGE_SIZE + (total % PAGE_SIZE > 0 ? 1 : 0);
            for (int i = 0; i < pageCount; i++) {
                SmiliesPage pageInfo = new SmiliesPage();
                pageInfo.setPageColumns(PAGE_COLUMNS);
                pageInfo.setPageIndex(i);
                pageInfo.setPageType(Smilies.TYPE_COMMON);
                pages.add(pageInfo);
            }
        }
    }

    @Override
    public List<SmiliesItem> getItemList(int pageIndex) {

        List<SmiliesItem> itemList = new ArrayList<>();
        if (mArray != null) {
            // For example, with 19 entries, page 2 covers indexes 16 to min(19, 24), which is
            // entries 16, 17 and 18. The last page is not padded.
            int start = pageIndex * PAGE_SIZE;
            int end = Math.min(mArray.length(), start + PAGE_SIZE);
            for (int i = start; i < end; i++) {
                JSONObject jSon = mArray.optJSONObject(i);

                SmiliesItem itemInfo = new SmiliesItem();
                itemInfo.setId(jSon.optString("id"));
                itemInfo.setName(jSon.optString("name"));
                // The still icon and the animation come from different fields. The icon path uses
                // "icon" with ".png", while the animation path uses "id" with ".gif".
                itemInfo.setIcon(FOLDER + jSon.optString("icon") + ".png");
                itemInfo.setAnim(FOLDER +jSon.optString("id") + ".gif");

                itemList.add(itemInfo);
            }
        }
        return itemList;
    }

    @Override
    public String getSmilie(String name) {

        return null;
    }

    @Override
    public String getIcon() {

        return FOLDER + icon + ".png";
    }

    @Override
    public Pattern getPattern() {

        return null;
    }
}
