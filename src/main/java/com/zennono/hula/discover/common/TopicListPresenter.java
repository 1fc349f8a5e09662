/*
 * Drives a topic list screen by turning row taps, server replies and app-wide events into
 * navigation, dialogs and adapter updates. onCreate builds the adapter and registers on EventBus,
 * and onDestroy unregisters and drops it, so the subscriber methods only run between them. Taps
 * arrive in onAction as numeric codes with an untyped data array, and each code reads its own data
 * layout. Network replies come back through onReceiveResult, keyed by result id, and either fill
 * the list page by page or patch counts on rows already shown. Sending a flower and entering a
 * voice room are multi-step: the first may pause for a confirmation dialog that returns through
 * onEvent, and the second may pause for a permission result in onPermissionsResult, with the room
 * id kept in mTempRid meanwhile.
 */
package com.zennono.hula.discover.common;

import android.graphics.Rect;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.DeleteDynamicRespData;
import com.zennono.hula.core.data.DynamicResultRespData;
import com.zennono.hula.core.data.GetCommentRespData;
import com.zennono.hula.core.data.SendFlowerRespData;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.GenericUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.TopicListAdapter;
import com.zennono.hula.discover.core.data.DataImporter;
import com.zennono.hula.discover.core.data.TopicListImporter;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.rtc.RtcManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Passed as the listener into TopicListAdapter, so rows report taps back through onAction with
 * this instance.
 */
public class TopicListPresenter extends DynamicListPresenter implements SimpleViewListener {

    /**
     * Given to TopicListImporter on every page parse, so it shapes how each reply is turned into
     * rows.
     */
    private int mTopicType;
    /**
     * Room id kept between linkToTarget and enterLiveRoom, because the permission answer can
     * arrive later in onPermissionsResult; a value of zero or less makes enterLiveRoom do nothing.
     */
    private int mTempRid;

    /**
     * Created in onCreate and set to null in onDestroy, which is why several callbacks check it
     * for null before use.
     */
    private TopicListAdapter mAdapter;

    public TopicListPresenter(BaseActivity activity, BaseFragment fragment, int topicType) {
        super(activity, fragment);
        this.mTopicType = topicType;
    }

    @Override
    public void onCreate() {
        // The adapter has to exist before any page reply reaches onReceiveResult, which adds rows
        // to it.
        mAdapter = new TopicListAdapter(mActivity, this);
        mViewModel.setAdapter(mAdapter);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        // Skips a second load while one is in flight; mLoading is reset in both the success and
        // failure branches of the page reply.
        if(!mLoading){
            showLoading(R.string.loading_now);
            super.onStart();
        }
    }

    @Override
    public void onAction(int type, int position, View view, Object... data) {
        switch (type) {
            case 102: {
                // The layout of data depends on the action code; here data[0] must be an int uid,
                // and a different type would throw ClassCastException on the cast.
                int uid = (int) data[0];
                Navigation.startHomePageActivity(mActivity, RequestCode.HOME_PAGE, uid);
                break;
            }
            case 101: {
                String topic = (String) data[0];
                Navigation.startTopicListActivity(mActivity, topic);
                break;
            }
            case 103: {
                int uid = (int) data[0];
                String name = Users.getNickName(uid);
                Navigation.startFriendApplyActivity(mActivity, RequestCode.FRIEND_APPLY, uid, name);
                break;
            }
            case 108: {
                Dynamic dynamic = (Dynamic) data[0];
                forwardDynamic(dynamic);
                break;
            }
            case 109: {
                String content = (String) data[0];
                copyContent(content);
                break;
            }
            case 106: {
                String did = (String) data[0];
                Dynamic dynamic = (Dynamic) data[1];
                // Takes the screen rectangle of the image view inside the tapped row, wrapped in a
                // list, and hands it to the media screen together with the dynamic's images,
                // starting at index 0.
                ArrayList bounds = GenericUtils.toArrayList(ViewTools.getViewRect(ViewTools.getView(view, R.id.topic_item_image_iv)));
                Navigation.startMediaDisplayActivity(mActivity, did, 0, bounds, dynamic.getImages());
                break;
            }
            case 110: {
                CommentData comment = (CommentData) data[0];
                // Replying to one's own comment is not offered
                if(comment.getOwner() != AppData.getUid()){
                    // The reply is tied to the comment's dynamic id and its tid from the adapter,
                    // plus the comment id and owner, and the list then scrolls to that dynamic's
                    // comment rows.
                    String tid = mAdapter.getTid(comment.getDid());
                    String name = Users.getName(comment.getOwner());
                    mViewModel.showCommentPanel(comment.getDid(), tid, comment.getCid(), comment.getOwner(), name);
                    int index = mAdapter.findComments(comment.getDid());
                    mViewModel.scrollToPosition(index);
                }
                break;
            }
            case 107: {
                String did = (String) data[0];
                String tid = mAdapter.getTid(did);
                mViewModel.showCommentPanel(did, tid, null, 0, null);
                // A top-level comment passes null cid, 0 owner and null name; the scroll goes to
                // the row for this did that has view type 11.
                int index = mAdapter.findIndex(did, 11);
                mViewModel.scrollToPosition(index);
                break;
            }
            case 111: {
                CommentData comment = (CommentData) data[0];
                mViewModel.showCommentMenuDialog(comment);
                break;
            }
            case 119: {
                Rect rect = (Rect) data[0];
                Dynamic dynamic = (Dynamic) data[1];
                sendFlower(rect, dynamic);
                break;
            }
            case 121: {
                Dynamic dynamic = (Dynamic) data[0];
                mViewModel.showDynamicMenuDialog(dynamic);
                break;
            }
            case 105: {
                String label = (String) data[0];
                // Codes 105 and 114 both open the same topic screen with the tapped label.
                Navigation.startTopicActivity(mActivity, label, null, mHideLabel);
                break;
            }
            case 114: {
                String label = (String) data[0];
                Navigation.startTopicActivity(mActivity, label, null, mHideLabel);
                break;
            }
            case 122: {
                Dynamic dynamic = (Dynamic) data[0];
                linkToTarget(dynamic);
                break;
            }
            case 120: {
                String url = (String) data[0];
                // The browser opens with an empty title and the tapped url.
                Navigation.startBrowserActivity(mActivity, "", url);
                break;
            }
        }
    }

