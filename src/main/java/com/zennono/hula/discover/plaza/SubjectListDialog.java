/*
 * Presents a centered dialog listing subjects in ascending index order and reports the chosen one
 * to an OnSubjectListListener before closing. The caller drives the StateLayout through
 * showLoading, showRefresh and clearState and supplies data through update; a retry tap on the
 * StateLayout becomes onSubjectRefresh on the listener. The inner adapter holds the list, and the
 * view holder reads it back by adapter position on click.
 */
package com.zennono.hula.discover.plaza;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennono.hula.core.db.model.Subject;
import com.zennono.hula.core.ui.widgets.StateLayout;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.discover.R;

import java.util.Collections;
import java.util.List;

public class SubjectListDialog extends Dialog implements StateLayout.OnRefreshListener {

    private RecyclerView subject_option_list_rv;
    private StateLayout subject_state_view;

    private SubjectOptionAdapter mAdapter;

    private OnSubjectListListener mListener;

    SubjectListDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);

        // Must come before setContentView, since Android rejects window features requested after
        // content is set; setContentView in turn must precede initView, whose findViewById calls
        // need the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_subject_list_layout);

        initView();
        // Runs after initView because it attaches to the RecyclerView found there.
        initAdapter();
        initWindowSize();
    }

    private void initView() {
        setCanceledOnTouchOutside(true);

        subject_option_list_rv = (RecyclerView) findViewById(R.id.subject_option_list_rv);
        subject_state_view = (StateLayout) findViewById(R.id.subject_state_view);

        subject_option_list_rv.setHasFixedSize(true);
        subject_option_list_rv.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        subject_option_list_rv.setLayoutManager(layoutManager);

        subject_state_view.setRefreshListener(this);
    }

    private void initWindowSize() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dipToPx(getContext(), 56.0F);
            // Divides before multiplying, so the remainder is dropped first; for example, a 1921
            // px tall screen gives 1921 / 5 = 384, times 4 = 1536.
            params.height = ScreenUtils.getScreenHeight(getContext()) / 5 * 4;

            window.setAttributes(params);
        }
    }

    private void initAdapter() {
        mAdapter = new SubjectOptionAdapter();
        subject_option_list_rv.setAdapter(mAdapter);
    }

    public void setListener(OnSubjectListListener listener) {
        mListener = listener;
    }

    public void showLoading() {
        subject_state_view.startLoading();
    }

    /**
     * Shows the retry state only when there is nothing to list; if items are already shown it
     * clears the state so they stay visible.
     */
    public void showRefresh() {
        if (mAdapter.getItemCount() == 0) {
            subject_state_view.setRefresh(R.string.retry);
        } else {
            subject_state_view.clearState();
        }
    }

    public void clearState() {
        subject_state_view.clearState();
    }

    /**
     * A null list leaves the old items in place, though the adapter is still told to redraw.
     */
    public void update(List<Subject> list) {
        mAdapter.updateList(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStateRefresh() {
        if (mListener != null) {
            mListener.onSubjectRefresh();
        }
    }

    private class SubjectOptionAdapter extends RecyclerView.Adapter<SubjectOptionViewHolder> {

        private List<Subject> mDataList;

        /**
         * Keeps and sorts the caller's own list object, so the caller sees it reordered;
         * Collections.sort is stable, so subjects with equal index keep their order.
         * Integer.compare avoids the overflow that subtracting indices could cause.
         */
        void updateList(List<Subject> list) {
            if (list != null) {
                mDataList = list;
                Collections.sort(mDataList, (o1, o2) -> Integer.compare(o1.getIndex(), o2.getIndex()));
            }
        }

        /**
         * Valid only for positions below getItemCount; with no list set it would fail, which the
         * RecyclerView avoids because the count is 0 then.
         */
        Subject getItem(int position) {
            return mDataList.get(position);
        }

        @NonNull
        @Override
        public SubjectOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_subject_option_layout, parent, false);
            return new SubjectOptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectOptionViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        @Override
        public int getItemCount() {
            return mDataList == null ? 0 : mDataList.size();
        }
    }

    private class SubjectOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView subject_option_text_tv;

        SubjectOptionViewHolder(View itemView) {
            super(itemView);

            subject_option_text_tv = (TextView) itemView.findViewById(R.id.subject_option_text_tv);
            itemView.setOnClickListener(this);
        }

        public void bind(Subject subject) {
            subject_option_text_tv.setText(subject.getTitle());
        }

        @Override
        public void onClick(View view) {
            // Looks the subject up by the holder's current adapter position. The dialog closes
            // after a tap whether or not a listener is set.
            if (mListener != null) {
                Subject subject = mAdapter.getItem(getAdapterPosition());
                mListener.onSubjectOptionClick(subject);
            }

            dismiss();
        }
    }

    /**
     * onSubjectOptionClick fires once per tap on a row, just before the dialog closes;
     * onSubjectRefresh fires when the StateLayout's retry is tapped, and the listener is expected
     * to reload and call update.
     */
    public interface OnSubjectListListener {

        void onSubjectOptionClick(Subject subject);

        void onSubjectRefresh();
    }
}
