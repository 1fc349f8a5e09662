/*
 * Lets the user pick one of several chat background images from a grid and returns the chosen
 * index to the caller. The starting index comes from saved state or from the launching intent.
 * Each tap moves the selection mark, and finishing the screen always delivers the current index as
 * the "result" extra with RESULT_OK.
 */
package com.zennono.hula.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zennono.hula.core.ui.base.BaseActivity;

/**
 * 聊天背景选择页面
 *
 */
public class SettingSelectChatBackgroundActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView background_gv;

    private ChatBackgroundAdapter mAdapter;
    /**
     * Position into the adapter's image array, from 0 to 2, or -1 when nothing is marked.
     */
    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_select_chat_background_layout);

        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initActionBar(true, R.string.select_background);
    }

    /**
     * Saved state takes precedence over the intent, so a recreated screen keeps the user's latest
     * tap instead of the first value passed in; a missing key gives -1.
     */
    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mIndex = savedInstanceState.getInt("background", -1);
        } else {
            Intent intent = getIntent();
            mIndex = intent.getIntExtra("background", -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("background", mIndex);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        background_gv = findView(R.id.setting_select_chat_background_gv);
    }

    private void initAdapter() {
        mAdapter = new ChatBackgroundAdapter();
        background_gv.setAdapter(mAdapter);
        background_gv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mIndex = position;
        // Redrawing the grid moves the mark, since getView compares each position against mIndex.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean onActivityFinish(int from) {
        // The index is returned even if the user tapped nothing, so the caller can get back the
        // value it passed in or -1.
        Intent intent = new Intent();
        intent.putExtra("result", mIndex);
        setResult(Activity.RESULT_OK, intent);
        smoothFinish();
        return true;
    }

    private class ChatBackgroundAdapter extends BaseAdapter {

        /**
         * Order of this array defines the indices stored in mIndex and returned to the caller.
         */
        private int[] mBackground = new int[]{
                R.drawable.chat_background_0,
                R.drawable.chat_background_1,
                R.drawable.chat_background_2,
        };

        @Override
        public int getCount() {
            return mBackground.length;
        }

        @Override
        public Integer getItem(int position) {
            return mBackground[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int resId = getItem(position);
            // Recycled item views are reused, so the image and mark are set on every call to clear
            // what the previous position left behind.
            if (null == convertView) {
                convertView = LayoutInflater.from(SettingSelectChatBackgroundActivity.this)
                        .inflate(R.layout.item_chat_background_layout, null);
            }
            ImageView image_iv = (ImageView) convertView.findViewById(R.id.item_background_image_iv);
            ImageView mark_iv = (ImageView) convertView.findViewById(R.id.item_background_mark_iv);
            image_iv.setImageResource(resId);
            // Only the selected position shows the mark; with mIndex -1 no item shows it.
            mark_iv.setVisibility(mIndex == position ? View.VISIBLE : View.GONE);

            return convertView;
        }
    }
}
