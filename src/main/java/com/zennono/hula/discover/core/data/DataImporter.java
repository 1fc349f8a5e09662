/*
 * Parses a feed response into Dynamic records and then into ViewData rows for a list. parse reads
 * lastFlag and the "list" array, and builds a Dynamic from each item through parseItem. While
 * doing so it moves each item's like and comment lists out of its interact object into mLikeMap
 * and mComMap, keyed by did. It then calls the subclass's parseViewList, which reads mDynamicList
 * and both maps and appends rows to mResultList. getResultList, isLastFlag and getLastTime are
 * meant to be read after parse.
 */
package com.zennono.hula.discover.core.data;

import com.zennono.hula.core.data.CommentListData;
import com.zennono.hula.core.data.LikeListData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DataImporter {
    List<ViewData> mResultList = new ArrayList<>();
    Map<String, LikeListData> mLikeMap = new HashMap<>();
    Map<String, CommentListData> mComMap = new HashMap<>();
    List<Dynamic> mDynamicList;
    private boolean mLastFlag;

    DataImporter() {
    }

    /**
     * Returns early in two cases. If the text is not a JSON object, mLastFlag keeps its previous
     * value. If "list" is absent, mDynamicList is not rebuilt and parseViewList is not called. An
     * empty array still reaches parseViewList, with an empty list.
     */
    public void parse(String respData) {
        JSONObject respObj = JsonUtils.toJsonObj(respData);
        if (respObj != null) {
            mLastFlag = respObj.optBoolean("lastFlag");
        } else {
            return;
        }
        JSONArray jsonArr = respObj.optJSONArray("list");
        if (jsonArr == null) {
            return;
        }
        mDynamicList = new ArrayList<>();
        int len = jsonArr.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObj = jsonArr.optJSONObject(i);
            parseItem(jsonObj);
        }
        parseViewList();
    }

    private void parseItem(JSONObject jsonObj) {
        Dynamic dynamic = new Dynamic();
        dynamic.setDid(jsonObj.optString("did"));
        dynamic.setTid(jsonObj.optString("tid"));
        dynamic.setOwner(jsonObj.optInt("owner"));
        dynamic.setPermission(jsonObj.optInt("permission"));
        dynamic.setType(jsonObj.optInt("type"));
        dynamic.setSubclass(jsonObj.optInt("subclass"));
        dynamic.setTitle(jsonObj.optString("title"));
        dynamic.setContent(jsonObj.optString("content"));
        dynamic.setImageList(jsonObj.optString("imageList"));
        dynamic.setTime(jsonObj.optDouble("time"));
        dynamic.setExtend(jsonObj.optString("extend"));

        // The interact object is stored as a string with its like and comment lists removed. Those
        // lists live only in the maps, where parseViewList looks them up by the post's did.
        JSONObject inteObj = jsonObj.optJSONObject("interact");
        if (inteObj != null) {
            dynamic.setInteract(parseInteract(inteObj));
        }

        mDynamicList.add(dynamic.parseJson());
    }

    private String parseInteract(JSONObject inteObj) {
        //点赞数据
        JSONObject likeObj = inteObj.optJSONObject("likeList");
        if (likeObj != null) {
            LikeListData likeListData = new LikeListData().parse(likeObj);
            // Keyed by the did that the like list itself reports, so a second list with the same
            // did replaces the first.
            mLikeMap.put(likeListData.getDid(), likeListData);
            //删除data
            inteObj.remove("likeList");
        }
        //评论数据
        JSONObject commObj = inteObj.optJSONObject("comList");
        if (commObj != null) {
            CommentListData commentListData = new CommentListData().parse(commObj);
            mComMap.put(commentListData.getDid(), commentListData);
            //删除data
            inteObj.remove("comList");
        }
        //返回删除了List的data
        return inteObj.toString();
    }

    public abstract void parseViewList();

    public List<ViewData> getResultList() {
        return mResultList;
    }

    public boolean isLastFlag() {
        return mLastFlag;
    }

    /**
     * Returns the time of the last parsed item, or 0 when nothing was parsed.
     */
    public double getLastTime() {
        if (mDynamicList != null && !mDynamicList.isEmpty()) {
            int last = mDynamicList.size() - 1;
            return mDynamicList.get(last).getTime();
        }
        return 0;
    }
}
