/*
 * Picks who may use the room mic. It shows a fixed list of four options, marks the one matching
 * the incoming "id" extra, and returns the tapped option's id as "result", finishing at once. The
 * adapter, view holder and option class are inner classes that share mPermission, the current
 * selection, with the activity.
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

import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.live.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomSettingPermissionActivity extends BaseActivity {

    /**
     * Current mic option id. It defaults to 0, the "everyone" option, when no extra is given, and
     * is replaced by the tapped id just before returning.
     */
    private int mPermission;
    private VoiceRoomSettingTagAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_setting_permission_layout);
        initActionBar(true, R.string.voice_room_setting_permission);
        getBundle(savedInstanceState);
        initAdapter();
    }

    private void initAdapter() {
        RecyclerView listView = findView(R.id.voice_room_setting_permission_list_rv);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setHasFixedSize(true);
        mAdapter = new VoiceRoomSettingTagAdapter();
        listView.setAdapter(mAdapter);
        // The list is filled in the adapter constructor, so it is complete before this
        // notification.
        mAdapter.notifyDataSetChanged();
    }

    private void getBundle(Bundle bundle) {
        if (bundle != null) {
            mPermission = bundle.getInt("id");
        } else {
            mPermission = getIntent().getIntExtra("id", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", mPermission);
        super.onSaveInstanceState(outState);
    }

    public class VoiceRoomSettingTagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTextView;
        private ImageView mSelectedView;

        VoiceRoomSettingTagViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.voice_room_permission_text_tv);
            mSelectedView = view.findViewById(R.id.voice_room_permission_selected_iv);
            view.setOnClickListener(this);
        }

        public void bind(MicPermission value, int current) {
            mTextView.setText(value.getText());
            // Exactly one row shows the check mark when the current value matches an option id. A
            // value matching none of the ids marks no row. INVISIBLE keeps the mark's space so
            // rows stay aligned.
            mSelectedView.setVisibility(current == value.getId() ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition is negative while the holder has no bound position, such as
            // during a layout change, so those taps are ignored.
            if (position >= 0) {
                onItemClick(position);
            }
        }

    }

    /**
     * Maps a row position to its option id. For example, tapping the third row returns 3 and
     * closes the screen without any separate save step.
     */
    public void onItemClick(int position) {
        mPermission = mAdapter.getItem(position).getId();
        Intent intent = new Intent();
        intent.putExtra("result", mPermission);
        setResult(RESULT_OK, intent);
        smoothFinish();
    }

    public class VoiceRoomSettingTagAdapter extends RecyclerView.Adapter<VoiceRoomSettingTagViewHolder> {

        private List<MicPermission> mDataList = new ArrayList<>();

        VoiceRoomSettingTagAdapter() {
            // The order of these entries sets the row positions, 0 to 3, which onItemClick maps
            // back to the ids 0, 2, 3 and 4.
            mDataList.add(new MicPermission(0, getString(R.string.voice_room_mic_permission_everyone)));
            mDataList.add(new MicPermission(2, getString(R.string.voice_room_mic_permission_member)));
            mDataList.add(new MicPermission(3, getString(R.string.voice_room_mic_permission_admin)));
            mDataList.add(new MicPermission(4, getString(R.string.voice_room_mic_permission_owner)));
        }

        @NonNull
        @Override
        public VoiceRoomSettingTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_room_permission_layout, parent, false);
            return new VoiceRoomSettingTagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VoiceRoomSettingTagViewHolder holder, int position) {
            holder.bind(getItem(position), mPermission);
        }

        MicPermission getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

    }

    /**
     * Pairs an option id, the value sent back to the settings screen, with the label text shown in
     * its row.
     */
    public class MicPermission {

        private int id;
        private String text;

        MicPermission(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

    }

}
