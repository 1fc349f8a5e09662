package com.zennono.hula.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.BuyVipRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetUserCurrencyRespData;
import com.zennono.hula.core.data.GetUserVipRespData;
import com.zennono.hula.core.db.mgt.VipDBManager;
import com.zennono.hula.core.db.model.Vip;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's VIP and the VIP grades of the local table, each bought with the currency its price
 * names.
 */
public class VipActivity extends BaseActivity implements HttpReceiver {

    private ImageView mMedalView;
    private TextView mStateView;

    private final List<Vip> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_layout);
        initActionBar(true, R.string.vip_title);
        mMedalView = findView(R.id.vip_medal_iv);
        mStateView = findView(R.id.vip_state_tv);

        // Grades missing from the table are skipped. Their order follows the table's list.
        for (Integer vid : VipDBManager.getInstance().getList()) {
            Vip vip = VipDBManager.getInstance().getItem(vid);
            if (vip != null) {
                mList.add(vip);
            }
        }
        ListView listView = findView(R.id.vip_list_lv);
        listView.setAdapter(new VipAdapter());

        // The locally stored VIP shows at once, without an expiry, until the server's reply
        // arrives.
        setState(AppData.getVip(), 0);
        showLoadingDialog(R.string.get_data_now);
        // The current VIP and its expiry are read from the server (-88).
        API.userApi(this, (byte) -88, CommonGeneralReqData.newInstance());
    }

    /**
     * Shows "none" for vip <= 0 and hides the medal. The date is left out when expire <= 0.
     */
    private void setState(int vip, long expire) {
        HulaTools.setUserVipMedal(mMedalView, vip);
        mMedalView.setVisibility(vip > 0 ? View.VISIBLE : View.GONE);
        if (vip <= 0) {
            mStateView.setText(R.string.vip_none);
        } else if (expire > 0) {
            mStateView.setText(StringUtils.format(R.string.vip_state, HulaTools.getUserVipName(this, vip),
                    DateTime.getShortDate(expire)));
        } else {
            mStateView.setText(HulaTools.getUserVipName(this, vip));
        }
    }

    private void buy(Vip vip) {
        showLoadingDialog(R.string.dispose_now);
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putInt("vid", vip.getVid());
        // On success the loading dialog stays up through the currency read that follows.
        API.userApi(this, (byte) -80, data);
    }

    @Override
    public void onReceiveResult(int type, BaseRespData resp) {
        switch (type) {
            case -88:
                dismissLoadingDialog();
                if (resp.isSuccess()) {
                    GetUserVipRespData data = (GetUserVipRespData) resp;
                    // The stored VIP is updated before the screen, so other readers of AppData
                    // agree with it.
                    AppData.updateVip(data.getVip());
                    setState(data.getVip(), data.getExpire());
                } else {
                    showToast(resp.getDesc());
                }
                break;
            case -80:
                if (!resp.isSuccess()) {
                    dismissLoadingDialog();
                    showToast(resp.getDesc());
                } else if (((BuyVipRespData) resp).isResult()) {
                    BuyVipRespData data = (BuyVipRespData) resp;
                    AppData.updateVip(data.getVip());
                    setState(data.getVip(), data.getExpire());
                    // The reply has no balances: the price paid is read back with the currency.
                    API.userApi(this, (byte) 18, CommonGeneralReqData.newInstance());
                } else {
                    dismissLoadingDialog();
                    showToast(R.string.operation_failed);
                }
                break;
            case 18:
                // If this read fails, the new VIP is already stored, and only the bought message
                // is replaced by the error.
                dismissLoadingDialog();
                if (resp.isSuccess()) {
                    GetUserCurrencyRespData data = (GetUserCurrencyRespData) resp;
                    AppData.updateCurrency(data.getDiamond(), data.getGold());
                    UserEvent event = new UserEvent();
                    // Posted only after the new balances are stored.
                    event.setId(2004);
                    EventBus.getDefault().post(event);
                    showToast(R.string.vip_bought);
                } else {
                    showToast(resp.getDesc());
                }
                break;
        }
    }

    private class VipAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Vip getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; the list does not change after onCreate.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every field is set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(VipActivity.this).inflate(R.layout.item_vip_layout, parent, false);
            }
            Vip vip = getItem(position);
            HulaTools.setUserVipMedal(convertView.findViewById(R.id.vip_item_medal_iv), vip.getLevel());
            TextView nameView = convertView.findViewById(R.id.vip_item_name_tv);
            nameView.setText(HulaTools.getUserVipName(VipActivity.this, vip.getLevel()));
            TextView durationView = convertView.findViewById(R.id.vip_item_duration_tv);
            durationView.setText(StringUtils.format(R.string.vip_duration, vip.getDuration()));
            HulaTools.setItemPrice(convertView.findViewById(R.id.vip_item_price_iv),
                    convertView.findViewById(R.id.vip_item_price_tv), vip.getPrice());
            // The listener is replaced on every bind, so a reused row buys the grade it now shows.
            convertView.findViewById(R.id.vip_item_buy_btn).setOnClickListener(v -> buy(vip));
            return convertView;
        }
    }
}
