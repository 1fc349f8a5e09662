/*
 * Shows the header of the contacts list: entry rows for new friends, chat groups, follows, fans
 * and nearby users, plus a block of pending friend applications. bind reads a HeaderItem and
 * changes the views only when the item is flagged as changed. With one application it shows that
 * applicant's avatar, name and message in a tip row. With two or more it shows them in a
 * horizontal ApplyAdapter list and puts a count badge on the block. Clicks become action codes 2
 * to 6 passed to onViewAction.
 */
package com.zennono.hula.contact.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennono.hula.contact.R;
import com.zennono.hula.contact.adapter.ApplyAdapter;
import com.zennono.hula.contact.data.ApplyItem;
import com.zennono.hula.contact.data.HeaderItem;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.List;

public class HeaderViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

    private RelativeLayout contact_new_apply_rl;
    private LinearLayout contact_new_apply_tip_ll;
    private TextView contact_new_red_point_tv;
    private ImageView contact_new_apply_icon_iv;
    private TextView contact_new_apply_name_tv;
    private TextView contact_new_apply_desc_tv;
    private RelativeLayout contact_new_friends_rl;
    private ImageView contact_new_friends_iv;
    private TextView contact_new_friends_tv;
    private RelativeLayout contact_chat_group_rl;
    private RelativeLayout contact_follow_rl;
    private RelativeLayout contact_fans_rl;
    private RelativeLayout contact_nearby_user_rl;
    private ApplyAdapter mApplyAdapter;
    private RecyclerView contact_new_apply_list_rv;

    public HeaderViewHolder(View convertView, SimpleViewListener simpleViewListener) {
        super(convertView, simpleViewListener);
        contact_new_apply_rl = (RelativeLayout) convertView.findViewById(R.id.contact_new_apply_rl);
        contact_new_apply_tip_ll = (LinearLayout) convertView.findViewById(R.id.contact_new_apply_tip_ll);
        contact_new_apply_list_rv = (RecyclerView) convertView.findViewById(R.id.contact_new_apply_list_rv);
        contact_new_red_point_tv = (TextView) convertView.findViewById(R.id.contact_new_red_point_tv);
        contact_new_apply_icon_iv = (ImageView) convertView.findViewById(R.id.contact_new_apply_icon_iv);
        contact_new_apply_name_tv = (TextView) convertView.findViewById(R.id.contact_new_apply_name_tv);
        contact_new_apply_desc_tv = (TextView) convertView.findViewById(R.id.contact_new_apply_desc_tv);
        contact_new_friends_rl = (RelativeLayout) convertView.findViewById(R.id.contact_new_friends_rl);
        contact_new_friends_iv = (ImageView) convertView.findViewById(R.id.contact_new_friends_iv);
        contact_new_friends_tv = (TextView) convertView.findViewById(R.id.contact_new_friends_tv);
        contact_chat_group_rl = (RelativeLayout) convertView.findViewById(R.id.contact_chat_group_rl);
        contact_follow_rl = (RelativeLayout) convertView.findViewById(R.id.contact_follow_rl);
        contact_fans_rl = (RelativeLayout) convertView.findViewById(R.id.contact_fans_rl);
        contact_nearby_user_rl = (RelativeLayout) convertView.findViewById(R.id.contact_nearby_user_rl);
        contact_new_friends_rl.setOnClickListener(this);
        contact_chat_group_rl.setOnClickListener(this);
        contact_follow_rl.setOnClickListener(this);
        contact_fans_rl.setOnClickListener(this);
        contact_nearby_user_rl.setOnClickListener(this);
        contact_new_apply_rl.setOnClickListener(this);
        // The adapter is given this holder, so its item clicks can be handled by this holder's
        // onClick.
        mApplyAdapter = new ApplyAdapter(getContext(), this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Spacing is converted from 6 dp to pixels for the current screen.
        contact_new_apply_list_rv.addItemDecoration(new SpacingDecoration(ScreenUtils.dipToPx(getContext(), 6), 0));
        contact_new_apply_list_rv.setHasFixedSize(true);
        contact_new_apply_list_rv.setLayoutManager(manager);
        contact_new_apply_list_rv.setAdapter(mApplyAdapter);
    }



    @Override
    public void bind(ViewData data, int position) {
        HeaderItem headerItem = (HeaderItem)data.getData();
        // The flag is cleared before the views are updated, so binding the same unchanged
        // HeaderItem again does nothing and the views keep whatever they last showed.
        if (headerItem.isChanged()) {
            headerItem.setChanged(false);
            List<ApplyItem> list = headerItem.getApplyList();
            // The apply adapter gets the new list first, whatever its size, so it always holds the
            // latest applications, even when its RecyclerView is hidden.
            mApplyAdapter.updateList(list);
            // With no applications, a null list included, the plain new-friends icon and label
            // come back and the whole apply block is hidden.
            if (list == null || list.isEmpty()) {
                contact_new_friends_iv.setVisibility(View.VISIBLE);
                contact_new_friends_tv.setVisibility(View.VISIBLE);
                contact_new_apply_rl.setVisibility(View.GONE);
            } else {
                // A single application uses the tip row with that applicant's details rather than
                // the horizontal list, and the badge is fixed at "1".
                if (list.size() == 1) {
                    contact_new_friends_iv.setVisibility(View.GONE);
                    contact_new_friends_tv.setVisibility(View.GONE);
                    contact_new_apply_rl.setVisibility(View.VISIBLE);
                    contact_new_apply_list_rv.setVisibility(View.GONE);
                    contact_new_apply_tip_ll.setVisibility(View.VISIBLE);
                    contact_new_red_point_tv.setText("1");
                    setApplyItem(list.get(0));
                } else {
                    contact_new_friends_iv.setVisibility(View.GONE);
                    contact_new_friends_tv.setVisibility(View.GONE);
                    contact_new_apply_rl.setVisibility(View.VISIBLE);
                    contact_new_apply_list_rv.setVisibility(View.VISIBLE);
                    contact_new_apply_tip_ll.setVisibility(View.GONE);
                    int num = list.size();
                    String val;
                    // The badge shows the exact count up to 99 and the more_num string above it;
                    // for example 42 applications show "42" and 150 show the more_num text.
                    if (num > 99) {
                        val = getContext().getString(R.string.more_num);
                    } else {
                        val = String.valueOf(num);
                    }
                    contact_new_red_point_tv.setText(val);
                    mApplyAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setApplyItem(ApplyItem applyItem) {
        ImageLoader.loadNormal(getContext(), applyItem.getAvatar(), contact_new_apply_icon_iv);
        contact_new_apply_name_tv.setText(getName(applyItem.getFid()));
        contact_new_apply_desc_tv.setText(getContent(applyItem.getFid()));
    }

    private String getContent(int fid) {
        // Reads the stored application message for the current user and the applicant's fid; an
        // empty result falls back to the default_apply_content string.
        String content = ApplyDBManager.getInstance().getContent(AppData.getUid(), fid);
        if (StringUtils.isEmpty(content)) {
            content = getContext().getString(R.string.default_apply_content);
        }
        return content;
    }

    private String getName(int uid) {
        return Users.getName(uid);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // No view with the item_new_apply_iv id is looked up in this holder, so this branch
        // handles clicks from other views that use this holder as their listener. Those clicks,
        // the apply block and the new-friends row all report action 2.
        if (id == R.id.item_new_apply_iv) {
            onViewAction(2);
        } else if (id == R.id.contact_new_apply_rl) {
            onViewAction(2);
        } else if (id == R.id.contact_new_friends_rl) {
            onViewAction(2);
        } else if (id == R.id.contact_chat_group_rl) {
            // The remaining entry rows each have their own code: chat groups 3, follows 4, fans 5
            // and nearby users 6. Any other id is ignored.
            onViewAction(3);
        } else if (id == R.id.contact_follow_rl) {
            onViewAction(4);
        } else if (id == R.id.contact_fans_rl) {
            onViewAction(5);
        } else if (id == R.id.contact_nearby_user_rl) {
            onViewAction(6);
        }
    }
}
