/*
 * Renders each DrawerItem as a drawer row with an icon, a title and an optional count badge. Rows
 * are read from a list kept by reference rather than from ArrayAdapter's own storage. Callers
 * change a badge through updateCount, which edits the shared item and asks the list to redraw.
 */
package ru.gallarex.discount.views.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    private Context context;
    private int layout;
    /**
     * This is the same list object the caller passed in. DrawerController hands over its own list,
     * so edits made here and there touch the same items.
     */
    private List<DrawerItem> items;

    public DrawerAdapter(Context context, int resLayout, List<DrawerItem> list) {
        // ArrayAdapter gets no list here. getCount and getItem are overridden to read items
        // instead, so row count and lookups come from that field.
        super(context, resLayout);
        this.context = context;
        layout = resLayout;
        items = list;
    }

    /**
     * index must lie within items, or get throws IndexOutOfBoundsException. notifyDataSetChanged
     * makes visible rows rebind, so getView shows the new count.
     */
    public void updateCount(int index, int count) {
        items.get(index).setCount(count);
        Log2.verbose("LISTDRAWER", "COUNT: " + String.valueOf(items.get(index).getCount()));
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public DrawerItem getItem(int position) {
        return items.get(position);
    }

    private static class ViewHolder {
        ImageView icon;
        TextView text;
        LinearLayout background;
        TextView count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A row is inflated only when no recycled view is offered. Its child views are cached in
        // the tag, so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_drawer_item, parent, false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.drawerIcon);
            viewHolder.text = (TextView) convertView.findViewById(R.id.drawerText);
            viewHolder.count = (TextView) convertView.findViewById(R.id.drawerCount);
            viewHolder.background = (LinearLayout) convertView.findViewById(R.id.drawerBg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DrawerItem item = items.get(position);
        viewHolder.icon.setImageResource(item.getIconRes());
        viewHolder.text.setText(item.getTitle());
        // Both branches set visibility, and both branches below set a background, because a
        // recycled row still carries the previous item's state. For example, count 3 shows "3",
        // while count 0 hides the badge.
        if (item.getCount() != 0) {
            viewHolder.count.setVisibility(View.VISIBLE);
            viewHolder.count.setText(String.valueOf(item.getCount()));
        } else {
            viewHolder.count.setText("0");
            viewHolder.count.setVisibility(View.GONE);
        }
        // The help row is picked by its title in either Russian or English, so a help string that
        // matches neither loses the highlighted background.
        if ("Помощь".equals(item.getTitle()) || "Help".equals(item.getTitle())) {
            viewHolder.background.setBackgroundResource(R.drawable.red_two_white_lines);
        } else {
            viewHolder.background.setBackgroundResource(R.drawable.bg_transparent);
        }

        return convertView;
    }
}
