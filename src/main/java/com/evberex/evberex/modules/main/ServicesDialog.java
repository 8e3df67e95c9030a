/*
 * Displays the available services in a vertical list and reports the chosen service through the
 * abstract onServiceSelected. The window is placed in the constructor, at the bottom on the side
 * given by Utils.getLayoutDirection and offset by the caller's x and y. The list itself is built
 * in onCreate, with the currently selected type passed to ServiceAdapter. Tapping a row calls the
 * hook and then closes the dialog.
 */
package com.evberex.evberex.modules.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.WindowManager;

import com.evberex.evberex.R;
import com.evberex.evberex.adapter.ServiceAdapter;
import com.evberex.evberex.model.Service;
import com.evberex.evberex.utils.Utils;

import java.util.List;

/**
 * @desc List of services dialog
 */
abstract class ServicesDialog extends Dialog implements ServiceAdapter.OnItemClickListener {

    private List<Service> services;
    private int selectedServiceType;

    ServicesDialog(Activity activity, List<Service> services, int selectedServiceType, int x, int y) {
        super(activity, R.style.ServicesDialogTheme);
        this.services = services;
        this.selectedServiceType = selectedServiceType;
        // Window attributes are set in the constructor, so the position is in place before the
        // dialog is first shown.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // BOTTOM is combined with the gravity returned for the layout direction, so x and y count
        // from that bottom corner.
        layoutParams.gravity = Gravity.BOTTOM | Utils.getLayoutDirection(getContext());
        layoutParams.x = x;
        layoutParams.y = y;
    }

    public abstract void onServiceSelected(Service service);

    @Override
    public void onClick(Service service) {
        onServiceSelected(service);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_services);

        ServiceAdapter adapter = new ServiceAdapter(services, selectedServiceType);
        // The dialog itself is the adapter's click listener, which routes taps into onClick above.
        adapter.setOnItemClickListener(this);

        RecyclerView rcvService = findViewById(R.id.services_rcv);
        rcvService.setHasFixedSize(true);
        rcvService.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rcvService.setAdapter(adapter);
    }
}
