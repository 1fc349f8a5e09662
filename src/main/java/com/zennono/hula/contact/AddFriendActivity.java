/*
 * Shows the user's own union id and offers ways to add a friend: friend search, a QR-code dialog
 * built from the current user, the phone address book, or a code scanner. Taps on the four views
 * are routed through onClick. A successful scan returned with RequestCode.CAPTURE is handed to
 * Jumper. The QR-code dialog is created on first use and dismissed when the activity is destroyed.
 */
package com.zennono.hula.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.code.QRCodeDialog;
import com.zennono.hula.code.utils.Jumper;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.StringUtils;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    private TextView mUnionIdView;
    /**
     * Created on the first tap on the QR-code view and reused after that; onDestroy dismisses it
     * and clears the reference.
     */
    private QRCodeDialog mQRCodeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_layout);
        // initView must run before initData, because initData writes into mUnionIdView and
        // initView is what looks that view up.
        initView();
        initData();
        initActionBar(true, R.string.add_friends);
    }

    private void initView()
    {
        mUnionIdView = (TextView) findView(R.id.add_friend_union_id_tv);

        findView(R.id.add_friend_search_view).setOnClickListener(this);
        findView(R.id.add_friend_my_qr_code_iv).setOnClickListener(this);
        findView(R.id.add_friend_by_contacts_view).setOnClickListener(this);
        findView(R.id.add_friend_by_scan_code_view).setOnClickListener(this);
    }

    private void initData()
    {
        mUnionIdView.setText(StringUtils.format(R.string.my_union_id, AppData.getUnionId()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_friend_search_view)
        {
            Navigation.startSearchFriendActivity(this, RequestCode.SEARCH_FRIEND);
        } else if (id == R.id.add_friend_my_qr_code_iv)
        {
            // Repeated taps reuse one dialog instance, but the user model is read fresh from
            // AppData on each tap.
            if (mQRCodeDialog == null)
                mQRCodeDialog = new QRCodeDialog(this);
            mQRCodeDialog.show(AppData.getUserModel());
        } else if (id == R.id.add_friend_by_contacts_view)
        {
            Navigation.startAddressBookActivity(this, RequestCode.ADDRESS_BOOK);
        } else if (id == R.id.add_friend_by_scan_code_view)
        {
            Navigation.startCaptureActivity(this, RequestCode.CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan launched with RequestCode.CAPTURE is handled here; a cancelled scan or a
        // missing intent does nothing.
        if (requestCode == RequestCode.CAPTURE && resultCode == RESULT_OK && data != null)
        {
            // The decoded text is read from the "decode_result" extra and passed to Jumper
            // unchanged, so it is null if the scanner did not set that extra.
            String result = data.getStringExtra("decode_result");
            Jumper.getInstance().jump(this, result);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving its activity window.
        if (mQRCodeDialog != null)
        {
            mQRCodeDialog.dismiss();
            mQRCodeDialog = null;
        }
        super.onDestroy();
    }
}
