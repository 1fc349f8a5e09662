/*
 * Flow-layout container for label views that wraps them into rows and can animate its height
 * between a row-limited height and a full height. Callers add, update or remove LabelItemInfo
 * entries. Each change edits dataList and the child views in step, then rebinds the affected
 * children by index through refreshLabel, so child i shows entry i. onMeasure measures every child
 * at its own size, counts the wrapped rows and stores minHeight and maxHeight, and onLayout
 * repeats the same wrapping to place the children. shrink and expand animate newHeight between
 * those two heights and call requestLayout on each frame, while currentState tells onMeasure which
 * height to report.
 */
package com.zennono.hula.core.ui.widgets.label;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.simple.SimpleAnimatorListener;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class LabelGroupView extends ViewGroup implements View.OnClickListener {

    /**
     * Receives clicks on child labels; the group sets itself as the click listener on every view
     * it creates.
     */
    private OnLabelItemClickListener mOnLabelItemClickListener;
    //扩张监听器
    private OnLabelGroupExpendListener mOnLabelGroupExpendListener;
    //收缩监听器
    private OnLabelGroupShrinkListener mOnLabelGroupShrinkListener;
    //子元素间距 分为左右上下 左右默认为4个dp 上下默认为6个dp
    private int child_margin_left = 4, child_margin_right = 4, child_margin_top = 6, child_margin_bottom = 6;
    //最小多少行 默认0行
    private int minRows = 0;
    //根据行数算出的最大与最小高度以及变化高度
    private int minHeight = 0, maxHeight = 0, newHeight = 0;
    //扩展收缩时间
    private long duration = 100;

    /**
     * 当前状态
     */
    private int currentState = State.NORMAL;

    /**
     * view 类型
     */
    private int labelType;

    /**
     * 标签数据
     */
    private List<LabelItemInfo> dataList;


    public LabelGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default margins start in dp and are converted to pixels here, so the arithmetic in
        // onMeasure and onLayout is all in pixels.
        child_margin_left = ScreenUtils.dipToPx(context, child_margin_left);
        child_margin_right = ScreenUtils.dipToPx(context, child_margin_right);
        child_margin_top = ScreenUtils.dipToPx(context, child_margin_top);
        child_margin_bottom = ScreenUtils.dipToPx(context, child_margin_bottom);
        // 初始化标签数据
        dataList = new ArrayList<>();
    }


    /**
     * Places children left to right and wraps to a new row when the running width would pass the
     * group's width. It must wrap exactly as onMeasure does, or children land outside the measured
     * height. Rows are spaced by the current child's height plus top and bottom margins, which
     * assumes all children are the same height.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int childCount = getChildCount();
        int paddingWidth = 0;
        int lines = 1;
        int startX;
        int startY;
        int endX;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            int childW = view.getMeasuredWidth();
            int childH = view.getMeasuredHeight();
            // paddingWidth is the right edge of the current slot, including its right margin.
            // Example with 300px width, 4px side margins and 100px children: the slots end at 108
            // and 216, giving x ranges 4–104 and 112–212; the third slot would reach 324, so that
            // child wraps.
            paddingWidth = paddingWidth + child_margin_left + childW + child_margin_right;
            startX = paddingWidth - childW - child_margin_right;
            endX = paddingWidth - child_margin_right;
            //换行
            if (paddingWidth > width) {
                // A wrapped child starts at the left margin of the next row, and paddingWidth
                // restarts from its slot alone, so the third child above sits at x 4–104 on row 2.
                lines++;
                startX = child_margin_left;
                endX = startX + childW;
                // Each earlier row adds the child height plus top and bottom margins, then the top
                // margin is added; with 30px children and 6px margins, row 2 starts at 42 + 6 =
                // 48.
                startY = (lines - 1) * (childH + child_margin_top + child_margin_bottom) + child_margin_top;
                paddingWidth = child_margin_left + childW + child_margin_right;
            } else {//不换行
                startY = (lines - 1) * (childH + child_margin_top + child_margin_bottom) + child_margin_top;
            }
            view.layout(startX, startY, endX, getChildAt(i).getMeasuredHeight() + startY);
        }
    }


    /**
     * Runs the same wrap count as onLayout to find the number of rows, derives the collapsed and
     * full heights from it, and reports the height that matches currentState. The width is always
     * the spec size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        int paddingWidth = 0;
        int lines = 1;
        int childW, childH = 0;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            //触发测量子元素
            view.measure(0, 0);
            childW = view.getMeasuredWidth();
            childH = view.getMeasuredHeight();
            paddingWidth = paddingWidth + child_margin_left + childW + child_margin_right;
            if (paddingWidth > width) {
                lines++;
                paddingWidth = childW + child_margin_left + child_margin_right;
            }
        }
        // The line height comes from the last child measured. With no children, childH stays 0 and
        // one row still counts, so both heights equal the top plus bottom margins.
        int line_height = childH + child_margin_top + child_margin_bottom;
        // fixedLines is the smaller of lines and minRows, or every line when minRows is 0.
        // Example: 5 rows, minRows 2, 30px children and 6px margins give a line height of 42, so
        // minHeight is 84 and maxHeight is 210.
        int fixedLines = (minRows == 0 ? lines : (lines >= minRows ? minRows : lines));
        minHeight = fixedLines * line_height;
        maxHeight = lines * line_height;

        // While animating, the reported height follows newHeight, which shrink or expand sets on
        // each frame; TILED shows every row and NORMAL shows the row-limited height.
        if (currentState == State.EXPENDING || currentState == State.SHRINKING) {
            setMeasuredDimension(width, newHeight);
        } else if (currentState == State.TILED) {
            setMeasuredDimension(width, maxHeight);
        } else {
            setMeasuredDimension(width, minHeight);
        }
    }

    /**
     * 获取状态对象
     */
    public int getState() {
        return currentState;
    }

    /**
     * 设置展开动画时间
     *
     * @param duration
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 最小显示多少行 小于最大行数生效
     *
     * @param minRows
     */
    public void setMinRows(int minRows) {
        // Read at the next onMeasure; 0 turns the limit off.
        this.minRows = minRows;
    }

    //==============================状态值============================
    public class State {
        /**
         * In onMeasure, NORMAL reports minHeight, EXPENDING and SHRINKING report the animated
         * newHeight, and TILED reports maxHeight.
         */
        public static final int NORMAL = 0; //正常状态
        public static final int EXPENDING = 1; //扩张中
        public static final int SHRINKING = 2;//收缩中
        public static final int TILED = 3; //平铺
    }

    /**
     * 收缩方法。如需监听何时收缩结束，请调用setOnLabelGroupShrinkListener()方法注册监听器。
     */
    public void shrink() {
        // The heights come from the latest onMeasure, so they only mean something after the group
        // has been measured; equal heights mean there is nothing to collapse.
        if (minHeight < maxHeight) {
            // Either animating state makes onMeasure use newHeight, which the update listener
            // below sets on each frame.
            currentState = State.EXPENDING;
            ValueAnimator shrinkAnimator = ValueAnimator.ofInt(maxHeight, minHeight);
            shrinkAnimator.addUpdateListener(animation -> {
                newHeight = (Integer) animation.getAnimatedValue();
                // requestLayout reruns onMeasure, so the new height takes effect on this frame.
                requestLayout();
            });
            shrinkAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // NORMAL makes later measures report minHeight, the value the animation ended
                    // at.
                    currentState = State.NORMAL;
                    if (mOnLabelGroupShrinkListener != null) {
                        mOnLabelGroupShrinkListener.onLabelGroupShrink();
                    }
                }
            });
            shrinkAnimator.setDuration(duration);
            shrinkAnimator.start();
        } else {
            // No animation is needed: the state switch shows at the next measure pass, and the
            // listener fires at once.
            currentState = State.NORMAL;
            if (mOnLabelGroupShrinkListener != null) {
                mOnLabelGroupShrinkListener.onLabelGroupShrink();
            }
        }

    }

    /**
     * 扩张方法。如需监听何时扩张结束，请调用setOnLabelGroupExpendListener()方法注册监听器。
     */
    public void expand() {
        // Animates from minHeight up to maxHeight, and only when minRows hides some rows.
        if (maxHeight > minHeight) {
            currentState = State.SHRINKING;
            ValueAnimator expandAnimator = ValueAnimator.ofInt(minHeight, maxHeight);
            expandAnimator.addUpdateListener(animation -> {
                newHeight = (Integer) animation.getAnimatedValue();
                requestLayout();
            });
            expandAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // TILED keeps the full height once the animation ends, so later measures
                    // report maxHeight.
                    currentState = State.TILED;
                    if (mOnLabelGroupExpendListener != null) {
                        mOnLabelGroupExpendListener.onLabelGroupExpend();
                    }
                }
            });
            expandAnimator.setDuration(duration);
            expandAnimator.start();
        } else {
            // Every row is already showing, so the group is marked TILED and the listener is
            // notified at once.
            currentState = State.TILED;
            if (mOnLabelGroupExpendListener != null) {
                mOnLabelGroupExpendListener.onLabelGroupExpend();
            }
        }

    }

    /**
     * The arguments are dp and are converted to pixels like the defaults; they apply at the next
     * measure and layout pass.
     */
    public void setMargin(int left, int right, int top, int bottom) {
        child_margin_left = ScreenUtils.dipToPx(getContext(), left);
        child_margin_right = ScreenUtils.dipToPx(getContext(), right);
        child_margin_top = ScreenUtils.dipToPx(getContext(), top);
        child_margin_bottom = ScreenUtils.dipToPx(getContext(), bottom);
    }

    public void setOnLabelItemClickListener(OnLabelItemClickListener l) {
        mOnLabelItemClickListener = l;
    }

    /**
     * 设置展开监听器。
     *
     * @param l 展开监听器。
     */
    public void setOnLabelGroupExpendListener(OnLabelGroupExpendListener l) {
        mOnLabelGroupExpendListener = l;
    }

    /**
     * 设置收缩监听器。
     *
     * @param l 收缩监听器。
     */
    public void setOnLabelGroupShrinkListener(OnLabelGroupShrinkListener l) {
        mOnLabelGroupShrinkListener = l;
    }


    @Override
    public void onClick(View v) {
        // The group registers itself as the click listener only on the LabelItemViews it creates,
        // which is what this cast relies on.
        LabelItemView labelItemView = (LabelItemView) v;
        if (mOnLabelItemClickListener != null) {
            mOnLabelItemClickListener.onLabelItemClick(labelItemView);
        }
    }


    /**
     * 单个移除
     *
     * @param index 移除的标签索引
     */
    public void removeLabel(int index) {
        // The entry and the view are removed at the same index, then the later children are
        // rebound so each stored position matches its new index.
        int nums = dataList.size();
        if (index >= nums) {
            return;
        }
        dataList.remove(index);
        removeViewAt(index);
        // Example: removing index 1 of 4 rebinds children 1 and 2, which now hold entries 2 and 3.
        refreshLabels(index, dataList.size());
    }

    /**
     * 移除制定区域的标签
     *
     * @param start 开始
     * @param end   结束
     */
    public void removeLabels(int start, int end) {
        int nums = dataList.size();
        // end is exclusive. An end of 0 is an empty range, as from removeBefore(0) or removeAfter
        // on an empty list.
        if (start < 0 || end == 0 || end > nums) {
            return;
        }
        // Removing at start each time works because the list shifts left; the loop runs end -
        // start times. Example: start 1 and end 3 on five entries removes entries 1 and 2, leaving
        // three.
        for (int i = start; i < end; i++) {
            dataList.remove(start);
        }
        removeViews(start, end - start);
        // Rebinds from start so the shifted children pick up their new indexes.
        refreshLabels(start, dataList.size());
    }

    /**
     * 清空一个索引值之后的所有标签 包含该索引item
     *
     * @param index 标签索引
     */
    public void removeAfter(int index) {
        removeLabels(index, dataList.size());
    }


    /**
     * 清空一个索引值之前的所有标签 不包含该索引item
     *
     * @param index 标签索引
     */
    public void removeBefore(int index) {
        removeLabels(0, index);
    }

    /**
     * 移除所有标签
     */
    public void removeAllLabels() {
        // No rebinding is needed because both the data and the children become empty.
        dataList.clear();
        removeAllViews();
    }

    /**
     * 更新单个标签
     *
     * @param index 标签索引
     * @param info  标签
     */
    public void updateLabel(int index, LabelItemInfo info) {
        // Replaces the entry in place and rebinds only that child, reusing the existing view.
        dataList.remove(index);
        dataList.add(index, info);
        refreshLabel(index);
    }

    /**
     * 更新所有标签
     *
     * @param labels 更新的标签
     */
    public void updateAllLabels(List<LabelItemInfo> labels) {
        dataList.clear();
        dataList.addAll(labels);
        int labelSize = labels.size();
        int currentSize = getChildCount();
        // Existing child views are reused: extra ones are removed from the end and missing ones
        // are created. Example: 5 children and 3 new labels removes children 3 and 4.
        if (currentSize > labelSize) {
            removeViews(labelSize, currentSize - labelSize);
        } else if (labelSize > currentSize) {
            for (int i = currentSize; i < labelSize; i++) {
                // Views added here get the same click listener as in addLabel and addLabels.
                LabelItemView labelItemView = LabelFactory.createLabel(getContext(), labelType);
                labelItemView.setOnClickListener(this);
                addView(labelItemView);
            }
        }
        // Rebinds every child, which covers both the reused views and the new ones.
        refreshAllLabels();
    }

    /**
     * 载入完成自动刷新
     *
     * @param info 标签
     */
    public void addLabel(LabelItemInfo info) {
        if (info == null) {
            return;
        }
        // The new view is appended and bound as the last entry, so dataList and the children stay
        // the same length.
        dataList.add(info);
        // LabelFactory returns a view only for types it knows, so labelType must be set to one of
        // them before labels are added.
        LabelItemView labelItemView = LabelFactory.createLabel(getContext(), labelType);
        labelItemView.setOnClickListener(this);
        this.addView(labelItemView);
        refreshLastLabel();
    }

    /**
     * 增加所有标签
     *
     * @param infos 标签组
     */
    public void addLabels(List<LabelItemInfo> infos) {
        // Appends by inserting at the current size.
        addLabels(dataList.size(), infos);
    }

    /**
     * 从指定位置加入标签（后面的后移）
     *
     * @param index 标签位置
     * @param infos 标签组
     */
    public void addLabels(int index, List<LabelItemInfo> infos) {
        // An index equal to the size is allowed and appends.
        if (index < 0 || index > dataList.size()) {
            return;
        }
        if (infos == null) {
            return;
        }
        int infoSize = infos.size();
        if (infoSize == 0) {
            return;
        }
        // Entries go in at index, but the new views are appended at the end. Views hold no data of
        // their own, so rebinding from index onward makes each child show its matching entry.
        // Example: inserting 2 entries at index 1 into 3 adds children 3 and 4, then rebinds
        // children 1 to 4.
        dataList.addAll(index, infos);
        for (int i = 0; i < infoSize; i++) {
            LabelItemView labelItemView = LabelFactory.createLabel(getContext(), labelType);
            labelItemView.setOnClickListener(this);
            this.addView(labelItemView);
        }
        refreshAfterLabels(index);
    }

    /**
     * 设置标签View 样式
     *
     * @param labelType 见 LabelViewType
     */
    public void setLabelType(int labelType) {
        // Read by LabelFactory each time a view is created; views already added keep their type.
        this.labelType = labelType;
    }

    /**
     * 刷新所有标签
     */
    public void refreshAllLabels() {
        refreshAfterLabels(0);
    }

    /**
     * 从制定位置刷新所有标签
     *
     * @param position 标签索引
     */
    public void refreshAfterLabels(int position) {
        refreshLabels(position, dataList.size());
    }

    /**
     * 在最后刷新一个标签
     */
    public void refreshLastLabel() {
        refreshLabel(dataList.size() - 1);
    }

    /**
     * 刷新指定区域的标签
     *
     * @param start 开始
     * @param end   结束
     */
    public void refreshLabels(int start, int end) {
        // end is exclusive, and every index in the range needs both a child view and a data entry.
        for (int i = start; i < end; i++) {
            refreshLabel(i);
        }
    }

    /**
     * 刷新当前标签data
     *
     * @param index 标签索引
     */
    private void refreshLabel(int index) {
        // Order matters: the position and the info are set before onInitData, which reads the info
        // to draw the label.
        LabelItemView labelItemView = ((LabelItemView) getChildAt(index));
        labelItemView.setPosition(index);
        labelItemView.setLabelInfo(dataList.get(index));
        labelItemView.onInitData();
    }


    public interface OnLabelItemClickListener {
        /**
         * 标签项点击事件处理。
         *
         * @param labelItemView 标签项View
         */
        void onLabelItemClick(LabelItemView labelItemView);
    }

    /**
     * Called once expand finishes, whether it animated or finished at once.
     */
    public interface OnLabelGroupExpendListener {
        /**
         * 当标签组被扩张后调用。
         */
        void onLabelGroupExpend();
    }

    /**
     * Called once shrink finishes, whether it animated or finished at once.
     */
    public interface OnLabelGroupShrinkListener {
        /**
         * 当标签组被收缩后调用。
         */
        void onLabelGroupShrink();
    }
}
