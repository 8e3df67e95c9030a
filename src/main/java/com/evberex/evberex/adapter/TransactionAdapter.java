/*
 * Shows transaction history rows with a code, the creation date, the remaining credit, a comment
 * and a coloured amount. A positive value uses the increase text in green. Zero or a negative
 * value uses the decrease text in red, and a side bar takes the same colour. append adds rows and
 * redraws all of them. The constructor reads the App instance, so App.onCreate must have run
 * first.
 */
package com.evberex.evberex.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evberex.evberex.App;
import com.evberex.evberex.R;
import com.evberex.evberex.model.Transaction;
import com.evberex.evberex.widgets.IranSansTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

    /**
     * The list starts empty, so the adapter shows no rows until data is appended or set.
     */
    private List<Transaction> transactionList = new ArrayList<>();
    private NumberFormat numberFormat;
    private Context context;

    public TransactionAdapter() {
        numberFormat = NumberFormat.getInstance();
        // The application context resolves the strings for every row, so the adapter keeps no
        // reference to an activity.
        context = App.getInstance().getApplicationContext();
    }

    /**
     * Transactions are added after those already held. Every row is then redrawn.
     */
    public void append(List<Transaction> transactionList) {
        this.transactionList.addAll(transactionList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        Transaction transaction = transactionList.get(position);
        // The transaction id is placed into the code string resource.
        holder.codeText.setText(context.getString(R.string.code_with_value, transaction.getId()));
        holder.timeText.setText(transaction.getCreated_date());
        // Credit is grouped by the default locale. For example, 1200000 shows as "1,200,000" under
        // an English locale.
        holder.creditText.setText(context.getString(R.string.remained_with_rial_value, numberFormat.format(transaction.getCredit())));
        holder.descriptionText.setText(transaction.getComment());

        // Only a value above zero counts as an increase, so 0 takes the red branch. The value is
        // formatted with its sign, so -5000 appears as "-5,000" inside the decrease text.
        if (transaction.getValue() > 0) {
            holder.amountText.setText(context.getString(R.string.increase_with_rial_value, numberFormat.format(transaction.getValue())));
            holder.amountText.setTextColor(ContextCompat.getColor(holder.barLayout.getContext(), R.color.lightGreen600));
            holder.barLayout.setBackgroundColor(ContextCompat.getColor(holder.barLayout.getContext(), R.color.lightGreen600));
        } else {
            holder.amountText.setText(context.getString(R.string.decrease_with_rial_value, numberFormat.format(transaction.getValue())));
            holder.amountText.setTextColor(ContextCompat.getColor(holder.barLayout.getContext(), R.color.red400));
            holder.barLayout.setBackgroundColor(ContextCompat.getColor(holder.barLayout.getContext(), R.color.red400));

        }
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransactionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_transaction, parent, false));
    }

    /**
     * The given list itself is kept, with no notify call, and later appends add into that same
     * list.
     */
    public void setList(List<Transaction> transactionList) {
        this.transactionList = transactionList;
    }

    class TransactionViewHolder extends RecyclerView.ViewHolder {

        IranSansTextView codeText, amountText, timeText, creditText, descriptionText;
        FrameLayout barLayout;

        TransactionViewHolder(View itemView) {
            super(itemView);
            setupViews(itemView);
        }

        private void setupViews(View itemView) {
            codeText = itemView.findViewById(R.id.item_transaction_txt_code);
            amountText = itemView.findViewById(R.id.item_transaction_txt_amount);
            timeText = itemView.findViewById(R.id.item_transaction_txt_time);
            creditText = itemView.findViewById(R.id.item_transaction_txt_credit);
            descriptionText = itemView.findViewById(R.id.item_transaction_txt_description);
            barLayout = itemView.findViewById(R.id.item_transaction_fl_bar);
        }
    }
}
