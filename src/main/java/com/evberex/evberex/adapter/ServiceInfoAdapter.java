/*
 * Shows key and value pairs of service info, one per row. The list is supplied only through
 * setList, and both getItemCount and binding read it. So setList must run before the list first
 * asks for its size.
 */
package com.evberex.evberex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberex.evberex.R;
import com.evberex.evberex.model.ServiceInfo;
import com.evberex.evberex.widgets.IranSansTextView;

import java.util.List;

public class ServiceInfoAdapter extends RecyclerView.Adapter<ServiceInfoAdapter.Holder> {

    private List<ServiceInfo> list;

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ServiceInfo info = list.get(position);
        holder.keyText.setText(info.getKey());
        holder.valueText.setText(info.getValue());

    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_service_info, parent, false));
    }

    /**
     * The reference is swapped without notifying the view, so the caller has to refresh the
     * adapter for shown rows to change.
     */
    public void setList(List<ServiceInfo> list) {
        this.list = list;
    }

    class Holder extends RecyclerView.ViewHolder {

        IranSansTextView keyText, valueText;

        Holder(View itemView) {
            super(itemView);
            keyText = itemView.findViewById(R.id.item_service_info_txt_key);
            valueText = itemView.findViewById(R.id.item_service_info_txt_value);
        }
    }
}