    private void forwardDynamic(Dynamic dynamic){
        ShareInfo shareInfo = new ShareInfo();
        // The share is built as type 2 and points at the source dynamic through both setForward
        // and the DyExtend source id, owner and text.
        shareInfo.setType(2);
        shareInfo.setSubclass(dynamic.getSubclass());
        shareInfo.setMediaList(dynamic.getImages());
        shareInfo.setForward(dynamic.getDid());
        DyExtend dyExtend = new DyExtend();
        dyExtend.setSourceOwner(dynamic.getOwner());
        dyExtend.setSourceID(dynamic.getDid());
        dyExtend.setSource(dynamic.getContent());
        dyExtend.copy(dynamic.getDyExtend());
        shareInfo.setDyExtend(dyExtend);
        Navigation.startDynamicPostActivity(mActivity, shareInfo);
    }

    private void linkToTarget(Dynamic dynamic){
        DyExtend extend = dynamic.getDyExtend();
        if (extend != null) {
            // Subclass chooses the target: 1 enters a game, 2 a voice room, 3 a web page; any
            // other value, or a dynamic with no DyExtend, does nothing.
            switch (dynamic.getSubclass()) {
                case 1: {
                    int gameId = StringUtils.parseInt(extend.getExtraId());
                    GameManager.enterGame(mActivity, gameId);
                    break;
                }
                case 2: {
                    // Stored before the permission check so that the later permission callback can
                    // still find the room id.
                    mTempRid = StringUtils.parseInt(extend.getExtraId());
                    // Voice room needs a permission first; continued in onPermissionsResult
                    if (Permissions.check(mActivity, mFragment, 1013, true)) {
                        enterLiveRoom();
                    }
                    break;
                }
                case 3: {
                    Navigation.startBrowserActivity(mActivity, extend.getOriginTitle(), extend.getOriginUrl());
                    break;
                }
            }
        }
    }

    private void enterLiveRoom(){
        // Blocks entry when the extra id parsed to zero or a negative number.
        if (mTempRid <= 0) {
            return;
        }
        // Engine types 1 and 3 each show their own toast and stop; any other engine type opens the
        // voice room.
        if (RtcManager.getEngineTypo() == 1) {
            mActivity.showToast(R.string.engine_occupied_tip_call_live);
        } else if(RtcManager.getEngineTypo() == 3){
            mActivity.showToast(R.string.engine_occupied_tip_game_live);
        } else{
            Navigation.startVoiceLiveActivity(mActivity, mTempRid);
        }
    }

    @Override
    public void onEvent(int event, Object... data) {
        // Event 120 brings back the confirmation shown in sendFlower: data[0] is the don't-remind
        // flag, and data[1] to data[3] are the same rect, item and dynamic that were passed to
        // showConfirmDialog.
        super.onEvent(event, data);
        if (event == 120) {
            boolean dontRemind = (boolean) data[0];
            if(dontRemind){
                // Saving the current time makes DateTime.isToday true for the rest of the day, so
                // sendFlower then goes straight to startSendFlower.
                Prefs.setGiftConsumePromptTime(System.currentTimeMillis());
            }
            Rect rect = (Rect) data[1];
            Item item = (Item) data[2];
            Dynamic dynamic = (Dynamic) data[3];
            startSendFlower(rect, item, dynamic);
        }
    }

