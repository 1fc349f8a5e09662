/*
 * Lists top-level areas for the user to choose from. Picking an area without children returns a
 * one-element JSON array of its id as the "result" extra. Picking an area with children opens
 * AreaChildrenActivity for a result and passes that screen's result on unchanged, so the caller
 * receives either one id or a parent id with a child id.
 */
package com.zennono.hula.area;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.JsonUtils;

public class AreaSelectActivity extends BaseActivity
        implements SimpleOnItemClickListener {

    private AreaAdapter mAdapter;
    private RecyclerView area_list_rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_layout);
        initView();
        initAdapter();
        initActionBar(true, R.string.area);
    }

    private void initView() {
        area_list_rv = findView(R.id.area_list_rv);
        area_list_rv.setHasFixedSize(true);
        area_list_rv.setLayoutManager(new LinearLayoutManager(this));
        area_list_rv.setItemAnimator(new DefaultItemAnimator());
    }

    private void initAdapter() {
        mAdapter = new AreaAdapter(this, this);
        mAdapter.setData(AreaManager.getArray());
        area_list_rv.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(int position) {
        AreaMetaData metaData = mAdapter.getItem(position);
        // Areas with children never return here directly; their result arrives later through
        // onActivityResult.
        if (metaData.hasChildren()) {
            Navigation.startAreaChildrenActivity(this, RequestCode.AREA_CHILDREN,
                    metaData.getId());
        } else {
            Intent intent = new Intent();
            // For area 10, the extra is the text form of the one-element array [10].
            intent.putExtra("result", JsonUtils.buildArray(metaData.getId()).toString());
            setResult(RESULT_OK, intent);
            smoothFinish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen or a null intent leaves this list open for another pick.
        if (requestCode == RequestCode.AREA_CHILDREN && resultCode == RESULT_OK) {
            if (data != null) {
                // Forwards the child screen's intent as this screen's result, so its "result"
                // extra reaches the caller as it is.
                setResult(RESULT_OK, data);
                silentlyFinish();
            }
        }
    }
}
