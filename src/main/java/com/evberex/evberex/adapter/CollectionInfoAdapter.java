/*
 * Shows a list of calculated items as tappable rows. Each row shows a key, a value, a cost
 * formatted inside a rial string resource, and a picture loaded with Glide. A tap hands that row's
 * item to the listener. Only the first row hides its divider, so dividers appear only between
 * rows.
 */
package com.evberex.evberex.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.evberex.evberex.R;
import com.evberex.evberex.model.CalculateResponseItem;
import com.evberex.evberex.widgets.IranSansTextView;

import java.text.NumberFormat;
import java.util.List;

public class CollectionInfoAdapter extends RecyclerView.Adapter<CollectionInfoAdapter.Holder> {

    private List<CalculateResponseItem> list;
    private Activity activity;
    /**
     * This is called without a null check, so it must be non-null before any row is tapped.
     */
    private final OnItemClickListener listener;
    private NumberFormat numberFormat;

    public CollectionInfoAdapter(Activity activity, List<CalculateResponseItem> list, OnItemClickListener listener) {
        this.list = list;
        this.activity = activity;
        this.listener = listener;

        // The number format is created once for the default locale, so digit grouping follows that
        // locale. For example, a cost of 1500000 becomes "1,500,000" under an English locale.
        numberFormat = NumberFormat.getInstance();
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final CalculateResponseItem item = list.get(position);

        // Both branches are needed because holders are recycled. A holder that first showed row 0
        // would otherwise keep its divider hidden at a later position.
        if(position == 0) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        holder.keyText.setText(item.getKey());
        holder.valueText.setText(item.getValue());
        holder.costText.setText(activity.getString(R.string.rial_with_value, numberFormat.format(item.getCost())));

        // Glide is bound to the activity, so image loads follow the activity's lifecycle.
        Glide.with(activity)
                .load(item.getPic())
                .into(holder.pictureView);

        // The listener is replaced on every bind and captures the bound item. A tap reports the
        // item shown at bind time rather than looking up the position again.
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_collection_info, parent, false));
    }

    class Holder extends RecyclerView.ViewHolder {

        IranSansTextView keyText, valueText, costText;
        ImageView pictureView;
        FrameLayout dividerView;
        LinearLayout layoutRoot;

        Holder(View itemView) {
            super(itemView);
            keyText = itemView.findViewById(R.id.item_service_info_txt_key);
            valueText = itemView.findViewById(R.id.item_service_info_txt_value);
            costText = itemView.findViewById(R.id.item_service_info_cost);
            pictureView = itemView.findViewById(R.id.pic);
            dividerView = itemView.findViewById(R.id.divider);
            layoutRoot = itemView.findViewById(R.id.layout);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CalculateResponseItem item);
    }
}
