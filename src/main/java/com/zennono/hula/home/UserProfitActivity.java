/*
 * Fetches the user's profit figures once when the screen opens and fills an eight-cell table with
 * them. getData shows a loading dialog and sends request -89 with a default request body.
 * onReceiveResult matches that method number, dismisses the dialog and, on success, casts the
 * reply to GetProfitRespData. Each row pairs a user figure with a room figure for today,
 * yesterday, this month and last month. On failure a toast shows the server's description and the
 * cells keep their layout text.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.widget.TextView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetProfitRespData;
import com.zennono.hula.core.ui.base.BaseActivity;

public class UserProfitActivity extends BaseActivity implements HttpReceiver{

    /**
     * ViewN1 holds the user figure and ViewN2 the room figure. N runs from 1 to 4 for today,
     * yesterday, this month and last month.
     */
    private TextView mTime1View1,mTime1View2,mTime2View1,mTime2View2,mTime3View1,mTime3View2,mTime4View1,mTime4View2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profit_layout);
        initActionBar(true, R.string.profit_title);
        initView();
        // Runs after initView because the reply writes into these views.
        getData();
    }

    private void initView(){
        mTime1View1=findView(R.id.user_profit_time1_view1);
        mTime1View2=findView(R.id.user_profit_time1_view2);
        mTime2View1=findView(R.id.user_profit_time2_view1);
        mTime2View2=findView(R.id.user_profit_time2_view2);
        mTime3View1=findView(R.id.user_profit_time3_view1);
        mTime3View2=findView(R.id.user_profit_time3_view2);
        mTime4View1=findView(R.id.user_profit_time4_view1);
        mTime4View2=findView(R.id.user_profit_time4_view2);
    }
    
    private void getData() {
        showLoadingDialog(R.string.get_data_now);
        API.userApi(this, (byte) -89, CommonGeneralReqData.newInstance());
    }
    

    @Override
    public void onReceiveResult(int method, BaseRespData result) {
        if (method == -89) {
            dismissLoadingDialog();
            if (result.isSuccess()) {
                GetProfitRespData data=(GetProfitRespData)result;
                // Each number is shown through String.valueOf with no formatting.
                mTime1View1.setText(String.valueOf(data.getUserToday()));
                mTime1View2.setText(String.valueOf(data.getRoomToday()));
                mTime2View1.setText(String.valueOf(data.getUserYesterday()));
                mTime2View2.setText(String.valueOf(data.getRoomYesterday()));
                mTime3View1.setText(String.valueOf(data.getUserThisMonth()));
                mTime3View2.setText(String.valueOf(data.getRoomThisMonth()));
                mTime4View1.setText(String.valueOf(data.getUserLastMonth()));
                mTime4View2.setText(String.valueOf(data.getRoomLastMonth()));
            }else {
                showToast(result.getDesc());
            }
        }
    }
    
}
