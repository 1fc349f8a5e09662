/*
 * Feeds a RecyclerView with one flat list that holds both task rows and group title rows.
 * updateList turns each UserQuestData whose state is not 4 into a type-2 row. Each row's group id
 * is its subclass as a string, and one type-1 title row is added per group for subclasses 2 and 1.
 * sortList has to run after updateList, because a title is appended after the first task of its
 * group, not before it. removeItem and removeTitle edit the same mDataList in place, and none of
 * these methods raise an adapter change notification. Type-1 rows bind through TaskTitleView and
 * all others through TaskViewHolder, which fills its views from the Quest stored under the row's
 * qid.
 */
package com.zennono.hula.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.UserQuestData;
import com.zennono.hula.core.db.mgt.QuestDBManager;
import com.zennono.hula.core.db.model.Quest;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.home.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class TaskListAdapter extends RecyclerView.Adapter<BaseViewHolder<ViewData>> {

    private Context mContext;
    /**
     * Rows in display order. Each row's getType() is also its RecyclerView view type, with 1 for a
     * title and 2 for a task.
     */
    private List<ViewData> mDataList;
    /**
     * Receives the adapter position when a task row's receive button is tapped; it may be null,
     * and onClick checks for that.
     */
    private SimpleOnItemClickListener mListener;

    public TaskListAdapter(Context ctx, SimpleOnItemClickListener listener) {
        mContext = ctx;
        mListener = listener;
        mDataList = new ArrayList<>();
    }

    public void updateList(List<UserQuestData> list) {
        // Old rows are dropped first, so a null or empty list leaves the adapter with no rows.
        mDataList.clear();
        if (list == null || list.isEmpty()) {
            return;
        }
        boolean hasDaily = false;
        boolean hasRandom = false;
        for (UserQuestData data : list) {
            // Quests in state 4 get no row at all.
            if (data.getState() != 4) {
                // The group id is the subclass as text, so subclass 2 gives "2". Subclasses other
                // than 1 and 2 still get task rows, but no title.
                mDataList.add(new ViewData(data, 2, String.valueOf(data.getSubclass())) );
                if (data.getSubclass() == 2) { // 每日任务
                    // The title is appended right after the first daily task, so it sits below
                    // that task until sortList moves it up. The flag keeps it to one title per
                    // group, which the comparator relies on.
                    if (!hasDaily) {
                        mDataList.add(new ViewData(null, 1, String.valueOf(data.getSubclass())));
                        hasDaily = true;
                    }
                } else if (data.getSubclass() == 1) { // 随机任务
                    if (!hasRandom) {
                        mDataList.add(new ViewData(null, 1, String.valueOf(data.getSubclass())));
                        hasRandom = true;
                    }
                }
            }
        }
    }

    /**
     * 对任务排序
     * 1. 先按子类型 分组 从小到大
     * 2. 同分组中可领取的在前 再按id从小到大排列
     */
    public void sortList() {
        // Rows are ordered by group id, then row type, then state 3 first, then qid. Two title
        // rows never reach the casts below, because updateList adds at most one title per group.
        Collections.sort(mDataList, (o1, o2) -> {
            String g1 = o1.getGroupId();
            String g2 = o2.getGroupId();
            if (!StringUtils.equals(g1, g2)) { // 组不同
                // This is plain string order, so "1" sorts before "2" and random tasks come before
                // daily ones. A subclass of 10 would give "10" and land before "2".
                return o1.getGroupId().compareTo(o2.getGroupId());
            }
            // 同组时 按类型 不同类型时 title 在data前面
            if (o1.getType() != o2.getType()) {
                // Title type 1 is lower than task type 2, so each title ends up at the top of its
                // group.
                return Integer.compare(o1.getType(), o2.getType());
            }
            // 同组 同类型
            UserQuestData q1 = (UserQuestData) o1.getData();
            UserQuestData q2 = (UserQuestData) o2.getData();
            // Only state 3 is lifted. For example, states 3 and 1 put the state-3 row first, while
            // states 1 and 2 count as equal here and fall through to the qid order.
            if (q1.getState() != q2.getState()) { // 可领取在前面
                if (q1.getState() == 3) {
                    return -1;
                } else if (q2.getState() == 3) {
                    return 1;
                }
            }
            // Remaining ties resolve by ascending quest id, so qid 5 comes before qid 12.
            return Integer.compare(q1.getQid(), q2.getQid());
        });
    }

    /**
     * 从列表中移除某个任务
     * @param qid 任务id
     * @param gid 分组id
     * @return 返回同一子分组中剩余的任务数量
     */
    public int removeItem(int qid, int gid) {
        // Walks every row rather than stopping at the match, so the count covers all remaining
        // task rows of group gid. For example, three tasks in the group with one matching qid
        // returns 2. Title rows are skipped by the type check. If nothing matches, nothing is
        // removed and the full group size is returned.
        int count = 0;
        Iterator<ViewData> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            ViewData data = iterator.next();
            if (StringUtils.equals(data.getGroupId(), gid) && data.getType() == 2) {
                UserQuestData questData = (UserQuestData) data.getData();
                if (questData != null && questData.getQid() == qid) { // 找到了
                    // Removing through the iterator keeps the walk valid, whereas removing from
                    // the ArrayList directly would throw ConcurrentModificationException on the
                    // next step.
                    iterator.remove();
                } else {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 移除某个子分组的标题
     * @param gid 子分组
     */
    public void removeTitle(int gid) {
        // Removes at most one row, the first type-1 row of group gid, which matches updateList's
        // one-title-per-group rule.
        Iterator<ViewData> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            ViewData data = iterator.next();
            if (StringUtils.equals(data.getGroupId(), gid) && data.getType() == 1) {
                iterator.remove();
                break;
            }
        }
    }

    @NonNull
    @Override
    public BaseViewHolder<ViewData> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which is the row's type. Value 1 inflates the group
        // header layout, and every other value inflates the task layout.
        if (viewType == 1) { // 标题 每日任务 随机任务
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_task_group_layout, parent, false);
            return new TaskTitleView(view);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_task_layout, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<ViewData> holder, int position) {
        holder.bind(getItem(position), position);
    }

    public ViewData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        ViewData data = getItem(position);
        return data.getType();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Binds a type-2 row. Only the receive button, not the whole item, triggers the click
     * listener.
     */
    class TaskViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

        private TextView mProgressView;
        private TextView mTitleView;
        private TextView mContentView;
        private TextView mRewardView;
        private ImageView mRewardImage;
        private TextView mExpView;
        private Button mReceiveBtn;

        TaskViewHolder(View itemView) {
            super(itemView);
            mProgressView = itemView.findViewById(R.id.task_item_progress_tv);
            mTitleView = itemView.findViewById(R.id.task_item_title_tv);
            mContentView = itemView.findViewById(R.id.task_item_content_tv);
            mRewardView = itemView.findViewById(R.id.task_item_reward_tv);
            mRewardImage = itemView.findViewById(R.id.task_item_reward_iv);
            mExpView = itemView.findViewById(R.id.task_item_exp_tv);
            mReceiveBtn = itemView.findViewById(R.id.task_item_receive_btn);
            mReceiveBtn.setOnClickListener(this);
        }

        @Override
        public void bind(ViewData data, int position) {
            UserQuestData questData = (UserQuestData) data.getData();
            // Name, description, params and reward come from the Quest stored under the qid, while
            // the UserQuestData supplies only progress and state.
            Quest quest = QuestDBManager.getInstance().getItem(questData.getQid());
            if (quest != null) {
                setTaskTitle(quest.getName());
                setTaskContent(quest.getDesc());
                setTaskProgress(questData.getProgress(), quest.getParams());
                setTaskReward(quest.getReward());
                setTaskState(questData.getState());
            } else {
                // For an unknown qid the text fields are blanked, so a reused holder does not keep
                // another quest's text.
                mProgressView.setText("");
                mTitleView.setText("");
                mRewardView.setText("");
                mExpView.setText("");
                mContentView.setText("");
                mReceiveBtn.setText("");
            }
        }

        private void setTaskReward(String reward) {
            // The reward string is parsed as JSON, and HulaTools fills the reward image, reward
            // text and exp text from it. An empty string clears all three.
            if (!StringUtils.isEmpty(reward)) {
                JSONObject object = JsonUtils.toJsonObj(reward);
                HulaTools.setReward(mRewardImage, mRewardView, object);
                HulaTools.setRewardExp(mExpView, object);
            } else {
                mRewardImage.setImageDrawable(null);
                mRewardView.setText("");
                mExpView.setText("");
            }
        }

        private void setTaskTitle(String title) {
            // The quest name is not shown directly; it is used as a key into the task language
            // config.
            String name = LanguageManager.optValue(LanguageManager.CONFIG_TASK, title, "code");
            mTitleView.setText(name);
        }

        private void setTaskContent(String content) {
            String desc = LanguageManager.optValue(LanguageManager.CONFIG_TASK, content, "code");
            mContentView.setText(desc);
        }

        private void setTaskProgress(int progress, String params) {
            // Progress text uses the params JSON's count, and progress is capped at that count.
            // For example, progress 7 with count 5 is formatted with 5 and 5. A missing count
            // reads as 0, which gives 0 and 0. Without params, or when parsing yields null, the
            // text is the literal 0/0.
            if (!StringUtils.isEmpty(params)) {
                JSONObject object = JsonUtils.toJsonObj(params);
                if (object != null) {
                    int count = object.optInt("count");
                    progress = Math.min(progress, count);
                    String text = StringUtils.format(R.string.percent_content, progress, count);
                    mProgressView.setText(text);
                    return;
                }
            }
            mProgressView.setText("0/0");
        }

        /**
         * 更新按钮状态
         * @param state   任务状态 3 可领取 4 已完成 其他 未完成
         */
        private void setTaskState(int state) {
            switch (state) {
                case 3:  // 快去领取
                    mReceiveBtn.setBackgroundResource(R.drawable.task_claim_btn);
                    mReceiveBtn.setText(R.string.reward_item_claim);
                    break;
                case 4:   // 已完成
                    mReceiveBtn.setBackgroundResource(R.drawable.task_take_btn);
                    mReceiveBtn.setText(R.string.have_completed);
                    break;
                // Any state other than 3 and 4 shows the accept label, with the same background as
                // state 4.
                default:
                    mReceiveBtn.setBackgroundResource(R.drawable.task_take_btn);
                    mReceiveBtn.setText(R.string.accept_an_assignment);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition counts title rows too, so the listener gets an index that
                // works with getItem. It can be RecyclerView.NO_POSITION when the holder's item is
                // no longer in the adapter.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * 显示每日、随机的title
     */
    class TaskTitleView extends BaseViewHolder<ViewData> {
        private TextView mTextView;

        TaskTitleView(View itemView) {
            super(itemView);
            // The header layout's root view is itself the TextView, so it is cast rather than
            // looked up by id.
            this.mTextView = (TextView) itemView;
        }

        @Override
        public void bind(ViewData viewData, int position) {
            // Group "2" shows the daily label, and any other group, including "1", shows the
            // random label.
            if (StringUtils.equals(viewData.getGroupId(), 2)) {
                mTextView.setText(R.string.daily_task);
            } else {
                mTextView.setText(R.string.random_task);
            }
        }
    }
}