    private void sendFlower(Rect bound, Dynamic dynamic) {
        // Sending to one's own dynamic is refused with a toast before any item lookup.
        if(AppData.getUid() == dynamic.getOwner()){
            showToast(R.string.send_gift_to_self_tip);
            return;
        }
        // With no matching item or an empty price string the tap is ignored without feedback.
        Item item = ItemDBManager.getInstance().getItem(1, 3);
        if (item == null || StringUtils.isEmpty(item.getPrice())) return;
        JSONObject priceObj = JsonUtils.toJsonObj(item.getPrice());
        // The dialog shows the total for a count of 1 from HulaTools.getTotalPrice, and the
        // price's "type" field selects the currency text.
        int price = HulaTools.getTotalPrice(priceObj, 1);
        int type = priceObj.optInt("type");
        // Ask for confirmation at most once a day
        if(!DateTime.isToday(Prefs.getGiftConsumePromptTime())){
            String nickName = Users.getName(dynamic.getOwner());
            String payType = HulaTools.getCurrencyText(type);
            String gift = LanguageManager.optValue(LanguageManager.CONFIG_ITEM, item.getName(), "code");
            String message = StringUtils.format(R.string.confirm_send_gift_tip, nickName, gift, 1, price, payType);
            mViewModel.showConfirmDialog(message, bound, item, dynamic);
        }else {
            startSendFlower(bound, item, dynamic);
        }
    }

    /**
     * Checks the balance by the price's "type": 1 checks gold, 2 checks diamonds, and any other
     * type does nothing; on a short balance a prompt for that type is shown instead.
     */
    private void startSendFlower(Rect bound, Item item, Dynamic dynamic){
        JSONObject priceObj = JsonUtils.toJsonObj(item.getPrice());
        int price = priceObj.optInt("count");
        int type = priceObj.optInt("type");
        if(type == 1){
            if (AppData.isEnoughGold(price)) {
                // The view-model step with the bounds runs before the request is sent, so it does
                // not wait for the server reply.
                mViewModel.sendFlower(bound);
                sendFlowerItem(item, dynamic);
            } else {
                mViewModel.showPromptDialog(type);
            }
        }else if(type == 2){
            if(AppData.isEnoughDiamond(price)){
                mViewModel.sendFlower(bound);
                sendFlowerItem(item, dynamic);
            }else{
                mViewModel.showPromptDialog(type);
            }
        }
    }

    private void sendFlowerItem(Item item, Dynamic dynamic){
        // When no repository is set the request is skipped; a reply comes back to onReceiveResult
        // as id 117.
        if (mRepository != null) {
            mRepository.sendFlower(this, dynamic.getDid(), dynamic.getOwner(), item.getIid());
        }
    }

