/*
 * Lists every area that has a non-empty ap value, sorted by name. The chosen area's ap is returned
 * without a plus sign as the "result" extra with RESULT_OK, and then the screen closes.
 */
package com.zennono.hula.area;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.ui.base.BaseActivity;

public class AreaCodeActivity extends BaseActivity
        implements SimpleOnItemClickListener {

    private AreaCodeAdapter mAdapter;
    private RecyclerView area_code_list_rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_code_layout);
        initView();
        initAdapter();
        initActionBar(true, R.string.select_area_code);
    }

    private void initView() {
        area_code_list_rv = findView(R.id.area_code_list_rv);
        area_code_list_rv.setHasFixedSize(true);
        area_code_list_rv.setLayoutManager(new LinearLayoutManager(this));
        area_code_list_rv.setItemAnimator(new DefaultItemAnimator());
    }

    private void initAdapter() {
        mAdapter = new AreaCodeAdapter(this, this);
        // The adapter copies the filtered, sorted entries into its own list, so this shared array
        // keeps its order.
        mAdapter.setData(AreaManager.getArray());
        area_code_list_rv.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes the adapter's filtered, name-sorted list, not the AreaManager
        // array, so getItem must come from the adapter.
        AreaMetaData metaData = mAdapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("result", metaData.getAp());
        setResult(RESULT_OK, intent);
        smoothFinish();
    }
}
