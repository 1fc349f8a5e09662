/*
 * Holds the like-list data that LikeListData.parse builds from the response body; all parsing is
 * delegated to it.
 */
package com.zennono.hula.core.data;

public class GetLikeRespData extends BaseRespData {
    // like list data
    private LikeListData mData;

    public LikeListData getData() {
        return mData;
    }

	
	@Override
	public void onSetParams(String params) {
		mData = new LikeListData().parse(params);
	}

}
