/*
 * Shows the available services, each with a name, a key, a grouped number and an image. The
 * service whose type equals the type given to the constructor gets a light blue-grey background,
 * and the rest stay white. The constructor takes the context from the App instance, so
 * App.onCreate must already have run. Taps pass the service at the holder's current position to an
 * optional listener.
 */
package com.evberex.evberex.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evberex.evberex.App;
import com.evberex.evberex.R;
import com.evberex.evberex.model.Service;
import com.evberex.evberex.widgets.IranSansTextView;

import java.text.NumberFormat;
import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.Holder> {

    private int selectedServiceType;
    private List<Service> list;
    private NumberFormat numberFormat;
    private Context context;
    private RequestOptions requestOptions;
    private OnItemClickListener onItemClickListener;

    public ServiceAdapter(List<Service> list, int selectedServiceType) {
        this.selectedServiceType = selectedServiceType;
        this.list = list;

        numberFormat = NumberFormat.getInstance();
        context = App.getInstance().getApplicationContext();

        requestOptions = new RequestOptions();
        // Glide decodes each image at 200 by 100 pixels instead of the view's size. dontAnimate
        // turns off the transition when the image appears.
        requestOptions.override(200, 100);
        requestOptions.dontAnimate();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Service item = list.get(position);

        holder.titleText.setText(item.getName());
        holder.keyText.setText(item.getKey());
        // The value arrives as a string and is parsed as a double, then grouped. For example,
        // "25000" becomes 25000.0 and shows as "25,000" under an English locale. Text that is not
        // a number throws NumberFormatException during binding.
        holder.valueText.setText(numberFormat.format(Double.parseDouble(item.getValue())));

        Glide.with(context)
                .load(item.getPic())
                .apply(requestOptions)
                .into(holder.imageView);

        // Both branches set a colour because holders are recycled. A row that was once highlighted
        // would otherwise keep the highlight at its new position.
        if (selectedServiceType == item.getType()) {
            holder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.blueGrey50));
        } else {
            holder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_service, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout rootLayout;
        IranSansTextView titleText, keyText, valueText;
        AppCompatImageView imageView;

        Holder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.item_service_root);
            titleText = itemView.findViewById(R.id.item_service_txt_title);
            keyText = itemView.findViewById(R.id.item_service_txt_key);
            valueText = itemView.findViewById(R.id.item_service_txt_value);
            imageView = itemView.findViewById(R.id.item_service_img);
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped when no listener is set. The service is read from the list by the
            // adapter position at the moment of the tap.
            if (onItemClickListener != null) {
                onItemClickListener.onClick(list.get(getAdapterPosition()));
            }
        }
    }

    public interface OnItemClickListener {
        void onClick(Service service);
    }
}
