/*
 * Shows a list of CalculateResponseItem entries in a vertical RecyclerView inside a dialog and
 * hands the tapped item back to the caller. The constructor only stores the activity, list and
 * listener. onCreate inflates the layout, then setupView builds the adapter, whose click callback
 * forwards the item to DialogOnItemClickListener and then closes the dialog.
 */
package com.evberex.evberex.modules.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.evberex.evberex.R;
import com.evberex.evberex.adapter.CollectionInfoAdapter;
import com.evberex.evberex.model.CalculateResponseItem;

import java.util.List;

/**
 * @desc Select collection dialog
 */
class CollectionInfoDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private DialogOnItemClickListener listener;
    private RecyclerView rcvInfo;
    private CollectionInfoAdapter adapter;
    private List<CalculateResponseItem> collections;

    public CollectionInfoDialog(Activity activity, List<CalculateResponseItem> collections, DialogOnItemClickListener listener) {
        super(activity, R.style.CollectionDialogTheme);
        this.activity = activity;
        this.collections = collections;
        this.listener = listener;
    }

    /**
     * Must run after setContentView in onCreate, since findViewById searches the inflated dialog
     * layout; called earlier, rcvInfo would be null.
     */
    private void setupView() {
        rcvInfo = findViewById(R.id.service_info_rcv);

        adapter = new CollectionInfoAdapter(activity, collections, new CollectionInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CalculateResponseItem item) {
                // The listener gets the item before dismiss, while the dialog is still attached.
                listener.onDialogItemClick(item);
                dismiss();
            }
        });
        // Declares that the RecyclerView's own size does not change when adapter content changes.
        rcvInfo.setHasFixedSize(true);
        rcvInfo.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rcvInfo.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_collection_info);
        setupView();

        //Align dialog to bottom
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // BOTTOM gravity makes y an offset in pixels up from the bottom edge, so 60 lifts the
        // dialog slightly off the bottom.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.y = 60;
    }

    /**
     * Receives the single item the user tapped.
     */
    public interface DialogOnItemClickListener {
        void onDialogItemClick(CalculateResponseItem item);
    }
}
