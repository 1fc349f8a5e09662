/*
 * Emoticon panel that pages grids of smilies in a ViewPager, with a dot indicator and two buttons
 * that jump to the static or common section. Grid taps arrive through mGridListener. On page type
 * 1 they insert or delete codes in the bound EditText via SmiliesInput, and on type 2 they are
 * forwarded to the SmiliesListener. Page changes recolour the two buttons by page type. Child
 * views exist after construction, but the pager has pages only after init, and taps edit text at
 * the right size only after bind and setSize.
 */
package com.zennono.hula.smilies.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennono.hula.core.simple.SimpleOnPageChangeListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.PageIndicatorLayout;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.smilies.R;
import com.zennono.hula.smilies.adapter.SPagerAdapter;
import com.zennono.hula.smilies.data.SmiliesItem;
import com.zennono.hula.smilies.data.SmiliesPage;
import com.zennono.hula.smilies.factory.SmiliesFactory;
import com.zennono.hula.smilies.listener.GridItemListener;
import com.zennono.hula.smilies.listener.SmiliesListener;
import com.zennono.hula.smilies.tools.SmiliesInput;

public class SmiliesLayout extends LinearLayout implements View.OnClickListener {

    private ViewPager mPager;
    private PageIndicatorLayout mIndex;
    private ImageView mStaticBtn;
    private ImageView mCommonBtn;

    private SPagerAdapter mPageAdapter;

    private EditText mEditText;
    private int mTextSize;

    private SmiliesListener mListener;

    /**
     * Guards the three-argument init so that repeated calls do nothing.
     */
    private boolean mInitialized = false;

    private GridItemListener mGridListener = new GridItemListener() {
        @Override
        public void onItemClick(SmiliesPage page, SmiliesItem item) {
            if (StringUtils.isEmpty(item.getId())){
                return;
            }
            switch (page.getPageType()){
                // On static pages the id "s_btn_delete" marks the delete cell, and every other id
                // is the code to insert at mTextSize. With no bound EditText, both do nothing.
                case 1:
                    if (item.getId().equals("s_btn_delete")){
                        //点击了删除按钮
                        if (mEditText != null) {
                            SmiliesInput.delete(mEditText);
                        }
                    } else {
                        //静态图点击输入
                        if (mEditText != null) {
                            SmiliesInput.input(getContext(), mEditText, mTextSize, item.getId());
                        }
                    }
                    break;
                // Type 2 pages are not written to the EditText; the host receives the page type
                // and the id instead.
                case 2:
                    if (mListener != null) {
                        mListener.onSmiliesClicked(page.getPageType(), item.getId());
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemLongClick(SmiliesPage page, SmiliesItem item) {
            // Only type 2 pages react to long clicks.
            switch (page.getPageType()){
                case 2:
                    if (mListener != null){
                        mListener.onSmiliesSelected(page.getPageType(), item.getId());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private SimpleOnPageChangeListener mPageListener = new SimpleOnPageChangeListener(){

        @Override
        public void onPageSelected(int position) {
            // Keeps the button highlighting in step with swipes as well as with button jumps.
            SmiliesPage item = mPageAdapter.getItem(position);
            toggleBtn(item.getPageType());
        }
    };

    public SmiliesLayout(Context context) {
        super(context);
        initView();
    }

    public SmiliesLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SmiliesLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from each constructor, so child views and button listeners exist before any init call.
     * The common button's icon is loaded from assets.
     */
    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.widget_smilies_layout, this);
        mPager = (ViewPager) findViewById(R.id.smilies_list_vp);
        mIndex = (PageIndicatorLayout) findViewById(R.id.smilies_index_view);
        mStaticBtn = (ImageView) findViewById(R.id.smilies_static_view);
        mCommonBtn = (ImageView) findViewById(R.id.smilies_common_view);
        mStaticBtn.setOnClickListener(this);
        mCommonBtn.setOnClickListener(this);

        ImageLoader.loadAssets(getContext(), SmiliesFactory.getIcon(), mCommonBtn);
    }

    public void hide(){
        setVisibility(GONE);
    }

    /**
     * Sets everything up once, in the order adapter, EditText, size. Later calls return this
     * unchanged, even with different arguments.
     */
    public SmiliesLayout init(EditText editText, int size, boolean allStatic){
        if (!mInitialized){
            mInitialized = true;
            init(allStatic);
            bind(editText);
            setSize(size);
        }
        return this;
    }

    /**
     * Not guarded by mInitialized, so each direct call builds a new adapter and adds another page
     * listener. The indicator takes its page count from the adapter, so it must be set after
     * initPages. With allStatic the common button is hidden.
     */
    public SmiliesLayout init(boolean allStatic){
        //创建适配器
        mPageAdapter = new SPagerAdapter(getContext(), mGridListener);
        mPageAdapter.initPages(allStatic);
        //给viewpager设置适配器
        mPager.setAdapter(mPageAdapter);
        mPager.addOnPageChangeListener(mPageListener);
        //设置viewpager到下标控件
        mIndex.setViewPager(mPager);
        mIndex.setPages(mPageAdapter.getCount());
        mIndex.setStyles(3, false, R.color.white, R.color.white_30);
        mIndex.setCellWidth(ScreenUtils.dipToPx(getContext(), 14.0F));
        mIndex.postInvalidate();
        if (allStatic){
            mCommonBtn.setVisibility(GONE);
        }
        return this;
    }

    public SmiliesLayout setSize(int size){
        // Stored in pixels, converted from dip. input uses it as the span size, and it stays 0
        // until set.
        mTextSize = ScreenUtils.dipToPx(getContext(), size);
        return this;
    }

    public SmiliesLayout bind(EditText editText){
        this.mEditText = editText;
        return this;
    }

    public SmiliesLayout setListener(SmiliesListener listener){
        this.mListener = listener;
        return this;
    }

    /**
     * Jumps without animation and moves the indicator by hand to match.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.smilies_static_view){
            mPager.setCurrentItem(0, false);
            mIndex.setCurrentIndex(0);
        } else if (v.getId() == R.id.smilies_common_view){
            // The common button jumps to the page index that SmiliesFactory.getPages() returns.
            int pageNum = SmiliesFactory.getPages();
            mPager.setCurrentItem(pageNum, false);
            mIndex.setCurrentIndex(pageNum);
        }
    }

    /**
     * Type 1 highlights the static button; any other type highlights the common one.
     */
    private void toggleBtn(int pageType){
        if (pageType == 1){
            mStaticBtn.setBackgroundResource(R.color.white_30);
            mCommonBtn.setBackgroundResource(R.color.transparent);
        } else {
            mStaticBtn.setBackgroundResource(R.color.transparent);
            mCommonBtn.setBackgroundResource(R.color.white_30);
        }
    }
}
