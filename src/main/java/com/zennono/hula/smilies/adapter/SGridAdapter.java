/*
 * Shows the smilies of one page in a grid and reports taps on them. The constructor fetches the
 * page's items once from SmiliesFactory, and getView binds each cell according to the page type.
 * Each cell stores its position as its tag, and the click handlers use that tag to send the page
 * and the item to the GridItemListener.
 */
package com.zennono.hula.smilies.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.smilies.R;
import com.zennono.hula.smilies.data.SmiliesItem;
import com.zennono.hula.smilies.data.SmiliesPage;
import com.zennono.hula.smilies.factory.Smilies;
import com.zennono.hula.smilies.factory.SmiliesFactory;
import com.zennono.hula.smilies.listener.GridItemListener;

import java.util.List;

class SGridAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    private GridItemListener mlistener;
    private List<SmiliesItem> mDataList;
    private Context mContext;
    private SmiliesPage mPageInfo;

    SGridAdapter(Context context, SmiliesPage pageInfo, GridItemListener listener) {

        mContext = context;
        mPageInfo = pageInfo;
        mlistener = listener;
        // The list is loaded once here. Changes made to the factory data afterwards do not reach
        // an adapter that already exists.
        mDataList = SmiliesFactory.getItemList(pageInfo);
    }

    @Override
    public int getCount() {

        return mDataList.size();
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public SmiliesItem getItem(int position) {

        return mDataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SmiliesItem item = getItem(position);

        // Recycled cells come back with whatever visibility and content they had before. Each bind
        // method therefore sets both views every time.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_smilie_layout, parent, false);
        }
        // Every cell in one adapter has the same page type. A type other than these two leaves an
        // inflated or recycled cell unbound.
        switch (mPageInfo.getPageType()) {
            case Smilies.TYPE_STATIC:
                bindDefault(convertView, item);
                break;
            case Smilies.TYPE_COMMON:
                bindCommon(convertView, item);
                break;
            default:
                break;
        }

        // The click handlers read the position back from this tag, so it has to be reset on every
        // bind. A recycled view still carries its old position.
        convertView.setTag(position);
        convertView.setOnClickListener(this);
        convertView.setOnLongClickListener(this);

        return convertView;
    }

    private void bindDefault(View convertView, SmiliesItem item) {

        ImageView iconIv = (ImageView) convertView.findViewById(R.id.smilies_icon_iv);
        TextView textTv = (TextView) convertView.findViewById(R.id.smilies_text_tv);

        // The padding items that StaticSmilies appends set no icon. For those cells both views are
        // hidden, which leaves a blank slot in the grid.
        if (StringUtils.isEmpty(item.getIcon())) {
            iconIv.setVisibility(View.GONE);
            textTv.setVisibility(View.GONE);
            iconIv.setImageResource(R.color.transparent);
        } else {
            iconIv.setVisibility(View.VISIBLE);
            textTv.setVisibility(View.GONE);
            // For static pages the icon string is a drawable resource id in decimal form. Any
            // other text makes parseInt throw NumberFormatException.
            iconIv.setImageResource(Integer.parseInt(item.getIcon()));
        }
    }

    private void bindCommon(View convertView, SmiliesItem item) {

        ImageView iconIv = (ImageView) convertView.findViewById(R.id.smilies_icon_iv);
        TextView textTv = (TextView) convertView.findViewById(R.id.smilies_text_tv);
        iconIv.setVisibility(View.VISIBLE);
        textTv.setVisibility(View.VISIBLE);
        // On common pages the icon is an asset path such as smilies/<icon>.png, not a resource id.
        ImageLoader.loadGifIcon(iconIv.getContext(),
                item.getIcon(), iconIv);
        textTv.setText(item.getName());
    }

    @Override
    public void onClick(View v) {

        // The position comes from the tag set in getView, and it indexes the same list this
        // adapter shows.
        int position = (Integer) v.getTag();
        if (mlistener != null) {
            mlistener.onItemClick(mPageInfo, mDataList.get(position));
        }
    }

    @Override
    public boolean onLongClick(View v) {

        int position = (Integer) v.getTag();
        if (mlistener != null) {
            mlistener.onItemLongClick(mPageInfo, mDataList.get(position));
        }
        // Returning true consumes the long press, so no click is also delivered for it.
        return true;
    }
}
