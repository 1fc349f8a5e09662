/*
 * Holds a list of LikeData entries for one did value and a lastFlag, and keeps that list in step
 * with later pages. parse fills it from JSON, insertOf puts a page in front, appendOf adds a page
 * at the end and takes its lastFlag, and updateOf replaces the contents. addLike and removeLike
 * edit single entries by uid. Every merge and edit works on the same list field, which stays null
 * until parse or a merge supplies entries.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeListData implements Serializable {

	private static final long serialVersionUID = -1452600096384718278L;

	private String did;
	private List<LikeData> list;
	private boolean lastFlag;
	
	/**
	 * Empty input leaves this object unchanged, and the same instance is returned so calls can be
	 * chained.
	 */
	public LikeListData parse(String jsonData) {
		if (!StringUtils.isEmpty(jsonData)) {
			parse(JsonUtils.toJsonObj(jsonData));
		}
		return this;
	}

	public LikeListData parse(JSONObject object) {
		if (object != null) {
			setDid(object.optString("did"));
			setLastFlag(object.optBoolean("lastFlag"));
			// The list is replaced only when a "list" array is present, so a response without one
			// keeps the entries already held.
			final JSONArray array = object.optJSONArray("list");
			if (array != null) {
				list = new ArrayList<LikeData>();
				final int size = array.length();
				for (int index = 0; index < size; index++) {
					final JSONObject child = array.optJSONObject(index);
					LikeData data = new LikeData(child);
					list.add(data);
				}
			}
		}
		return this;
	}
	
	/**
	 * Does nothing while the list is null; otherwise the new entry goes to index 0.
	 */
	public void addLike(int uid) {
		if (list != null) {
			LikeData data = new LikeData();
			data.setUid(uid);
			list.add(0, data);
		}
	}

	public void removeLike(int uid) {
		if (list != null) {
			// Removes only the first entry with a matching uid, and the break ends the loop right
			// after the removal so the iterator is not advanced over a modified list.
			for (LikeData item : list) {
				if (item.getUid() == uid) {
					list.remove(item);
					break;
				}
			}
		}
	}
	
	/**
	 * An empty or missing incoming list keeps the current entries, and lastFlag is taken from info
	 * in every case.
	 */
	public void updateOf(LikeListData info) {
		setLastFlag(info.isLastFlag());
		final List<LikeData> data = info.getList();
		if (data != null && !data.isEmpty()) {
			if (null == list) {
				list = new ArrayList<LikeData>(data);
			} else {
				list.clear();
				list.addAll(data);
			}
		}
	}
	
	/**
	 * Prepends without touching lastFlag, for example [A, B] with a page [C] becomes [C, A, B].
	 */
	public void insertOf(LikeListData info) {
		if (info != null) {
			final List<LikeData> data = info.getList();
			if (data != null && !data.isEmpty()) {
				if (null == list) {
					list = new ArrayList<LikeData>(data);
				} else {
					list.addAll(0, data);
				}
			}
		}
	}
	
	/**
	 * With [C, A, B] and a page [D] the list becomes [C, A, B, D]; a null info sets lastFlag to
	 * true with no entries added.
	 */
	public void appendOf(LikeListData info) {
		if (info != null) {
			setLastFlag(info.isLastFlag());
			final List<LikeData> data = info.getList();
			if (data != null && !data.isEmpty()) {
				if (null == list) {
					list = new ArrayList<LikeData>(data);
				} else {
					list.addAll(data);
				}
			}
		} else {
			setLastFlag(true);
		}
	}
	
	public int getSize() {
		return list == null ? 0 : list.size();
	}
	
	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	/**
	 * Returns the held list itself, so callers that change it change this object.
	 */
	public List<LikeData> getList() {
		return list;
	}

	public void setList(List<LikeData> list) {
		this.list = list;
	}

	public boolean isLastFlag() {
		return lastFlag;
	}

	public void setLastFlag(boolean lastFlag) {
		this.lastFlag = lastFlag;
	}
	
}
