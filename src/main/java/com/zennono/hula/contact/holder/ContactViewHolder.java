/*
 * Shows one contact row, with the avatar loaded by ImageLoader and the name text, both taken from
 * the ContactItem carried inside the ViewData. A click on the whole row reports action code 1
 * through the base holder's onViewAction.
 */
package com.zennono.hula.contact.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.contact.R;
import com.zennono.hula.contact.data.ContactItem;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;

public class ContactViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

    private ImageView icon_iv;
    private TextView name_tv;

    public ContactViewHolder(View convertView, SimpleViewListener simpleViewListener) {
        super(convertView, simpleViewListener);
        icon_iv = (ImageView)convertView.findViewById(R.id.contact_item_icon_iv);
        name_tv = (TextView)convertView.findViewById(R.id.contact_item_name_tv);
        convertView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData data, int position) {
        // The payload is cast without a check, so this holder must only be bound to ViewData that
        // wraps a ContactItem.
        ContactItem contactItem = (ContactItem)data.getData();
        ImageLoader.loadNormal(getContext(), contactItem.getAvatar(), icon_iv);
        name_tv.setText(contactItem.getName());
    }

    @Override
    public void onClick(View v) {
        // open the contact's home page
        onViewAction(1);
    }
}
