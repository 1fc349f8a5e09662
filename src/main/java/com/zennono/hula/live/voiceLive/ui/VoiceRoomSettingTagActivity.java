/*
 * Shows the locally stored tags in a list, marks the one matching the current tag id, and returns
 * the tapped tag's id to the caller. The id comes from saved state or the launching intent's "id"
 * extra, and it survives recreation through onSaveInstanceState. The inner adapter and view holder
 * read the activity's mTagId when binding. A tap travels from the holder's click listener to
 * onItemClick, which puts the tag's tid in a "result" extra, sets RESULT_OK and finishes.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.mgt.TagDBManager;
import com.zennono.hula.core.db.model.LiveTag;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.live.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomSettingTagActivity extends BaseActivity {

    /**
     * Id of the tag to mark as selected; it is 0 when the intent carries no "id" extra, and then
     * no row is marked unless some tag has tid 0.
     */
    private int mTagId;
    private VoiceRoomSettingTagAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_setting_tag_layout);
        initActionBar(true, R.string.voice_room_setting_tag);
        // Must run before initAdapter so the first bind already compares rows against the right
        // id.
        getBundle(savedInstanceState);
        initAdapter();
    }

    private void initAdapter() {
        RecyclerView recyclerView = (RecyclerView) findView(R.id.voice_room_setting_tag_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        mAdapter = new VoiceRoomSettingTagAdapter();
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mTagId = savedInstanceState.getInt("id");
        } else {
            mTagId = getIntent().getIntExtra("id", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so the id is in the bundle that getBundle reads back after
        // recreation.
        outState.putInt("id", mTagId);
        super.onSaveInstanceState(outState);
    }

    public void onItemClick(int position) {
        // The tapped tag's tid becomes the result; the activity finishes right after, so no rebind
        // shows the new mark.
        mTagId = mAdapter.getItem(position).getTid();
        Intent intent = new Intent();
        intent.putExtra("result", mTagId);
        setResult(RESULT_OK, intent);
        smoothFinish();
    }

    public class VoiceRoomSettingTagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTextView;
        private ImageView mSelectedView;

        VoiceRoomSettingTagViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.voice_room_tag_text_tv);
            mSelectedView = (ImageView) itemView.findViewById(R.id.voice_room_tag_selected_iv);
            itemView.setOnClickListener(this);
        }

        public void bind(LiveTag item, int selectedTagId) {
            mTextView.setText(LanguageManager.getValue(LanguageManager.CONFIG_TAG, item.getName()));
            // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not
            // they are selected.
            mSelectedView.setVisibility((selectedTagId == item.getTid()) ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives a negative value while the holder has no bound position,
            // for example during a removal, so such taps are dropped instead of indexing the list.
            final int position = getAdapterPosition();
            if (position >= 0) {
                onItemClick(position);
            }
        }
    }

    public class VoiceRoomSettingTagAdapter extends RecyclerView.Adapter<VoiceRoomSettingTagViewHolder> {

        private List<LiveTag> mDataList;

        VoiceRoomSettingTagAdapter() {
            // The adapter keeps its own list filled once at construction, so later changes in the
            // tag store don't appear until the screen is rebuilt.
            mDataList = new ArrayList<>();
            mDataList.addAll(TagDBManager.getInstance().getList());
        }

        @NonNull
        @Override
        public VoiceRoomSettingTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_voice_room_tag_layout, parent, false);
            return new VoiceRoomSettingTagViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull VoiceRoomSettingTagViewHolder holder, int position) {
            LiveTag item = getItem(position);
            holder.bind(item, mTagId);
        }

        LiveTag getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }
}
