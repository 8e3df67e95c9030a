/*
 * Shows a growing list of place addresses. append adds pages at the end and redraws every row.
 * setList swaps the backing list without notifying the view. The root of each row reports the
 * clicked place to an optional listener.
 */
package com.evberex.evberex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberex.evberex.R;
import com.evberex.evberex.model.Place;
import com.evberex.evberex.widgets.IranSansTextView;

import java.util.ArrayList;
import java.util.List;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder> {

    /**
     * The list starts empty, so the adapter reports zero rows before any data arrives.
     */
    private List<Place> placeList = new ArrayList<>();

    /**
     * New places go after the existing ones. notifyDataSetChanged rebinds all rows, even when the
     * appended list is empty.
     */
    public void append(List<Place> placeList) {
        this.placeList.addAll(placeList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return placeList.size();
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        Place place = placeList.get(position);
        holder.addressText.setText(place.getAddres());
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_place, parent, false));
    }

    /**
     * The given list object itself is kept, so a later append adds into that same list. The view
     * is not notified here.
     */
    public void setList(List<Place> placeList) {
        this.placeList = placeList;
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        IranSansTextView addressText;

        PlaceViewHolder(View itemView) {
            super(itemView);
            setupViews(itemView);
        }

        private void setupViews(View itemView) {
            addressText = itemView.findViewById(R.id.item_place_txt_address);
            // The holder is the click listener. onClick then uses the view id to pick the action.
            itemView.findViewById(R.id.item_place_ll_root).setOnClickListener(PlaceViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_place_ll_root:
                    // A click with no listener set does nothing, nor one that lands while the list
                    // is refreshed and has no position yet. The place is read at click time using
                    // the holder's current adapter position.
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onPlaceClicked(placeList.get(getAdapterPosition()));
                    }
                    break;
            }
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onPlaceClicked(Place place);
    }
}
