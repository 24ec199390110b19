/*
 * Feeds a ListView from a list of ChatListItem, showing each message's arranged content in a plain
 * TextView. It ignores the item type the rows carry.
 */
package sh.lilith.lilithchat.im;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sh.lilith.lilithchat.im.item.ChatListItem;

/** The chat screen's message list: a row of text for each message, in order. */
public class ChatAdapter extends BaseAdapter {
    private final List<ChatListItem> items;

    /**
     * Keeps the caller's list itself, not a copy, so its changes show once the adapter is
     * notified.
     */
    public ChatAdapter(List<ChatListItem> items) {
        this.items = items;
    }

    public List<ChatListItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An index outside the list gives null instead of an exception.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row only when it is a TextView.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        row.setText(items.get(position).getChatMessage().getArrangedContent());
        return row;
    }
}
