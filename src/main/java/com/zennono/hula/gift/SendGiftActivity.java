/*
 * Lets the user send a gift to a target user, either by tapping a gift in a three-column grid
 * (count 1) or by typing a flower count and pressing the flower button. The target uid, chat id
 * and chat type come from saved state or the launching intent. Both paths go through
 * startSendItem, which prices the item, may ask once per day for confirmation, and hands over to
 * checkCurrency. checkCurrency either opens a prompt when the balance is short or calls
 * sendGiftItem, which records the item and count and sends request -22. A good reply updates the
 * stored balances, posts user event 2004 and returns the item, count and target to the caller
 * before closing.
 */
package com.zennono.hula.gift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GiveItemRespData;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.AssetsPromptDialog;
import com.zennono.hula.core.ui.widgets.ConfirmDialog;
import com.zennono.hula.core.ui.widgets.xview.GridSpaceDecoration2;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.ranking.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SendGiftActivity extends BaseActivity implements HttpReceiver, SimpleOnItemClickListener, View.OnClickListener {

    /**
     * Item and count of the latest send, kept so doFinish can put them in the result intent.
     */
    private int mItemId;
    private int mCount;

    private String mChatId;
    private int mChatType;
    private int mTarget;

    /**
     * Stay 0 when no flower item is found, in which case the flower section is hidden.
     */
    private int mFlowerHits;
    private int mFlowerPrice;

    private View mFlowerTitleView;
    private View mFlowerContentView;
    private ImageView mFlowerPriceIv;
    private TextView mFlowerPriceTv;
    private ImageView mFlowerIconView;
    private EditText mFlowerNumberView;
    private TextView mFlowerScoreView;
    private View mFlowerButtonView;

    private RecyclerView mRecyclerView;
    private GiftListAdapter mAdapter;

    private AssetsPromptDialog mPromptDialog;
    private ConfirmDialog mConfirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_gift_layout);

        getBundle(savedInstanceState);
        initView();
        initActionBar(true, R.string.send_gift_title);
        createTextMenu(R.string.confirm);
        // The confirm text menu starts disabled, and no code in this class turns it on.
        setMenuEnabled(false);
        initAdapter();
        initFlowerInfo();
    }

    private void initView() {
        mFlowerTitleView = findView(R.id.send_gift_flower_title_view);
        mFlowerContentView = findView(R.id.send_gift_flower_content_view);
        mFlowerPriceIv = (ImageView) findView(R.id.send_gift_flower_price_iv);
        mFlowerPriceTv = (TextView) findView(R.id.send_gift_flower_price_tv);
        mFlowerIconView = (ImageView) findView(R.id.send_gift_flower_icon_iv);
        mFlowerNumberView = (EditText) findView(R.id.send_gift_flower_number_et);
        mFlowerScoreView = (TextView) findView(R.id.send_gift_flower_score_tv);
        mFlowerButtonView = findView(R.id.send_gift_flower_button_tv);

        mRecyclerView = (RecyclerView) findView(R.id.send_gift_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        int dp2 = ScreenUtils.dipToPx(this, 2.0F);
        int dp4 = ScreenUtils.dipToPx(this, 4.0F);
        mRecyclerView.addItemDecoration(new GridSpaceDecoration2(dp2, dp4));

        mFlowerButtonView.setOnClickListener(this);

        mFlowerNumberView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // The preview treats any parsed value below 1 as 1: with price 10 and hits 5, "3"
                // shows a cost of 30 and an increase of 15, while an entry parsed as 0 shows 10
                // and 5. The button handler still rejects counts below 1.
                int count = Math.max(StringUtils.parseInt(mFlowerNumberView.getText().toString().trim()), 1);
                int result = mFlowerHits * count;
                int cost = count * mFlowerPrice;

                mFlowerPriceTv.setText(String.valueOf(cost));
                mFlowerScoreView.setText(StringUtils.format(R.string.increase_content, result));
            }
        });
    }

    private void getBundle(Bundle savedInstanceState) {
        // Saved state takes priority over the intent; missing int extras default to 0.
        if (savedInstanceState != null) {
            mChatId = savedInstanceState.getString("chat_id");
            mChatType = savedInstanceState.getInt("chat_type");
            mTarget = savedInstanceState.getInt("uid");
        } else {
            mChatId = getIntent().getStringExtra("chat_id");
            mChatType = getIntent().getIntExtra("chat_type", 0);
            mTarget = getIntent().getIntExtra("uid", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match those read in getBundle so the target survives recreation.
        outState.putString("chat_id", mChatId);
        outState.putInt("chat_type", mChatType);
        outState.putInt("uid", mTarget);
        super.onSaveInstanceState(outState);
    }

    private void initAdapter() {
        mAdapter = new GiftListAdapter(this, this);
        mAdapter.updateList();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initFlowerInfo() {
        // The same lookup as in the flower button handler; its price JSON holds a currency "type"
        // and a unit price under "count", used by the live preview.
        Item item = ItemDBManager.getInstance().getItem(1, 3);
        if (item != null) {
            mFlowerHits = item.getHits();
            ImageLoader.load(this, item.getIcon("icon1"), "_128x128", mFlowerIconView);

            JSONObject json = JsonUtils.toJsonObj(item.getPrice());
            int type = json.optInt("type");
            mFlowerPrice = json.optInt("count");

            HulaTools.setItemPrice(mFlowerPriceIv, mFlowerPriceTv, type, mFlowerPrice);

            mFlowerTitleView.setVisibility(View.VISIBLE);
            mFlowerContentView.setVisibility(View.VISIBLE);
        } else {
            mFlowerTitleView.setVisibility(View.GONE);
            mFlowerContentView.setVisibility(View.GONE);
        }
    }

    private void sendGiftItem(int itemId, int count) {
        mItemId = itemId;
        mCount = count;
        showLoadingDialog(R.string.sending_gift);

        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putInt("uid", mTarget);
        reqData.putInt("iid", itemId);
        reqData.putInt("count", count);
        // conType is fixed at 8 and typeArg carries the chat type taken from the intent or saved
        // state.
        reqData.putInt("conType", 8);
        reqData.putInt("typeArg", mChatType);

        // -22: give item request key
        API.userApi(this, (byte) -22, reqData);
    }

    private void startSendItem(Item item, int count) {
        // An item with an empty price string does nothing, so no dialog and no request follow.
        if (!StringUtils.isEmpty(item.getPrice())) {
            JSONObject json = JsonUtils.toJsonObj(item.getPrice());
            int price = HulaTools.getTotalPrice(json, count);
            int type = json.optInt("type");
            long lastTime = Prefs.getGiftConsumePromptTime();

            // The confirmation shows only when the saved prompt time is not today; if the box is
            // left checked, now is saved, and further sends that day skip the dialog. Either way
            // the send then goes on to checkCurrency.
            if (!DateTime.isToday(lastTime)) {
                String userName = Users.getName(mTarget);
                String currency = HulaTools.getCurrencyText(type);
                String name = LanguageManager.optValue(LanguageManager.CONFIG_ITEM, item.getName(), "code");
                String content = StringUtils.format(R.string.confirm_send_gift_tip, userName, name, count, price, currency);

                showConfirmDialog(content, checked -> {
                    if (checked) {
                        Prefs.setGiftConsumePromptTime(System.currentTimeMillis());
                    }

                    checkCurrency(item, count, type, price);
                });
            } else {
                checkCurrency(item, count, type, price);
            }
        }
    }

    // type 1 is gold, type 2 is diamond
    private void checkCurrency(Item item, int count, int type, int price) {
        // A type other than 1 or 2 matches neither branch, so nothing is sent and no prompt
        // appears.
        if (type == 1) {
            if (AppData.isEnoughGold(price)) {
                sendGiftItem(item.getIid(), count);
            } else {
                showPromptDialog(type);
            }
        } else if (type == 2) {
            if (AppData.isEnoughDiamond(price)) {
                sendGiftItem(item.getIid(), count);
            } else {
                showPromptDialog(type);
            }
        }
    }

    private void showPromptDialog(int type) {
        if (mPromptDialog == null) {
            mPromptDialog = new AssetsPromptDialog(this);
        }

        mPromptDialog.setContentTip(type);
        // Choice 0 opens the task list, and any other choice opens the store.
        mPromptDialog.setListener(which -> {
            if (which == 0) {
                Navigation.startTaskListActivity(this);
            } else {
                Navigation.startStoreActivity(this);
            }
        });

        mPromptDialog.show();
    }

    private void dismissPromptDialog() {
        if (mPromptDialog != null) {
            mPromptDialog.dismiss();
            // Clearing the field makes the next showPromptDialog build a new dialog.
            mPromptDialog = null;
        }
    }

    private void showConfirmDialog(String content, ConfirmDialog.OnDialogConfirmListener listener) {
        // The dialog is built once and reused; its checked state is set only on creation, while
        // the content and listener are replaced on each show so the callback uses the current item
        // and count.
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialog(this);
            mConfirmDialog.setTitle(R.string.hint);
            mConfirmDialog.setConfirmText(R.string.confirm);
            mConfirmDialog.setCancelText(R.string.cancel);
            mConfirmDialog.setChecked(true);
        }

        mConfirmDialog.setContent(content);
        mConfirmDialog.setConfirmListener(listener);
        mConfirmDialog.show();
    }

    private void dismissConfirmDialog() {
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored; a grid tap always sends a count of 1.
        if (position >= 0) {
            startSendItem(mAdapter.getItem(position), 1);
        }
    }

    @Override
    public void onReceiveResult(int key, BaseRespData respData) {
        switch (key) {
            case -22:
                dismissLoadingDialog();

                if (respData.isSuccess()) {
                    GiveItemRespData reqData = (GiveItemRespData) respData;
                    // A response can succeed yet carry a false result, which is shown as an
                    // operation failure without changing balances.
                    if (reqData.isResult()) {
                        AppData.updateCurrency(reqData.getDiamond(), reqData.getGold());

                        UserEvent event = new UserEvent();
                        event.setId(2004);
                        EventBus.getDefault().post(event);

                        doFinish();
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(respData.getDesc());
                }
                break;
        }
    }

    private void doFinish() {
        Intent intent = new Intent();
        // The count goes under the key "result"; all three values are those stored by the latest
        // sendGiftItem.
        intent.putExtra("id", mItemId);
        intent.putExtra("result", mCount);
        intent.putExtra("uid", mTarget);

        setResult(RESULT_OK, intent);
        silentlyFinish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_gift_flower_button_tv) {
            String countStr = mFlowerNumberView.getText().toString().trim();
            if (StringUtils.isEmpty(countStr)) {
                showToast(R.string.send_count_input_tip);
                return;
            }

            int count = StringUtils.parseInt(countStr);
            if (count <= 0) {
                showToast(R.string.send_count_zero_tip);
                return;
            }

            Item item = ItemDBManager.getInstance().getItem(1, 3);
            if (item != null) {
                startSendItem(item, count);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed so neither outlives the activity's window.
        dismissPromptDialog();
        dismissConfirmDialog();
        super.onDestroy();
    }
}
