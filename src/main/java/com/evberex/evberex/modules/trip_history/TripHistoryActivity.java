/*
 * Lists the user's past trips page by page with a running summary. onCreate sets pageNumber to 1
 * and starts GetHistoryTask, which shows a blocking dialog, fetches the first page and fills the
 * count, distance and time totals along with the list. Later pages come from GetListTask, started
 * each time the endless-scroll listener asks for more, showing only the inline progress bar. Both
 * tasks share pageNumber and the adapter, and on a network error a ConnectionManager offers retry,
 * which reruns a fresh task of the same kind, or exit. Tapping a row opens TripDetailActivity with
 * that trip.
 */
package com.evberex.evberex.modules.trip_history;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evberex.evberex.R;
import com.evberex.evberex.adapter.TripHistoryAdapter;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.TripHistory;
import com.evberex.evberex.model.TripHistoryResponse;
import com.evberex.evberex.utils.EndlessRecyclerViewScrollListener;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansTextView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class TripHistoryActivity extends BaseActivity implements View.OnClickListener, TripHistoryAdapter.OnItemClickListener {
    private IranSansTextView txtCount;
    private IranSansTextView txtKilometer;
    private IranSansTextView txtDuration;
    private MaterialProgressBar progressBar;
    private TripHistoryAdapter tripHistoryAdapter;
    /**
     * Next page to request; both tasks read it in the background and advance it after a non-empty
     * result.
     */
    private int pageNumber;

    private void setupView() {
        txtCount = findViewById(R.id.trip_history_txt_trip_count);
        txtKilometer = findViewById(R.id.trip_history_txt_km);
        txtDuration = findViewById(R.id.trip_history_txt_duration);
        RecyclerView recyclerView = findViewById(R.id.trip_history_rcv);
        progressBar = findViewById(R.id.trip_history_pgb);
        tripHistoryAdapter = new TripHistoryAdapter();
        tripHistoryAdapter.setOnItemClickListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(tripHistoryAdapter);
        // The listener's page and totalItemsCount are ignored; the page fetched is always the
        // pageNumber field.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                new GetListTask().execute();
            }
        });
        findViewById(R.id.trip_history_txt_back).setOnClickListener(this);
    }

    /**
     * Loads the next page for infinite scrolling without touching the summary totals.
     */
    private class GetListTask extends AsyncTask {
        private WebServices webServices;

        protected TripHistoryResponse fetchTripHistory(Object... params) {
            return webServices.getTripHistory(pageNumber);
        }

        protected void applyResponse(TripHistoryResponse response) {
            super.onPostExecute(response);
            // pageNumber advances only when the page has trips, so an empty or missing list leaves
            // it unchanged and the next scroll asks for the same page again.
            if (response.getTravels() != null && response.getTravels().size() > 0) {
                tripHistoryAdapter.append(response.getTravels());
                pageNumber++;
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchTripHistory(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Back on the UI thread; the cast holds because doInBackground only returns what
            // fetchTripHistory gives.
            applyResponse((TripHistoryResponse) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            webServices = new WebServices();
            // The manager is handed this task and the service; the overrides below decide what the
            // user sees when the call fails.
            new ConnectionManager(webServices, TripHistoryActivity.this, this) {
                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog customDialog) {
                    // The progress bar and dialog are left alone if the activity is already
                    // closing, where showing a dialog would not be valid.
                    if (!TripHistoryActivity.this.isFinishing()) {
                        progressBar.setVisibility(View.GONE);
                        customDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    TripHistoryActivity.this.finish();
                }

                @Override
                public void onRetrySelected() {
                    // A new task is made because an AsyncTask instance can be executed only once.
                    new GetListTask().execute();
                }
            };
        }
    }

    /**
     * First load: same fetch as GetListTask but behind a modal dialog, and it also fills the
     * summary fields.
     */
    private class GetHistoryTask extends AsyncTask {
        private WebServices webServices;
        private CircularProgressDialog progressDialog;

        protected TripHistoryResponse fetchTripHistory(Object... params) {
            return webServices.getTripHistory(pageNumber);
        }

        protected void applyResponse(TripHistoryResponse response) {
            super.onPostExecute(response);
            // Totals are shown as raw numbers with no unit or formatting.
            txtCount.setText(String.valueOf(response.getTravel_count()));
            txtKilometer.setText(String.valueOf(response.getDistance_sum()));
            txtDuration.setText(String.valueOf(response.getTime_sum()));
            if (response.getTravels() != null && response.getTravels().size() > 0) {
                tripHistoryAdapter.append(response.getTravels());
                pageNumber++;
            }
            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchTripHistory(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyResponse((TripHistoryResponse) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(TripHistoryActivity.this);
            progressDialog.show();
            webServices = new WebServices();
            new ConnectionManager(webServices, TripHistoryActivity.this, this) {
                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog customDialog) {
                    if (!TripHistoryActivity.this.isFinishing()) {
                        // Dismisses the dialog this task opened before showing the error dialog,
                        // so the two don't stack.
                        GetHistoryTask.this.progressDialog.dismiss();
                        customDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    TripHistoryActivity.this.finish();
                }

                @Override
                public void onRetrySelected() {
                    new GetHistoryTask().execute();
                }
            };
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.trip_history_txt_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        // Paging starts at 1; the first request is made by GetHistoryTask below.
        pageNumber = 1;
        setupView();
        new GetHistoryTask().execute();
    }

    @Override
    public void onTripClicked(TripHistory tripHistory) {
        // Uses the "TRIP_HISTORY" key that TripDetailActivity reads in its onCreate.
        startActivity(new Intent(this, TripDetailActivity.class).putExtra("TRIP_HISTORY", tripHistory));
    }
}
