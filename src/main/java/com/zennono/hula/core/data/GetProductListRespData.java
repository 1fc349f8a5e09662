/*
 * Turns the "list" array of a JSON product response into ProductData entries, one per element, in
 * order.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetProductListRespData extends BaseRespData {
    // product list
    private List<ProductData> list;

    public List<ProductData> getList() {
        return list;
    }
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
            JSONObject jsonObject = JsonUtils.toJsonObj(params);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null) {
                    // The list stays null when params is empty, does not parse, or holds no "list"
                    // array; otherwise a fresh list replaces any earlier one.
                    list = new ArrayList<ProductData>();

                    int length = jsonArray.length();
                    // For an array of two objects, indexes 0 and 1 each yield one ProductData.
                    for (int i = 0; i < length; i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        list.add(new ProductData(jo));
                    }
                }
            }
        }
	}

}
