/*
 * Shows a recommended group and a list of users taken from GetFeatureRespData. When the next
 * button is pressed, it sends requests to befriend or follow those users and to join the group,
 * then moves on. onCreate restores the data, builds adapter rows for a group section, a friend
 * section and a follow section, and then asks the user cache, the game list request and the group
 * info request to fill in details. Each of those answers, and each user cache event, only calls
 * notifyDataSetChanged, so the holders re-read shared state such as mChatGroup, mGroupNotice and
 * the game table. The button starts a chain of requests (-46, then -45, then 19) whose results
 * arrive in onReceiveResult, and a failure at either of the first two jumps straight to
 * startEnterMain.
 */
package com.zennono.hula.entry2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.R;
import com.zennono.hula.app.EntryManager;
import com.zennono.hula.area.AreaManager;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.FeatureGroupData;
import com.zennono.hula.core.data.FeatureUserData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetFeatureRespData;
import com.zennono.hula.core.data.GetGameListRespData;
import com.zennono.hula.core.data.GetGroupInfoRespData;
import com.zennono.hula.core.data.UpdateUserInfoReqData;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.worker.NotifyController30;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeatureActivity extends BaseActivity implements
        HttpReceiver,View.OnClickListener {

    /**
     * Row kinds stored in each ViewData and switched on in onCreateViewHolder; title rows carry a
     * String, the group row a FeatureGroupData, and friend and follow rows a FeatureUserData.
     */
    private static final int FEATURE_TITLE = 1;
    private static final int FEATURE_FRIEND = 2;
    private static final int FEATURE_FOLLOW = 3;
    private static final int FEATURE_GROUP = 4;

    private View mNextButton;
    private RecyclerView mRecyclerView;
    private FeatureAdapter mAdapter;

    private GetFeatureRespData mFeatureData;
    private EntryManager mEntryManager;

    /**
     * Id of the first group in the feature data; it stays null when there is no group, and then
     * getGroupInfo sends nothing.
     */
    private String mGroupId;
    /**
     * Set by response 61; until then FeatureGroupHolder binds nothing and the group row stays
     * empty.
     */
    private ChatGroup mChatGroup;
    private String mGroupNotice;

    /**
     * User ids chosen by addSubList; they are sent as "fuid" and "follow" in request -46 and
     * passed to NotifyController30 after request 19.
     */
    private List<Integer> mFriendList;
    private List<Integer> mFollowList;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.activity_feature_layout);
        // Must run before initFeatureData, which reads mFeatureData, and initView must create
        // mAdapter before any rows are added to it.
        getBundle(saveInstance);
        initView();
        initFeatureData();
        // Runs after initFeatureData because it reads the id lists that method fills; getGroupInfo
        // likewise needs mGroupId to be set.
        getUserList();
        getGameList();
        getGroupInfo();
        // Registered last and unregistered in onDestroy, so onCacheEvent only fires while the
        // activity is alive.
        EventBus.getDefault().register(this);
    }

    private void getBundle(Bundle bundle) {
        // Saved state, when present, wins over the launching intent; the saved value is the one
        // written in onSaveInstanceState below.
        if(bundle == null) {
            mFeatureData = (GetFeatureRespData)
                    getIntent().getSerializableExtra("data");
        }else {
            mFeatureData = (GetFeatureRespData)
                    bundle.getSerializable("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data",mFeatureData);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mNextButton = findView(R.id.entry_next_step_button);
        mNextButton.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findView(R.id.feature_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new FeatureAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initFeatureData() {
        mFriendList = new ArrayList<>();
        mFollowList = new ArrayList<>();
        // With null data both id lists stay empty, no rows are added, and a later click sends
        // empty id arrays.
        if(mFeatureData != null) {
            List<FeatureGroupData> groupList = mFeatureData.getGroupList();
            if(groupList != null && !groupList.isEmpty()) {
                // Only the first group is shown, and its id is the one sent in request -45.
                FeatureGroupData groupData = groupList.get(0);
                mGroupId = groupData.getGid();
                String title = getString(R.string.feature_list_group);
                mAdapter.addItem(new ViewData(title, FEATURE_TITLE, null));
                mAdapter.addItem(new ViewData(groupData, FEATURE_GROUP, null));
            }

            // Female users are split before male users, so each section lists its female half
            // first; for example, 4 females and 2 males give friend rows F0, F1, M0 and follow
            // rows F2, F3, M1.
            List<ViewData> friendList = new ArrayList<>();
            List<ViewData> followList = new ArrayList<>();
            List<FeatureUserData> femaleList = mFeatureData.getFemaleList();
            if(femaleList != null && !femaleList.isEmpty()) {
                addSubList(femaleList,friendList,followList);
            }

            List<FeatureUserData> maleList = mFeatureData.getMaleList();
            if(maleList != null && !maleList.isEmpty()) {
                addSubList(maleList,friendList,followList);
            }

            // A section title is added only when its section has rows, which keeps each title
            // directly above its rows in adapter order.
            if(!friendList.isEmpty()) {
                String title = getString(R.string.feature_list_friend);
                mAdapter.addItem(new ViewData(title, FEATURE_TITLE, null));
                mAdapter.addList(friendList);
            }

            if(!followList.isEmpty()) {
                String title = getString(R.string.feature_list_follow);
                mAdapter.addItem(new ViewData(title, FEATURE_TITLE, null));
                mAdapter.addList(followList);
            }
            // A single full refresh is done after all rows have been queued.
            mAdapter.notifyDataSetChanged();
        }
    }

    //前一半加为好友，其余为关注
    private void addSubList(List<FeatureUserData> list,
                            List<ViewData> vdList1,List<ViewData> vdList2) {
        // Integer division puts the odd user on the follow side: size 5 gives half 2, so indices
        // 0–1 become friends and 2–4 follows; size 1 gives half 0, so the only user is followed.
        int size = list.size();
        int half = size / 2;
        for(int i = 0;i < size;i++) {
            FeatureUserData userData = list.get(i);
            if(i < half) {
                mFriendList.add(userData.getUid());
                vdList1.add(new ViewData(userData,FEATURE_FRIEND, null));
            }else {
                mFollowList.add(userData.getUid());
                vdList2.add(new ViewData(userData,FEATURE_FOLLOW, null));
            }
        }
    }
    private void getUserList() {
        List<Integer> userIds = new ArrayList<>();
        userIds.addAll(mFriendList);
        userIds.addAll(mFollowList);
        // Asks the user repository about every id; the callback only refreshes the list, so that
        // FeatureUserHolder can read the profiles now in the cache.
        Cache.getUserRepository().checkList(data -> {
            if(mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }, userIds);
    }

    private void getGameList() {
        // The dialog is dismissed in the 90 branch of onReceiveResult, whether the request
        // succeeded or failed.
        showLoadingDialog(R.string.get_game_list_now);
        GeneralReqData data = GeneralReqData.newInstance();
        API.gameApi(this, (byte) 90,data);
    }

    private void getGroupInfo() {
        if(!StringUtils.isEmpty(mGroupId)) {
            CommonGeneralReqData data =
                    CommonGeneralReqData.newInstance();
            data.putString("gid",mGroupId);
            // Response 61 fills mChatGroup and mGroupNotice for the group row.
            API.msgApi(this,(byte) 61,data);
        }
    }

    private void addFeatureFriend() {
        CommonGeneralReqData data =
                CommonGeneralReqData.newInstance();
        // Both id lists are sent as JSON arrays, and the response to -46 decides the next step.
        data.put("fuid", JsonUtils.toJsonArr(mFriendList));
        data.put("follow",JsonUtils.toJsonArr(mFollowList));
        API.userApi(this,(byte) -46,data);
    }

    private void addFeatureGroup() {
        CommonGeneralReqData data =
                CommonGeneralReqData.newInstance();
        data.put("gid",mGroupId);
        API.msgApi(this,(byte) -45,data);
    }

    private void updateFeatureInfo() {
        UpdateUserInfoReqData req = new UpdateUserInfoReqData();
        // The extend field is a JSON object with key "feature" set to 1.
        req.setExtend(JsonUtils.buildJson("feature", 1).toString());
        API.userApi(this, (byte) 19, req);
    }

    private void startEnterMain() {
        if(mEntryManager == null) {
            mEntryManager = new EntryManager(this);
        }
        // Called both at the end of the chain and as the fallback when -46 or -45 fails; the
        // EntryManager is created once and then reused.
        mEntryManager.syncData(8);
    }

    @Override
    public void onReceiveResult(int reqid, BaseRespData respData) {
        // The click chain is -46, then -45, then 19; 90 and 61 are the lookups started in
        // onCreate.
        switch (reqid){
            case 90:
                dismissLoadingDialog();
                if(respData.isSuccess()) {
                    GetGameListRespData data = (GetGameListRespData)
                            respData;
                    // The local game table is replaced as a whole, then the list is refreshed so
                    // that getGameInfo resolves names from the new rows.
                    GameDBManager.getInstance().clearAll();
                    GameDBManager.getInstance().insertList(data.getList());
                    if(mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }else {
                    showToast(respData.getDesc());
                }
                break;
            case -46:
                if(respData.isSuccess()) {
                    addFeatureGroup();
                }else {
                    startEnterMain();
                }
                break;
            case -45:
                if(respData.isSuccess()) {
                    updateFeatureInfo();
                }else {
                    startEnterMain();
                }
                break;

            // This branch does not check isSuccess, so the notification, the session clear and
            // startEnterMain run whatever the update returned.
            case 19:
                NotifyController30.notify30(mFollowList,mFriendList);
                AppData.clearSession(AppData.getUid());
                startEnterMain();
                break;

            case 61:
                if(respData.isSuccess()) {
                    GetGroupInfoRespData data = (GetGroupInfoRespData) respData;
                    // Only the "notice" field of the returned notice JSON is kept for the group
                    // row.
                    mGroupNotice = JsonUtils.getString(data.getNotice(),"notice");
                    mChatGroup = data.getGroup();
                    // The group is stored through IMGroupDBManager under the current uid before
                    // the row is redrawn.
                    if(mChatGroup != null) {
                        mChatGroup.update();
                        IMGroupDBManager.getInstance().insertItem(AppData.getUid(), mChatGroup);
                    }
                    if(mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }else {
                    showToast(respData.getDesc());
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        int id = event.getId();
        // Only event 501 with a positive userId refreshes the list; all other cache events are
        // ignored.
        if(id == 501) {
            int userId = event.getInt("userId");
            if(userId > 0 && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true consumes the back key, so the system back action never finishes this
        // screen.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Exceptions thrown while building or sending the first request are only printed.
        try {
            showLoadingDialog();
            addFeatureFriend();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds section title rows, whose ViewData payload is the String title.
     */
    private class FeatureTitleHolder extends BaseViewHolder<ViewData> {

        private TextView mTitleView;

        FeatureTitleHolder(View view) {
            super(view);
            mTitleView = (TextView) view.findViewById(R.id.feature_item_title_tv);
        }

        @Override
        public void bind(ViewData data, int position) {
            String title = (String) data.getData();
            mTitleView.setText(title);
        }
    }

    private class FeatureUserHolder extends BaseViewHolder<ViewData> {

        private ImageView mIconView;
        private TextView mNameView;
        private TextView mInfoView;
        private TextView mAreaView;
        private TextView mDescView;
        private View mLineView;

        FeatureUserHolder(View view) {
            super(view);

            mIconView = (ImageView) view.findViewById(R.id.feature_user_icon_iv);
            mNameView = (TextView) view.findViewById(R.id.feature_user_name_iv);
            mInfoView = (TextView) view.findViewById(R.id.feature_user_age_tv);
            mAreaView = (TextView) view.findViewById(R.id.feature_user_location_tv);
            mDescView = (TextView) view.findViewById(R.id.feature_user_desc_iv);
            mLineView = view.findViewById(R.id.feature_user_line_view);
        }

        @Override
        public void bind(ViewData data, int position) {
            FeatureUserData userData = (FeatureUserData) data.getData();
            // Profile fields come from the user cache; if the user is not cached yet they are left
            // untouched and filled on a later refresh from getUserList or onCacheEvent.
            UserObject userObject = Cache.getUserRepository().get(userData.getUid());
            if(userObject != null) {
                //加载头像
                ImageLoader.loadNormal(getContext(),userObject.getAvatarUrl(),mIconView);
                mNameView.setText(userObject.getNickName());
                HulaTools.setUserGenderAge(mInfoView, userObject);

                String area = AreaManager.getName(userObject.getRegion(), true);
                mAreaView.setText(area);
                // An empty area name hides the location view instead of leaving a blank gap.
                if(StringUtils.isEmpty(area)) {
                    mAreaView.setVisibility(View.GONE);
                }else {
                    mAreaView.setVisibility(View.VISIBLE);
                }
            }
            mDescView.setText(StringUtils.format(R.string.feature_list_like,getGameInfo(userData.getGame())));
            // The divider is hidden only on the adapter's last row.
            if(position == mAdapter.getItemCount() - 1) {
                mLineView.setVisibility(View.GONE);
            }else {
                mLineView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Joins game names with "、"; for example, ids {3, 7} give the name of 3, then "、", then
         * the name of 7, while a null or empty array gives "".
         */
        private String getGameInfo(int[] gameIds) {
            if(gameIds != null) {
                int count = gameIds.length;
                StringBuilder buffer = new StringBuilder();
                for(int i = 0;i <count;i++) {
                    if(i >0) {
                        buffer.append("、");
                    }
                    String name = GameDBManager.getInstance()
                            .getName(gameIds[i]);
                    // Names looked up in GameDBManager are passed through LanguageManager's game
                    // config, so the text shown depends on the game table loaded by request 90.
                    name = LanguageManager.getValue(LanguageManager.CONFIG_GAME, name);
                    buffer.append(name);
                }
                return buffer.toString();
            }
            return "";
        }
    }


    private class FeatureGroupHolder extends BaseViewHolder<ViewData> {

        private GroupImageView mIconView;
        private TextView mNameView;
        private TextView mInfoView;
        private TextView mDescView;

        FeatureGroupHolder(View view) {
            super(view);

            mIconView = (GroupImageView) view.findViewById(R.id.feature_group_icon_iv);
            mNameView = (TextView) view.findViewById(R.id.feature_group_name_iv);
            mInfoView = (TextView) view.findViewById(R.id.feature_group_info_iv);
            mDescView = (TextView) view.findViewById(R.id.feature_group_desc_iv);
        }

        @Override
        public void bind(ViewData data, int position) {
            // Draws nothing until response 61 sets mChatGroup; a later refresh binds the row
            // again.
            if(mChatGroup != null) {
                mIconView.load(mChatGroup.getGroupIcon(),true);
                mNameView.setText(mChatGroup.getGroupName());
                mInfoView.setText(mGroupNotice);
                mDescView.setText(StringUtils.format(R.string.chat_member_count,
                        mChatGroup.getMemberCount()));
            }
        }
    }

    private class FeatureAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {

        FeatureAdapter(Context context) {
            super(context);
        }

        @Override
        @NonNull
        public BaseViewHolder<ViewData> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(FeatureActivity.this);
            BaseViewHolder holder = null;
            // Friend and follow rows share the user layout; any other view type leaves holder
            // null.
            switch (viewType) {
                case FEATURE_TITLE:
                    View titleView = inflater.inflate(R.layout.item_feature_title_layout,
                            parent, false);
                    holder = new FeatureTitleHolder(titleView);
                    break;
                case FEATURE_FOLLOW:
                case FEATURE_FRIEND:
                    View repView = inflater.inflate(R.layout.item_feature_user_layout,
                            parent, false);
                    holder = new FeatureUserHolder(repView);
                    break;

                case FEATURE_GROUP:
                    View groupView = inflater.inflate(R.layout.item_feature_group_layout,
                            parent, false);
                    holder = new FeatureGroupHolder(groupView);
                    break;
            }

            return holder;

        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder<ViewData> holder, int position) {
            // Rows are read from the adapter's own list in position order, as built by
            // initFeatureData.
            ViewData data = getItem(position);
            holder.bind(data, position);
        }
    }
}
