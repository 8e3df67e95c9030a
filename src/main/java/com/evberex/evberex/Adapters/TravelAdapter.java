package com.evberex.evberex.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberex.evberex.Activites.MapsActivity;
import com.evberex.evberex.Models.Travel;
import com.evberex.evberex.R;

import java.util.List;

/**
 * Binds each Travel to a card. Tapping the card's map image opens MapsActivity with the trip's
 * start and end points and times.
 */
public class TravelAdapter extends RecyclerView.Adapter<TravelAdapter.ViewHolder> {
    private List<Travel> mDataset;
    Context context;

    /**
     * Position of the most recent bind. It starts at -1, so the first bound item always uses the
     * upward entrance animation.
     */
    int lastPosition = -1;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView tv_travel_id;
        TextView tv_driver_name;
        TextView tv_distance;
        TextView tv_cost;
        TextView tv_payment_method;

        ImageView img_map;

        public ViewHolder(View itemView) {
            super(itemView);

            cv = itemView.findViewById(R.id.cv);
            tv_travel_id = itemView.findViewById(R.id.textView_Travel_ID);
            tv_driver_name = itemView.findViewById(R.id.textView_Driver_Name);
            tv_distance = itemView.findViewById(R.id.textView_Distance);
            tv_cost = itemView.findViewById(R.id.textView_Cost);
            tv_payment_method = itemView.findViewById(R.id.textView_PaymentMethod);

            img_map = itemView.findViewById(R.id.ImageView_map);

            // ViewHolder is an inner class, so this overwrites the adapter's shared context. The
            // map intent is then built from the item view's context instead of the activity passed
            // to the constructor.
            context = itemView.getContext();
        }

    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public TravelAdapter(FragmentActivity fragmentActivity, List<Travel> myDataset) {
        mDataset = myDataset;
        context=fragmentActivity;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public TravelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_item_travel, parent, false);

        return new TravelAdapter.ViewHolder(v);


    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(TravelAdapter.ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        holder.tv_travel_id.setText(" کد مسافرت :  "+mDataset.get(position).id);
        holder.tv_driver_name.setText(" نام راننده :  "+mDataset.get(position).driver_first_name+"  "+mDataset.get(position).driver_last_name);
        holder.tv_distance.setText(" مسافت طی شده :  "+mDataset.get(position).distance);
        holder.tv_cost.setText(" هزینه مسافرت :  "+currencyFormat(mDataset.get(position).cost));

        // Only "1" and "2" set a payment label; any other code clears a recycled one.
        // payment_method must not be null here, or equals() throws.
        if(mDataset.get(position).payment_method.equals("1")){
            holder.tv_payment_method.setText("روش پرداخت : کیف پول");
        }
        else if(mDataset.get(position).payment_method.equals("2")){
            holder.tv_payment_method.setText("روش پرداخت : نقدی");
        }
        else{
            holder.tv_payment_method.setText("");
        }


        holder.img_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(context, MapsActivity.class);

                intent.putExtra("start_x",mDataset.get(position).start_x).toString();
                intent.putExtra("start_y",mDataset.get(position).start_y).toString();
                intent.putExtra("end_x",mDataset.get(position).end_x).toString();
                intent.putExtra("end_y",mDataset.get(position).end_y).toString();
                intent.putExtra("start_time",mDataset.get(position).start_time).toString();
                intent.putExtra("end_time",mDataset.get(position).end_time).toString();

                context.startActivity(intent);


            }
        });

            // Items bound at a higher position than the previous bind (scrolling down the list)
            // slide up from the bottom. Lower ones slide down from the top.
            Animation animation = AnimationUtils.loadAnimation(context, position > lastPosition ? R.anim.up_from_bottom : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onViewDetachedFromWindow(TravelAdapter.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops an entrance animation that is still running, so a recycled view starts without it
        // when rebound.
        holder.itemView.clearAnimation();
    }

    //Function to Convert Currency Format
    public String currencyFormat(String number) {
        int n = 3;
        StringBuilder str = new StringBuilder(number);
        for(int idx = str.length() - n;idx > 0;idx -= n) {
            str.insert(idx, "،");
        }
        return str.toString();
    }
}
