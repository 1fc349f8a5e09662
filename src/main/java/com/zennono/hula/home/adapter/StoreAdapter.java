/*
 * Backs a ListView-style store grid of ProductData. Each cell shows the amount with a gold or
 * diamond icon, the price text and a promotion label. Items are appended one by one with addItem
 * and are ordered only when sortList is called, so the caller adds everything, sorts, then
 * notifies the view. getView reuses convertView and looks up its three text views on each call.
 */
package com.zennono.hula.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennono.hula.core.data.ProductData;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.home.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoreAdapter extends BaseAdapter {

    private Context mContext;

    private List<ProductData> mList;

    public StoreAdapter(Context context) {
        this.mContext = context;
        this.mList = new ArrayList<>();
    }

    /**
     * Null items are skipped, and no notification is sent.
     */
    public void addItem(ProductData item) {
        if (item != null) {
            this.mList.add(item);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ProductData> getList() {
        return this.mList;
    }

    /**
     * Orders by each product's sort value, ascending. Collections.sort is stable, so equal values
     * keep their add order.
     */
    public void sortList() {
        Collections.sort(this.mList, (o1, o2) -> Integer.compare(o1.getSort(), o2.getSort()));
    }

    @Override
    public int getCount() {
        return this.mList.size();
    }

    @Override
    public ProductData getItem(int position) {
        return this.mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_store_item_layout, parent, false);
        }
        TextView countView = convertView.findViewById(R.id.store_item_count_tv);
        TextView priceView = convertView.findViewById(R.id.store_item_price_tv);
        TextView discountsView = convertView.findViewById(R.id.store_item_discounts_tv);

        ProductData item = this.getItem(position);
        // Subclass 1 gets gold styling; any other value gets diamond styling.
        if (item.getSubclass() == 1) {
            discountsView.setBackgroundResource(R.drawable.store_gold_discounts);
            // The icon is a 12dp square drawable placed at the start of the count text.
            int size = ScreenUtils.dipToPx(this.mContext, 12f);
            CompatUtils.setDrawableStart(this.mContext, R.drawable.icon_item_gold, countView, 0, 0, size, size);
        } else {
            discountsView.setBackgroundResource(R.drawable.store_diamond_discounts);
            int size = ScreenUtils.dipToPx(this.mContext, 12f);
            CompatUtils.setDrawableStart(this.mContext, R.drawable.icon_item_diamond, countView, 0, 0, size, size);
        }

        countView.setText(NumUtils.getNumber(item.getCount()));
        priceView.setText(StringUtils.format(R.string.product_dollar, item.getProductName()));
        // An empty promotion falls back to the no-discount string, so a recycled cell never shows
        // an old label.
        if (!StringUtils.isEmpty(item.getPromotion())) {
            discountsView.setText(item.getPromotion());
        } else {
            discountsView.setText(this.mContext.getString(R.string.pay_no_discounts));
        }

        return convertView;
    }

}
