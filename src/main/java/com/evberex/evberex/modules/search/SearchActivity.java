/*
 * Lets the user find a place by typing, then returns its coordinates to the calling activity in
 * the SEARCH_RESULT extra with RESULT_OK. On start it loads recent places from the server. Typing
 * switches the screen to server search results, fetched one second after the last edit or at once
 * on the keyboard search action. A recent place returns its stored coordinates directly, while a
 * search result first needs its details fetched by id. Three AsyncTask subclasses make the network
 * calls, each wrapped by a ConnectionManager whose error dialog can restart the same task.
 */
package com.evberex.evberex.modules.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.evberex.evberex.R;
import com.evberex.evberex.adapter.PlacesAdapter;
import com.evberex.evberex.adapter.RecentPlacesAdapter;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.Place;
import com.evberex.evberex.model.PlaceResponse;
import com.evberex.evberex.model.RecentPlace;
import com.evberex.evberex.model.RecentPlacesResponse;
import com.evberex.evberex.model.SearchPlaceResponse;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansEditText;
import com.evberex.evberex.widgets.IranSansTextView;
import com.evberex.evberex.widgets.MaterialIconTextView;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class SearchActivity extends BaseActivity implements View.OnClickListener, PlacesAdapter.OnItemClickListener,
        RecentPlacesAdapter.OnItemClickListener {

    /**
     * Set from the SEARCH_STATE extra: 0 origin, 1 destination, 2 second destination; any other
     * value, including the default -1, leaves title and marker colour as in the layout.
     */
    private int state;
    /**
     * Taken from the CAMERA_POSITION extra; searchPlace reads its latitude and longitude, so the
     * caller must supply it.
     */
    private LatLng cameraPosition;
    /**
     * Cleared in onDestroy so task results that arrive late do not update the adapters of a
     * destroyed screen.
     */
    private boolean activityIsRunning;
    /**
     * The pending debounce timer; at most one is live because each edit cancels the previous one.
     */
    private CountDownTimer countDownTimer;

    private RecentPlacesAdapter recentPlacesAdapter;
    private PlacesAdapter placesAdapter;

    private MaterialProgressBar progressBar;
    private RecyclerView rcvRecentPlaces;
    private RecyclerView rcvPlaces;
    private MaterialIconTextView point;
    private IranSansEditText edtSearch;
    private IranSansTextView title;


    private void setupView() {
        edtSearch = findViewById(R.id.search_edt);
        progressBar = findViewById(R.id.search_pgb);
        rcvRecentPlaces = findViewById(R.id.search_rcv_recent_places);
        rcvPlaces = findViewById(R.id.search_rcv_places);
        title = findViewById(R.id.title);
        point = findViewById(R.id.point);



        // Recent places are shown while the search box is empty; rcvPlaces takes their place once
        // text is entered.
        recentPlacesAdapter = new RecentPlacesAdapter();
        recentPlacesAdapter.setOnItemClickListener(this);
        rcvRecentPlaces.setHasFixedSize(true);
        rcvRecentPlaces.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcvRecentPlaces.setAdapter(recentPlacesAdapter);

        placesAdapter = new PlacesAdapter();
        placesAdapter.setOnItemClickListener(this);
        rcvPlaces.setHasFixedSize(true);
        rcvPlaces.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcvPlaces.setAdapter(placesAdapter);

        edtSearch.addTextChangedListener(textWatcher);
        edtSearch.setOnEditorActionListener(onEditorActionListener);

        findViewById(R.id.search_txt_back).setOnClickListener(this);
        findViewById(R.id.search_ll_pick_from_map).setOnClickListener(this);


        switch (state){
            case 0:
                title.setText(getResources().getString(R.string.choose_origin));
                point.setTextColor(getResources().getColor(R.color.black));
                break;
            case 1:
                title.setText(getResources().getString(R.string.choose_destination));
                point.setTextColor(getResources().getColor(R.color.colorAccent));
                break;
            case 2:
                title.setText(getResources().getString(R.string.choose_second_destination));
                point.setTextColor(getResources().getColor(R.color.deepOrange700));
                break;
        }

    }

    /**
     * Only afterTextChanged is used; it switches between the two lists and schedules the delayed
     * search.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text clears old results and brings back the recent list; a timer still pending
            // is left running, which is why onFinish checks the length again.
            if (s.length() == 0) {
                placesAdapter.setList(new ArrayList<Place>());
                placesAdapter.notifyDataSetChanged();
                rcvRecentPlaces.setVisibility(View.VISIBLE);
                rcvPlaces.setVisibility(View.GONE);
            } else {
                rcvRecentPlaces.setVisibility(View.GONE);
                rcvPlaces.setVisibility(View.VISIBLE);
                // Cancelling the previous timer restarts the one-second wait on every keystroke,
                // so typing "ab" quickly sends one search for "ab" instead of two.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Only onFinish matters; with both times set to 1000 ms the timer acts as a
                // one-shot delay.
                countDownTimer = new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        // The box may have been cleared during the wait; then the list is emptied
                        // instead of searching.
                        if (edtSearch.length() > 0) {
                            new SearchPlaceTask(edtSearch.getText().toString()).execute();
                        } else {
                            placesAdapter.setList(new ArrayList<Place>());
                        }
                    }
                }.start();
            }
        }
    };

    /**
     * Lets the keyboard's search key skip the debounce delay.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // The search action sends the query at once, without waiting for or cancelling the
            // debounce timer; other actions return false so default handling goes on.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                new SearchPlaceTask(edtSearch.getText().toString()).execute();
                return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_txt_back:
            // The back arrow and the pick-from-map row both go through onBackPressed, so this
            // activity sets no SEARCH_RESULT for them.
            case R.id.search_ll_pick_from_map:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        activityIsRunning = true;
        cameraPosition = getIntent().getParcelableExtra("CAMERA_POSITION");
        // Read before setupView, whose switch on state picks the title and colour.
        state = getIntent().getIntExtra("SEARCH_STATE",-1);
        setupView();
        // Recent places load once per creation; the search list fills only after text is entered.
        new GetRecentPlacesTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared and the timer cancelled, so no new search starts and pending results
        // no longer touch the UI.
        activityIsRunning = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onPlaceClicked(Place place) {
        // Search results carry only an id, so the coordinates need one more request before the
        // activity can return.
        new GetPlaceTask(place.getPlace_id()).execute();
    }

    @Override
    public void onRecentPlaceClicked(RecentPlace place) {
        // getX is passed as latitude and getY as longitude.
        setResult(RESULT_OK, new Intent().putExtra("SEARCH_RESULT", new LatLng(place.getX(), place.getY())));
        finish();
    }

    /**
     * Each instance searches once for the text captured when it was created; input is kept so a
     * retry repeats the same query.
     */
    private class SearchPlaceTask extends AsyncTask {

        private String input;
        private WebServices webServices;

        private SearchPlaceTask(String input) {
            this.input = input;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on the background thread; the camera latitude and longitude are sent along with
            // the query.
            return fetchSearchResults(objects);
        }

        @Override
        protected void onPostExecute(Object response) {
            onSearchResultsFetched((SearchPlaceResponse) response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // WebServices is created on the UI thread before doInBackground uses it, and the
            // ConnectionManager wraps it together with this task.
            webServices = new WebServices();

            new ConnectionManager(webServices, SearchActivity.this, this) {
                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog errorDialog) {
                    // Once the activity is finishing the error is ignored; otherwise the inline
                    // bar is hidden and the error dialog shown.
                    if (!SearchActivity.this.isFinishing()) {
                        progressBar.setVisibility(View.GONE);
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    // A retry starts a fresh task because an AsyncTask instance can execute only
                    // once.
                    new SearchPlaceTask(SearchPlaceTask.this.input).execute();
                }

                @Override
                public void onExitSelected() {
                }
            };
        }

        protected SearchPlaceResponse fetchSearchResults(Object... objects) {
            return webServices.searchPlace(input, cameraPosition.latitude, cameraPosition.longitude);
        }

        protected void onSearchResultsFetched(SearchPlaceResponse response) {
            super.onPostExecute(response);

            // Results that arrive after onDestroy are dropped.
            if (activityIsRunning) {
                // A null list from the server becomes an empty one so the adapter always receives
                // a list.
                if (response.getAddreses() == null) {
                    response.setAddreses(new ArrayList<Place>());
                }
                placesAdapter.setList(response.getAddreses());
                placesAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the user's recent places once; a retry creates a new task, since it needs no
     * arguments.
     */
    private class GetRecentPlacesTask extends AsyncTask {

        private WebServices webServices;

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchRecentPlaces(objects);
        }

        @Override
        protected void onPostExecute(Object response) {
            onRecentPlacesFetched((RecentPlacesResponse) response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shares progressBar with SearchPlaceTask, so whichever task finishes first hides it.
            progressBar.setVisibility(View.VISIBLE);

            webServices = new WebServices();
            new ConnectionManager(webServices, SearchActivity.this, this) {
                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog errorDialog) {
                    if (!SearchActivity.this.isFinishing()) {
                        progressBar.setVisibility(View.GONE);
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new GetRecentPlacesTask().execute();
                }

                @Override
                public void onExitSelected() {
                }
            };
        }

        protected RecentPlacesResponse fetchRecentPlaces(Object... objects) {
            return webServices.getRecentPlaces();
        }

        protected void onRecentPlacesFetched(RecentPlacesResponse response) {
            super.onPostExecute(response);

            if (activityIsRunning) {
                // A missing history is treated as no recent places.
                if (response.getHistory() == null) {
                    response.setHistory(new ArrayList<RecentPlace>());
                }
                recentPlacesAdapter.setList(response.getHistory());
                recentPlacesAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resolves a search result id to coordinates and finishes the activity with them; unlike the
     * other tasks it shows a CircularProgressDialog instead of the inline progress bar.
     */
    private class GetPlaceTask extends AsyncTask {

        private String placeId;
        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        private GetPlaceTask(String placeId) {
            this.placeId = placeId;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPlace(params);
        }

        @Override
        protected void onPostExecute(Object response) {
            onPlaceFetched((PlaceResponse) response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(SearchActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, SearchActivity.this, this) {
                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog errorDialog) {
                    if (!SearchActivity.this.isFinishing()) {
                        // Both the inline bar and the progress dialog are hidden, since either may
                        // be visible when this request fails.
                        progressBar.setVisibility(View.GONE);
                        progressDialog.dismiss();
                        errorDialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    // The retry reuses the stored placeId, so the same place is requested again.
                    new GetPlaceTask(GetPlaceTask.this.placeId).execute();
                }

                @Override
                public void onExitSelected() {
                }
            };
        }

        protected PlaceResponse fetchPlace(Object[] params) {
            return webServices.getPlace(placeId);
        }

        protected void onPlaceFetched(PlaceResponse response) {
            super.onPostExecute(response);

            progressDialog.dismiss();
            // Same result shape as onRecentPlaceClicked: getX becomes latitude and getY longitude.
            setResult(RESULT_OK, new Intent().putExtra("SEARCH_RESULT", new LatLng(response.getX(), response.getY())));
            finish();
        }
    }
}
