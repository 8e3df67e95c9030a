/*
 * Lists drawer menu entries, each with a title and an icon text taken from a string resource. A
 * tap passes the entry at the holder's current position to an optional listener. The list comes
 * from the two-argument constructor or from setList. getItemCount and binding both read it, so it
 * must be set before the list is laid out.
 */
package com.evberex.evberex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberex.evberex.R;
import com.evberex.evberex.model.DrawerLayoutItem;
import com.evberex.evberex.widgets.MaterialIconTextView;

import java.util.List;

public class DrawerLayoutAdapter extends RecyclerView.Adapter<DrawerLayoutAdapter.Holder> {

    private Context context;
    private List<DrawerLayoutItem> list;
    private OnItemClickListener onItemClickListener;

    public DrawerLayoutAdapter(Context context) {
        this.context = context;
    }

    public DrawerLayoutAdapter(Context context, List<DrawerLayoutItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        DrawerLayoutItem item = list.get(position);
        holder.titleText.setText(item.getTitle());
        // getIcon holds a string resource id, and its resolved text is what the icon view
        // displays.
        holder.iconText.setText(context.getString(item.getIcon()));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_drawer_layout, parent, false));
    }

    /**
     * Only the reference is replaced; nothing is notified, so rows already shown do not change
     * until the adapter is notified.
     */
    public void setList(List<DrawerLayoutItem> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleText;
        MaterialIconTextView iconText;

        Holder(View itemView) {
            super(itemView);

            iconText = itemView.findViewById(R.id.item_drawer_txt_icon);
            titleText = itemView.findViewById(R.id.item_drawer_txt_title);

            itemView.findViewById(R.id.item_drawer_root).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A click without a listener is ignored. The entry is read at click time from
            // getAdapterPosition.
            if (onItemClickListener != null) {
                onItemClickListener.onClick(list.get(getAdapterPosition()));
            }
        }
    }

    public interface OnItemClickListener {
        void onClick(DrawerLayoutItem item);
    }
}
