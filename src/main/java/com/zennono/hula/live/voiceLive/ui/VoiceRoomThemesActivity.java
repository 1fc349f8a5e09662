/*
 * Shows voice room themes in a two-column grid and lets the user apply or buy one for the room
 * given by the "id" extra. On start it asks the server for the user's owned themes; each request
 * shows a loading dialog, and onReceiveResult dismisses it in the case matching the command byte
 * that was sent. A tap stores the theme's id in mTargetId. Free (type 1) or owned themes are
 * applied at once, while any other theme opens a confirm dialog whose confirm button sends a
 * purchase. When a server reply reports success, the pending id becomes the current theme, the
 * grid reselects it, and the active live room and event bus listeners are told.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.BuyLiveThemeResultRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetUserLiveThemeListRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.model.LiveTheme;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.xview.GridSpaceDecoration;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomThemeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class VoiceRoomThemesActivity extends BaseActivity implements HttpReceiver, SimpleOnItemClickListener {

    /**
     * Theme currently applied to the room, seeded from the "data" extra and changed only after the
     * server confirms a set or a purchase.
     */
    private int mThemeId;
    private int mRoomId;
    /**
     * Theme picked by the last tap and awaiting a reply; unlike the other two ids it is not kept
     * in saved state.
     */
    private int mTargetId;

    private VoiceRoomThemeAdapter mAdapter;

    /**
     * Created once on first use and reused for later purchases, with its text and confirm action
     * replaced each time.
     */
    private MessageDialog mBuyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voice_room_themes_layout);
        initActionBar(true, R.string.voice_room_title_themes);

        getBundle(savedInstanceState);
        initView();
        getThemeList();
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mRoomId = savedInstanceState.getInt("id");
            mThemeId = savedInstanceState.getInt("data");
        } else {
            mRoomId = getIntent().getIntExtra("id", 0);
            mThemeId = getIntent().getIntExtra("data", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", mRoomId);
        outState.putInt("data", mThemeId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {

        RecyclerView recyclerView = (RecyclerView) findView(R.id.voice_room_theme_list_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridSpaceDecoration(ScreenUtils.dipToPx(this, 4.0F)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new VoiceRoomThemeAdapter(this);
        recyclerView.setAdapter(mAdapter);
    }

    private void getThemeList() {
        showLoadingDialog(R.string.get_data_now);
        // The reply comes back through onReceiveResult under the same command byte, where the
        // owned list is loaded.
        API.liveApi(this, (byte) -76, CommonGeneralReqData.newInstance());
    }

    private void buyLiveTheme(int themeId) {
        showLoadingDialog(R.string.setting_now);
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putInt("lrid", mRoomId);
        reqData.putInt("themeId", themeId);
        // Sends the same lrid and themeId payload as setLiveTheme and differs only in the command
        // byte.
        API.liveApi(this, (byte) -74, reqData);
    }

    private void setLiveTheme(int themeId) {
        showLoadingDialog(R.string.setting_now);
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putInt("lrid", mRoomId);
        reqData.putInt("themeId", themeId);
        API.liveApi(this, (byte) -78, reqData);
    }

    @Override
    public void onReceiveResult(int command, BaseRespData data) {
        switch (command) {
            // set theme
            case -78:
                dismissLoadingDialog();
                if (data.isSuccess()) {
                    // Two levels of failure: isSuccess covers the request itself and shows the
                    // server's description, while isResult covers the operation and shows a
                    // generic save-failed toast.
                    if (((ResultRespData) data).isResult()) {
                        // mTargetId still holds the theme tapped before the request, so it becomes
                        // the applied theme only now.
                        mThemeId = mTargetId;
                        mAdapter.setSelected(mThemeId);
                        mAdapter.notifyDataSetChanged();

                        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                        if (liveRoom != null) {
                            // Updates the in-memory room if one is active; when no room is open
                            // only the event carries the change.
                            liveRoom.updateRoomTheme(mThemeId);
                        }
                        VoiceEvent event = new VoiceEvent();
                        event.setId(2128);
                        event.put("themId", mThemeId);
                        EventBus.getDefault().post(event);

                    } else {
                        showToast(R.string.save_failed);
                    }
                } else {
                    showToast(data.getDesc());
                }
                break;
            // owned theme list
            case -76:
                dismissLoadingDialog();
                if (data.isSuccess()) {
                    GetUserLiveThemeListRespData respData = (GetUserLiveThemeListRespData) data;
                    mAdapter.updateOwnedList(respData.getList());
                    // Reselects after loading the owned list so the highlight reflects the theme
                    // passed in when the screen opened.
                    mAdapter.setSelected(mThemeId);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(data.getDesc());
                }
                break;
            // buy theme
            case -74:
                dismissLoadingDialog();
                if (data.isSuccess()) {
                    BuyLiveThemeResultRespData respData = (BuyLiveThemeResultRespData) data;
                    if (respData.isResult()) {
                        mThemeId = mTargetId;
                        // Records the purchase with its expiry so that isOwner sees it, and
                        // tapping this theme again applies it instead of asking to buy.
                        mAdapter.addTheme(mThemeId, respData.getExpireTime());
                        mAdapter.setSelected(mThemeId);
                        mAdapter.notifyDataSetChanged();
                        // The reply carries the new diamond and gold balances after the purchase,
                        // which replace the app's stored currency.
                        AppData.updateCurrency(respData.getDiamond(), respData.getGold());

                        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                        if (liveRoom != null) {
                            // A successful purchase also applies the theme to the room, with no
                            // separate set request.
                            liveRoom.updateRoomTheme(mThemeId);
                        }
                        UserEvent event = new UserEvent();
                        event.setId(2004);
                        EventBus.getDefault().post(event);

                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(data.getDesc());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        if (position >= 0) {
            LiveTheme item = mAdapter.getItem(position);
            mTargetId = item.getTid();
            // type 1 themes need no purchase
            if (item.getType() == 1) {
                setLiveTheme(mTargetId);
            } else {
                if (mAdapter.isOwner(mTargetId)) {
                    setLiveTheme(mTargetId);
                } else {
                    // mTargetId is already set above, so the dialog's confirm action buys this
                    // theme.
                    showBuyDialog(item);
                }
            }
        }
    }

    private void showBuyDialog(LiveTheme item) {
        if (mBuyDialog == null) {
            mBuyDialog = new MessageDialog(this);
            mBuyDialog.setTitleText(R.string.hint);
            mBuyDialog.setCancelable(true);
            mBuyDialog.setCancelBtn(R.string.cancel);
            mBuyDialog.setConfirmBtn(R.string.confirm);
        }

        String name = LanguageManager.getValue(LanguageManager.CONFIG_THEME, item.getName());
        String consume = getConsume(item.getPrice());
        int extend = item.getExtend("duration");
        // The message is filled with the formatted price, the localized theme name and the theme's
        // "duration" extend value, in that order.
        mBuyDialog.setContent(StringUtils.format(R.string.voice_room_buy_theme_tip,
                new Object[]{consume, name, extend}));

        // The lambda reads mTargetId when confirm is pressed, not when the dialog is built, so
        // each showing's listener replaces the last.
        mBuyDialog.setOnDialogConfirmListener(() -> buyLiveTheme(mTargetId));

        mBuyDialog.show();
    }

    /**
     * Reads a price JSON with "type" and "count". Type 1 is formatted as gold and type 2 as
     * diamond, and anything else gives an empty string. Because optInt yields 0 for a missing key,
     * a price without "type" also gives "". Example: {"type":2,"count":100} gives the diamond
     * string with 100.
     */
    private String getConsume(String priceJson) {
        String result = "";
        JSONObject jsonObject = JsonUtils.parseJsonObj(priceJson);
        int count = jsonObject.optInt("count");
        if (jsonObject.optInt("type") == 1) {
            result = StringUtils.format(R.string.activity_reword_gold, count);
        } else if (jsonObject.optInt("type") == 2) {
            result = StringUtils.format(R.string.activity_reword_diamond, count);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        if (mBuyDialog != null) {
            // Dismissed here so the dialog's window is not left attached to the destroyed
            // activity.
            mBuyDialog.dismiss();
        }
        super.onDestroy();
    }
}
