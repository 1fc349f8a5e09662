/*
 * Lets the user type a keyword, shows a tappable row that echoes it, and on tap sends a user
 * search request whose answer comes back through onReceiveResult. The text watcher alone decides
 * whether that row is visible, and it hides the empty message on every edit. doSearch reads the
 * same trimmed text and opens a loading dialog, which onReceiveResult closes. A successful result
 * with uid 0 shows the empty message; any other uid opens that user's home page.
 */
package com.zennono.hula.contact;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.SearchUserRespData;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.StringUtils;

/**
 * 搜索好友 用户通过关键字查找用户
 */
public class SearchFriendActivity extends BaseActivity implements HttpReceiver {

    /**
     * Tappable row that starts the search; it is visible only while the trimmed input is
     * non-empty.
     */
    private LinearLayout search_friend_search_ll;

    private TextView search_friend_search_text_tv;

    private EditText common_search_bar_et;

    /**
     * Shown only after a successful search returns uid 0, and hidden again on the next edit.
     */
    private TextView search_friend_empty_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend_layout);
        initView();
        initActionBar(true, R.string.search_friends);
    }

    private void initView() {
        common_search_bar_et = findView(R.id.common_search_bar_et);
        search_friend_search_ll = findView(R.id.search_friend_search_ll);
        search_friend_search_text_tv = findView(R.id.search_friend_search_text_tv);
        search_friend_empty_tv = findView(R.id.search_friend_empty_tv);
        // Both start hidden because the field is empty when the screen opens.
        search_friend_search_ll.setVisibility(View.GONE);
        search_friend_empty_tv.setVisibility(View.GONE);
        common_search_bar_et.addTextChangedListener(new SimpleTextChangedListener() {

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit clears an earlier "not found" state so it does not linger under a new
                // keyword.
                search_friend_empty_tv.setVisibility(View.GONE);
                String search = common_search_bar_et.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(search)) {
                    search_friend_search_ll.setVisibility(View.GONE);
                } else {
                    search_friend_search_ll.setVisibility(View.VISIBLE);
                    // The trimmed text is wrapped by high_light_text and then placed into
                    // search_template, and the result is set as HTML so the keyword's markup
                    // renders; typing " tom " puts "tom" into both templates.
                    String keyword = getString(R.string.high_light_text, search);
                    String content = StringUtils.format(R.string.search_template, keyword);
                    CompatUtils.setHtml(search_friend_search_text_tv, content);
                }
            }
        });
        search_friend_search_ll.setOnClickListener(v -> {
            doSearch();
        });
    }

    /**
     * The field is read again at tap time, so the request carries the current trimmed text; the
     * row can only be tapped while that text is non-empty.
     */
    private void doSearch() {
        showLoadingDialog(R.string.find_contact_now);
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putString("keyword", common_search_bar_et.getText().toString().trim());
        // Request code 21 is the value onReceiveResult switches on, and this activity is the
        // receiver.
        API.userApi(SearchFriendActivity.this, (byte) 21, data);
    }

    @Override
    public void onReceiveResult(int reqCode, BaseRespData result) {
        switch (reqCode) {
            case 21:
                // The dialog is closed before the success check, so it closes on both outcomes.
                dismissLoadingDialog();
                if (result.isSuccess()) {
                    SearchUserRespData resp = (SearchUserRespData) result;
                    // A uid of 0 means no user matched, so the prompt row gives way to the empty
                    // message.
                    if (resp.getUid() == 0) {
                        search_friend_empty_tv.setVisibility(View.VISIBLE);
                        search_friend_search_ll.setVisibility(View.GONE);
                    } else {
                        Navigation.startHomePageActivity(SearchFriendActivity.this, RequestCode.HOME_PAGE, resp.getUid());
                    }
                } else {
                    showToast(result.getDesc());
                }
        }
    }
}
