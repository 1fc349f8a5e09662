/*
 * Builds a report against one user from a checklist of reasons, a free-text explanation and an
 * optional picked image. The reasons come from a string array, and each row is tagged with its
 * index. Clicking a row toggles that index in mReasonMap, and the commit item shows only while at
 * least one reason is selected. onMenuItemClick checks that a picked image file still exists, then
 * doReport sends request 24 with a JSON content string. The reply either closes the screen with
 * RESULT_OK or shows a toast.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报界面
 */
public class UserReportActivity extends BaseActivity implements HttpReceiver, View.OnClickListener{

    private LinearLayout user_report_reason_list_ll;
    private EditText user_report_reason_explain_et;
    private ImageView user_report_add_image_iv;
    
    private int mUserId;
    /**
     * Keyed by index into mReasonArr. Only the keys go into the report; the values are the reason
     * texts.
     */
    private Map<Integer,String> mReasonMap;//所有选中的举报原因
    private String mPath;//图片path
    /**
     * Loaded from resources in initData; onClick looks up a row's text here by its index.
     */
    private String[] mReasonArr;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_report_layout);
        getBundle(savedInstanceState);
        initView();
        initData();
        initActionBar(true, R.string.report);
        createTextMenu(R.string.commit);
    }
    
    private void initView() {
        user_report_reason_list_ll=findView(R.id.user_report_reason_list_ll);
        user_report_reason_explain_et=findView(R.id.user_report_reason_explain_et);
        user_report_add_image_iv=findView(R.id.user_report_add_image_iv);
        user_report_add_image_iv.setOnClickListener(this);
    }
    
    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            this.mUserId=getIntent().getIntExtra("uid", 0);
        }else {
            this.mUserId=savedInstanceState.getInt("uid", 0);
        }
        // The map is created here, so getBundle must run before any reason row can be clicked.
        mReasonMap= new HashMap<Integer,String>();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        super.onSaveInstanceState(outState);
    }
    
    private void initData() {
        // Each reason row gets full width and a fixed height of 44dp converted to pixels.
        int height=ScreenUtils.dipToPx(this, 44f);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        mReasonArr=getResources().getStringArray(R.array.report_reason);
        final int length=mReasonArr.length;
        for (int i = 0; i < length; i++) {
            View itemView=LayoutInflater.from(this).inflate(R.layout.item_report_reason_layout, null);
            TextView reasonTv=(TextView)itemView.findViewById(R.id.item_report_reason_tv);
            reasonTv.setText(mReasonArr[i]);
            // The index tag marks the view as a reason row. onClick uses a non-null tag to tell
            // rows apart from the image button, and the same index picks the text.
            itemView.setTag(i);
            itemView.setOnClickListener(this);
            user_report_reason_list_ll.addView(itemView,params);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_report_add_image_iv) {
            Navigation.startMediaGalleryActivity(this, RequestCode.MEDIA_GALLERY, true);
        } else if (v.getTag()!=null) {//举报理由
            // The check icon is looked up inside the clicked row, so each click toggles only that
            // row's box.
            ImageView tagIv=(ImageView) v.findViewById(R.id.item_report_check_iv);
            int position=(Integer)v.getTag();
            if (mReasonMap.containsKey(position)) {
                mReasonMap.remove(position);
                tagIv.setImageResource(R.drawable.item_checkbox_normal);
            }else {
                mReasonMap.put(position, mReasonArr[position]);
                tagIv.setImageResource(R.drawable.item_checkbox_checked);
            }
            // Example: selecting rows 0 and 2 and then unselecting 0 leaves {2}, and the item
            // stays visible. Unselecting 2 as well empties the map and hides it.
            boolean isVisible=mReasonMap.size()>0?true:false;
            setMenuVisible(isVisible);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case RequestCode.MEDIA_GALLERY:
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<MediaInfo> selectedList=(ArrayList<MediaInfo>)data.getSerializableExtra("selected_list");
                if (selectedList != null && !selectedList.isEmpty()) {
                    // Only the first selected item is used. Its path replaces any earlier pick and
                    // is previewed in the add-image button.
                    mPath=selectedList.get(0).getFile();
                    ImageLoader.loadLocal(this,mPath, user_report_add_image_iv);
                }
            }
            break;
        }
    }
    
    @Override
    public void onMenuItemClick() {
        // With no image picked the report is sent directly. With one picked, a file that no longer
        // exists stops the send with a toast.
        if (!StringUtils.isEmpty(mPath)) {
            if(!FileUtils.exists(mPath)){
             showToast(R.string.file_not_exist_or_error);
            }else {
                showLoadingDialog(R.string.submit_now);
                doReport(null);
            }
        }else {
            showLoadingDialog(R.string.submit_now);
            doReport(null);
        }
    }

    private void doReport(String key) {
        CommonGeneralReqData data= new CommonGeneralReqData();
        JSONObject object= new JSONObject();
        try {
            // putOpt skips null values, so "image" appears in the JSON only when key is non-null.
            object.putOpt("image", key);
            object.putOpt("explain", user_report_reason_explain_et.getText().toString().trim());
            // "reason" is a JSON array of the selected indices, not of their texts.
            object.putOpt("reason", JsonUtils.toJsonArr(mReasonMap.keySet()));
        } catch (JSONException e) {
            // A JSON error is only logged, and the fields put before it are still sent.
            e.printStackTrace();
        }
        // The report goes out as type 1 on the reported user, with the JSON above as its "content"
        // string.
        data.putInt("type", 1);
        data.putInt("uid", mUserId);
        data.putString("content", object.toString());
        API.userApi(this, (byte) 24, data);
    }
    
    @Override
    public void onReceiveResult(int method, BaseRespData result) {
        if (method == 24) {
            dismissLoadingDialog();
            // A report counts as done only when isSuccess is true and the result flag is also
            // true. A false flag shows the report-failed toast, and a failed reply shows the
            // server's description.
            if (result.isSuccess()) {
                if (((ResultRespData)result).isResult()) {
                    showToast(R.string.report_success);
                    setResult(RESULT_OK);
                    smoothFinish();
                }else {
                    showToast(R.string.report_failed);
                }
            }else{
                showToast(result.getDesc());                
            }
        }
    }
    
}
