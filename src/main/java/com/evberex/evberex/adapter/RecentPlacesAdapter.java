package com.evberex.evberex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberex.evberex.R;
import com.evberex.evberex.model.RecentPlace;
import com.evberex.evberex.widgets.IranSansTextView;

import java.util.ArrayList;
import java.util.List;

public class RecentPlacesAdapter extends RecyclerView.Adapter<RecentPlacesAdapter.RecentPlaceViewHolder> {

    /**
     * The list starts empty, so nothing is shown until append or setList supplies recent places.
     */
    private List<RecentPlace> recentPlaceList = new ArrayList<>();

    /**
     * Places are added after those already held. Every row is then rebound, whatever the size of
     * the appended list.
     */
    public void append(List<RecentPlace> places) {
        recentPlaceList.addAll(places);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return recentPlaceList.size();
    }

    @Override
    public void onBindViewHolder(RecentPlaceViewHolder holder, int position) {
        final RecentPlace recentPlace = recentPlaceList.get(position);
        holder.addressText.setText(recentPlace.getAddress());
    }

    @Override
    public RecentPlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecentPlaceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recent_place, parent, false));
    }

    /**
     * This keeps the caller's list instance, and later appends grow it. Unlike append, this does
     * not notify the view.
     */
    public void setList(List<RecentPlace> recentPlaceList) {
        this.recentPlaceList = recentPlaceList;
    }

    class RecentPlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        IranSansTextView addressText;

        RecentPlaceViewHolder(View itemView) {
            super(itemView);
            setupViews(itemView);
        }

        private void setupViews(View itemView) {
            addressText = itemView.findViewById(R.id.item_recent_place_txt_address);
            // The row's root layout receives the tap and forwards it to onClick. onClick checks
            // the view id to pick the action.
            itemView.findViewById(R.id.item_recent_place_ll_root).setOnClickListener(RecentPlaceViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_recent_place_ll_root:
                    // Without a listener the click is dropped, as is one that lands while the list
                    // is refreshed and has no position yet. The recent place comes from the
                    // holder's adapter position at the moment of the click.
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onRecentPlaceClicked(recentPlaceList.get(getAdapterPosition()));
                    }
                    break;
            }
        }
    }

    /**
     * This listener is optional; with none set, taps on recent places have no effect.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onRecentPlaceClicked(RecentPlace recentPlace);
    }
}
