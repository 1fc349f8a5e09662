/*
 * Lists the child areas of one parent area. The parent id comes from the launching intent or,
 * after recreation, from saved state. Picking a child sets RESULT_OK with a "result" extra holding
 * a JSON array of the parent id followed by the child id, then closes the screen.
 */
package com.zennono.hula.area;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.JsonUtils;

public class AreaChildrenActivity extends BaseActivity
        implements SimpleOnItemClickListener {

    private AreaAdapter mAdapter;
    private RecyclerView area_list_rv;
    private int mParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_layout);
        // Must run before initAdapter, which reads mParent to fetch the children.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initActionBar(true, R.string.area);
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A missing extra gives 0, so the list is empty unless an area is stored under id 0.
            mParent = getIntent().getIntExtra("id", 0);
        } else {
            mParent = savedInstanceState.getInt("id", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the parent id across recreation, so getBundle restores the same list.
        outState.putSerializable("id", mParent);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        area_list_rv = findView(R.id.area_list_rv);
        area_list_rv.setHasFixedSize(true);
        area_list_rv.setLayoutManager(new LinearLayoutManager(this));
        area_list_rv.setItemAnimator(new DefaultItemAnimator());
    }

    private void initAdapter() {
        mAdapter = new AreaAdapter(this, this);
        mAdapter.setData(AreaManager.getChildren(mParent));
        area_list_rv.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(int position) {
        AreaMetaData metaData = mAdapter.getItem(position);
        Intent intent = new Intent();
        // For parent 86 and child 1, the extra is the text form of the two-element array [86, 1],
        // which AreaManager.getName and getCountryCode read back.
        intent.putExtra("result", JsonUtils.buildArray(mParent, metaData.getId()).toString());
        setResult(RESULT_OK, intent);
        smoothFinish();
    }
}