    @Override
    public void onReceiveResult(int resultId, BaseRespData result) {
        // Ids -39 to -42 are all handled as one page of topics.
        switch (resultId) {
            case -39:
            case -40:
            case -41:
            case -42:
                if (result.isSuccess()) {
                    DataImporter importer = new TopicListImporter(mHideLabel, mTopicType);
                    importer.parse(result.getParams());
                    // The importer's last-page flag and last time set up the next page request
                    // through setStartTime.
                    mLastFlag = importer.isLastFlag();
                    setStartTime(importer.getLastTime());
                    if (mAdapter != null) {
                        // mFromStart marks a refresh, so old rows are cleared before the new ones
                        // go in; otherwise the page is appended. On the last page an ending row of
                        // view type 10 is added after the results.
                        if (mFromStart) {
                            mAdapter.clearList();
                        }
                        mAdapter.addList(importer.getResultList());
                        if (mLastFlag) {
                            mAdapter.addItem(new ViewData(null, 10, "data_ending"));
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    dismissLoading();
                    // Both branches dismiss loading, stop running, reset mLoading and end the
                    // swipe; completeTask runs only after a successful page.
                    stopRunning();
                    completeTask();
                    mLoading = false;
                    if(mViewModel != null) {
                        mViewModel.swipeFinish();
                    }
                } else {
                    dismissLoading();
                    stopRunning();
                    showToast(result.getDesc());
                    mLoading = false;
                    if(mViewModel != null) {
                        mViewModel.swipeFinish();
                    }
                }
                break;
            case 82: {
                if (result.isSuccess()) {
                    GetCommentRespData resp = (GetCommentRespData) result;
                    // The fetched comments are written into the adapter and then the whole list is
                    // redrawn.
                    mAdapter.updateComments(resp.getData());
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(result.getDesc());
                }
                break;
            }
            case 80: {
                if (result.isSuccess()) {
                    DynamicResultRespData resp = (DynamicResultRespData) result;
                    if (resp.isResult()) {
                        // A successful comment updates the stored count first and then fetches the
                        // comment list again with getComments(this, did, 0, 0).
                        mAdapter.updateCommentSize(resp.getDid(), resp.getCount());
                        mAdapter.notifyDataSetChanged();
                        getComments(this, resp.getDid(), 0, 0);
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(result.getDesc());
                }
                break;
            }
            case 81: {
                if (result.isSuccess()) {
                    DeleteDynamicRespData resp = (DeleteDynamicRespData) result;
                    if (resp.isResult()) {
                        // Removes the comment and sets the new count; when isResult is false
                        // nothing is shown.
                        mAdapter.deleteComment(resp.getDid(), resp.getCid(), resp.getCount());
                        mAdapter.notifyDataSetChanged();
                        getComments(this, resp.getDid(), 0, 0);
                    }
                } else {
                    showToast(result.getDesc());
                }
                break;
            }
            case 117: {
                if (result.isSuccess()) {
                    SendFlowerRespData resp = (SendFlowerRespData) result;
                    // The server's total replaces the flower count on the matching row.
                    mAdapter.updateFlowerSize(resp.getDid(), resp.getTotal());
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(result.getDesc());
                }
                break;
            }
            case 83: {
                if (result.isSuccess()) {
                    DynamicResultRespData resp = (DynamicResultRespData) result;
                    if (resp.isResult()) {
                        // Posts event 1006 with type 2, which this presenter also receives in
                        // onDynamicEvent to remove the group, so the delete reaches every
                        // subscriber the same way.
                        DynamicEvent event = new DynamicEvent();
                        event.setId(1006);
                        event.put("type", 2);
                        event.put("dynamicId", resp.getDid());
                        EventBus.getDefault().post(event);
                    } else {
                        showToast(R.string.delete_failed);
                    }
                } else {
                    showToast(result.getDesc());
                }
                break;
            }
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, int[] grantResults) {
        super.onPermissionsResult(requestCode, grantResults);
        // Request code 1013 matches linkToTarget and uses the room id stored in mTempRid there.
        if(requestCode == 1013){
            if(Permissions.granted(grantResults)){
                enterLiveRoom();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event) {
        switch (event.getId()) {
            // Ids 304 and 305 only trigger a full redraw of the list.
            case 304:
            case 305:
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        switch (event.getId()) {
            case 1005: {
                if(mAdapter != null && event.getBoolean("result")){
                    int type = event.getInt("type");
                    String json = event.getString("dynamic");
                    // Only a successful post of type 2 with a non-empty JSON is inserted, and it
                    // gets the same hide-label setting as rows loaded from pages.
                    if(type == 2 && !StringUtils.isEmpty(json)){
                        Dynamic dynamic = new Dynamic(json).parseJson();
                        dynamic.setHideLabel(mHideLabel);
                        int index = mAdapter.insertTopic(dynamic);
                        // Two inserted rows are signalled from the index insertTopic returns, and
                        // then the whole list is redrawn.
                        mAdapter.notifyItemRangeInserted(index, 2);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 1006:{
                if(mAdapter != null){
                    int type = event.getInt("type");
                    String did = event.getString("dynamicId");
                    if(type == 2 && !StringUtils.isEmpty(did)){
                        mAdapter.deleteGroup(did);
                        mAdapter.notifyDataSetChanged();
                        // The comment panel for the removed dynamic is closed as well, so it does
                        // not stay open for a row that is gone.
                        mViewModel.closeCommentPanel(did);
                        // Reload when too few topics are left
                        if(mAdapter.getItemCount(11) < 5){
                            onRefresh();
                        }
                    }
                }
                break;
            }
            case 1010: {
                if(mAdapter != null){
                    String did = event.getString("dynamicId");
                    if(!StringUtils.isEmpty(did)){
                        // The forward total from the event replaces the stored count for that
                        // dynamic.
                        long total = event.getLong("total");
                        mAdapter.updateForwardSize(did, total);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            // Ids 501 and 505 both cause a full redraw.
            case 501:
            case 505: {
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event){
        // Only id 2001 redraws the list; other user events are ignored.
        if(event.getId() == 2001){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering comes before clearing mAdapter, so events stop being delivered before the
        // adapter is gone.
        EventBus.getDefault().unregister(this);
        mAdapter = null;
        super.onDestroy();
    }
}
