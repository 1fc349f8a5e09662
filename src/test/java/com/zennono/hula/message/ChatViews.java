package com.zennono.hula.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zennono.hula.Screens;
import com.zennono.hula.core.db.model.ChatMember;

import java.util.ArrayList;
import java.util.List;

/** What the chat's job tests read off the screens: a list's rows by their text, the info's members. */
final class ChatViews {

    private ChatViews() {
    }

    /** The users in the group chat's info grid (without its invite and remove entries). */
    static List<Integer> memberIds(Screens screens) {
        GridView grid = (GridView) screens.view("chat_info_member_gv");
        List<Integer> uids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            int mid = ((ChatMember) grid.getAdapter().getItem(i)).getMid();
            // The entries with mid -1 (invite) and -2 (remove) are left out, so only positive
            // mids, the users, remain.
            if (mid > 0) {
                uids.add(mid);
            }
        }
        return uids;
    }

    /** The position of the row of the list that shows that text. */
    static int rowWith(Screens screens, String listId, String text) {
        RecyclerView list = (RecyclerView) screens.view(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling first lets row find a holder for a position below the laid-out 1280
            // pixels.
            list.scrollToPosition(i);
            if (shows(row(list, i), text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + screens.describe());
    }

    /**
     * True if the view, or any view inside it, is a TextView whose whole text equals the given
     * text. A match on part of a text does not count.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The list's row at that position, laid out. */
    static View row(RecyclerView list, int position) {
        // Measuring and laying out makes the list bind holders for the rows that fit in 720 by
        // 1280 pixels. Other positions give null.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the view of that id in the list's first row. */
    static String text(Screens screens, RecyclerView list, String idName) {
        return ((TextView) row(list, 0).findViewById(id(screens, idName))).getText().toString();
    }

    static int id(Screens screens, String idName) {
        return screens.top().getResources().getIdentifier(idName, "id", screens.top().getPackageName());
    }
}
