/*
 * Feeds a RecyclerView with trip-history rows, each showing the driver name, the cost formatted
 * inside a string resource, the start time, the travel code and a driver avatar loaded through
 * Glide. The rows come from tripList: setList swaps in a new list, and append adds to the current
 * list and rebinds. A tapped row goes through its view holder, which looks up the trip at the
 * row's current adapter position and passes it to the registered OnItemClickListener, if one is
 * set.
 */
package com.evberex.evberex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evberex.evberex.App;
import com.evberex.evberex.R;
import com.evberex.evberex.model.TripHistory;
import com.evberex.evberex.widgets.IranSansTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TripHistoryAdapter extends RecyclerView.Adapter<TripHistoryAdapter.TripHistoryViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 before any data arrives; setList stores the caller's
     * list object itself, so later append calls add to that same list.
     */
    private List<TripHistory> tripList = new ArrayList<>();
    /**
     * Uses the default-locale formatter, so a cost of 1500000 is shown with grouping separators,
     * for example 1,500,000 in an English locale.
     */
    private NumberFormat numberFormat;
    /**
     * Built once and reused for every row: avatars are requested at 256 by 256 pixels, show the
     * placeholder drawable while loading, and skip Glide's animation.
     */
    private RequestOptions avatarRequestOptions;
    /**
     * Application context taken from App, used only to look up the cost string, so the adapter
     * holds no activity.
     */
    private Context context;

    private OnItemClickListener onItemClickListener;

    /**
     * Callback for a tapped row; it receives the TripHistory at that row's position.
     */
    public interface OnItemClickListener {
        void onTripClicked(TripHistory tripHistory);
    }

    public TripHistoryAdapter() {
        numberFormat = NumberFormat.getInstance();
        avatarRequestOptions = new RequestOptions()
                .override(256, 256)
                .placeholder(R.drawable.user_placeholder)
                .dontAnimate();
        context = App.getInstance().getApplicationContext();
    }

    @Override
    public TripHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
        return new TripHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip_history, parent, false));
    }

    @Override
    public void onBindViewHolder(TripHistoryViewHolder holder, int position) {
        // Every view is set on each bind because holders are recycled and would otherwise show the
        // previous trip; Glide's into replaces any earlier load for the same image view.
        TripHistory trip = tripList.get(position);
        holder.driverNameView.setText(trip.getDriver_name());
        holder.costView.setText(context.getString(R.string.rial_with_value, numberFormat.format(trip.getCost())));
        // The raw start time is shown through String.valueOf, with no date formatting.
        holder.timeView.setText(String.valueOf(trip.getStart_time()));
        holder.codeView.setText(trip.getTravel_code());
        Glide.with(holder.driverImageView.getContext())
                .load(trip.getDriver_image())
                .apply(avatarRequestOptions)
                .into(holder.driverImageView);
    }

    @Override
    public int getItemCount() {
        return tripList.size();
    }

    public void setList(List<TripHistory> tripList) {
        // Calls no notify method, so rows already on screen keep their old data until something
        // triggers a rebind.
        this.tripList = tripList;
    }

    public void append(List<TripHistory> tripList) {
        // notifyDataSetChanged rebinds every row, not just the appended range.
        this.tripList.addAll(tripList);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    class TripHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        CircularImageView driverImageView;
        IranSansTextView costView;
        IranSansTextView timeView;
        IranSansTextView driverNameView;
        IranSansTextView codeView;

        TripHistoryViewHolder(View view) {
            super(view);

            setupViews(view);
        }

        private void setupViews(View view) {
            driverNameView = view.findViewById(R.id.item_trip_history_txt_driver_name);
            costView = view.findViewById(R.id.item_trip_history_txt_cost);
            timeView = view.findViewById(R.id.item_trip_history_txt_time);
            codeView = view.findViewById(R.id.item_trip_history_txt_code);
            driverImageView = view.findViewById(R.id.item_trip_history_img_driver);
            // The click listener is set on the root layout found by this id, and onClick checks
            // for the same id.
            view.findViewById(R.id.item_trip_history_ll_root).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_trip_history_ll_root:
                    // The position is read at click time, so the item matches the row's current
                    // place in the list; a row being refreshed has none yet and is ignored.
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) onItemClickListener.onTripClicked(tripList.get(getAdapterPosition()));
                    break;
            }
        }
    }
}
