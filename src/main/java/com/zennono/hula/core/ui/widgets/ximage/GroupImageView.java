/*
 * Shows one to four images inside a rounded frame, either as a single full-size tile or as
 * half-size tiles arranged by count. Each load call runs the same order of steps: adjust the child
 * count, set the group mode, rebuild the layout params, set the image sources, then load the
 * images. Two dirty flags let the layout and the image loading rerun only when the child count or
 * group mode, or the sources, have changed. URLs go through ImageLoader, and a resource id is used
 * only when no URL is set.
 */
package com.zennono.hula.core.ui.widgets.ximage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.RoundedFrameLayout;
import com.zennono.hula.core.utils.StringUtils;

import java.util.Arrays;

public class GroupImageView extends RoundedFrameLayout {
    /**
     * An array longer than this is cut down to its first four entries.
     */
    private static final int MAX_SIZE = 4;
    /**
     * This is the side of the whole square in pixels, read from groupSize and 0 when the attribute
     * is missing.
     */
    private int mGridSize;
    private int mSpacing;
    private String[] mImages;
    private int mResId;
    /**
     * Set when the URLs or the resource id change; refreshImages clears it when it reloads.
     */
    private boolean mDataChanged;
    /**
     * Set when the child count or group mode changes; refreshParams clears it when it lays the
     * tiles out again.
     */
    private boolean mViewChanged;
    /**
     * When true, even a single image is drawn as a centred half-size tile rather than at full
     * size.
     */
    private boolean mGroup;

    public GroupImageView(Context context) {
        super(context);
        init(null);
    }

    public GroupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GroupImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        this.mSpacing = 2;
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.GroupImageView);
        this.mGridSize = (int) typedArray.getDimension(R.styleable.GroupImageView_groupSize, 0);
        typedArray.recycle();
    }

    /**
     * Existing children are kept and reused. Extra children are removed from the end, and missing
     * ones are appended as CENTER_CROP ImageViews. A newSize of 0 removes every child.
     */
    private void refreshViews(int newSize) {
        int childCount = this.getChildCount();
        // view 多了
        if (childCount > newSize) {
            this.mViewChanged = true;
            this.removeViews(newSize, childCount - newSize);
        }
        // view 少了
        else if (childCount < newSize) {
            this.mViewChanged = true;
            for (int i = childCount; i < newSize; i++) {
                ImageView view = new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.addView(view, mGridSize, mGridSize);
            }
        }
    }

    private void refreshParams() {
        if (this.mViewChanged) {
            this.mViewChanged = false;
            int totalCount = this.getChildCount();
            if (totalCount == 1 && !this.mGroup) {
                View childAt = this.getChildAt(0);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childAt.getLayoutParams();
                params.width = this.mGridSize;
                params.height = this.mGridSize;
                params.gravity = Gravity.CENTER;
                childAt.setLayoutParams(params);
            } else {
                // Each tile is half the square less the gap. For example, a groupSize of 100 gives
                // (100-2)/2 = 49, which leaves 2 pixels between two tiles.
                int size = (mGridSize - this.mSpacing) / 2;
                for (int index = 0; index < totalCount; index++) {
                    View childAt = this.getChildAt(index);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childAt.getLayoutParams();
                    params.width = size;
                    params.height = size;
                    // 子view总数 * 10 + 位置
                    int slotKey = totalCount * 10 + index;
                    switch (slotKey) {
                        case 10:
                            params.gravity = Gravity.CENTER;
                            break;
                        case 20:
                            params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                            break;
                        case 21:
                            params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                            break;
                        case 30:
                            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            break;
                        case 31:
                            params.gravity = Gravity.BOTTOM | Gravity.START;
                            break;
                        case 32:
                            params.gravity = Gravity.BOTTOM | Gravity.END;
                            break;
                        case 40:
                            params.gravity = Gravity.TOP | Gravity.START;
                            break;
                        case 41:
                            params.gravity = Gravity.TOP | Gravity.END;
                            break;
                        case 42:
                            params.gravity = Gravity.BOTTOM | Gravity.START;
                            break;
                        case 43:
                            params.gravity = Gravity.BOTTOM | Gravity.END;
                            break;
                        default:
                            break;
                    }
                    childAt.setLayoutParams(params);
                }
            }
        }
    }

    private void refreshImages(int totalCount) {
        // An unchanged source skips this step, so a repeat load call does not fetch again.
        if (this.mDataChanged) {
            this.mDataChanged = false;
            // load Url
            for (int index = 0; index < totalCount; index++) {
                ImageView image = (ImageView) this.getChildAt(index);
                // URLs win over a resource id. The index stays within the array, because callers
                // pass 1 for a single URL and at most the array length for an array.
                if (!StringUtils.isEmptyArray(this.mImages)) {
                    ImageLoader.loadNormal(this.getContext(), this.mImages[index], image);
                }
                // load Res
                else if (this.mResId != 0) {
                    // Pending loads for this view are cleared first, so a late URL result does not
                    // overwrite the resource image.
                    ImageLoader.clear(this.getContext(), image);
                    image.setImageResource(this.mResId);
                }
            }
        }
    }

    public void load(int resId) {
        this.refreshViews(1);
        this.setGroup(false);
        // refreshParams runs after both refreshViews and setGroup, because either one can set
        // mViewChanged.
        this.refreshParams();
        this.setImageRes(resId);
        // The URLs are cleared so that refreshImages falls through to the resource branch.
        this.setImageArr(null);
        this.refreshImages(1);
    }

    public void load(String url, boolean group) {
        this.refreshViews(1);
        this.setGroup(group);
        // With group set to true, the single image becomes a centred half-size tile instead of a
        // full-size one.
        this.refreshParams();
        this.setImageRes(0);
        this.setImageUrl(url);
        this.refreshImages(1);
    }

    public void load(String[] images, boolean group) {
        // 取大小
        int size = this.getSize(images);
        this.refreshViews(size);
        this.setGroup(group);
        this.refreshParams();
        this.setImageRes(0);
        this.setImageArr(images);
        this.refreshImages(size);
    }

    private int getSize(String[] images) {
        return (images == null) ? 0 : Math.min(images.length, MAX_SIZE);
    }

    private void setGroup(boolean group) {
        // A layout pass is flagged only when the mode actually flips.
        if (this.mGroup != group) {
            this.mGroup = group;
            this.mViewChanged = true;
        }
    }

    private void setImageArr(String[] newImages) {
        // Arrays.equals compares the elements, so a new array holding the same URLs does not
        // trigger a reload. Two nulls also count as equal.
        if (!Arrays.equals(this.mImages, newImages)) {
            this.mImages = newImages;
            this.mDataChanged = true;
        }
    }

    private void setImageUrl(String imageUrl) {
        // The same single URL is skipped, so no reload happens.
        if (!StringUtils.isEmptyArray(this.mImages) && this.mImages.length == 1
                && StringUtils.equals(this.mImages[0], imageUrl)) {
            return;
        }
        // Any other URL, including null, is wrapped in an array with one element.
        this.mImages = new String[]{imageUrl};
        this.mDataChanged = true;
    }

    private void setImageRes(int resId) {
        // The resource id is changed, and a reload flagged, only when the id differs from the
        // current one.
        if (this.mResId != resId) {
            this.mResId = resId;
            this.mDataChanged = true;
        }
    }
}
