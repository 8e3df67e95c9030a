/*
 * Lists the user's transactions page by page in a vertical RecyclerView. onCreate sets pageNumber
 * to 1, wires the list and fetches the first page; each later fetch is triggered by the endless
 * scroll listener when the user nears the end. GetTransactionsTask shows the progress bar, asks
 * WebServices for the page held in pageNumber, appends the rows to the adapter and hides the bar.
 * pageNumber is the only state shared between fetches, and it advances only after a non-empty
 * page.
 */
package com.evberex.evberex.modules.finance;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evberex.evberex.R;
import com.evberex.evberex.adapter.TransactionAdapter;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.TransactionResponse;
import com.evberex.evberex.utils.EndlessRecyclerViewScrollListener;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CustomDialog;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class TransactionsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Next page to request, starting at 1. Example: page 1 returns 20 rows, pageNumber becomes 2
     * and the next scroll asks for page 2. An empty or null list leaves it unchanged, so the next
     * scroll asks for the same page again.
     */
    private int pageNumber;
    private MaterialProgressBar progressBar;
    private TransactionAdapter transactionAdapter;

    private void setupView() {
        RecyclerView recyclerView = findViewById(R.id.transaction_rcv);
        progressBar = findViewById(R.id.transaction_pgb);

        transactionAdapter = new TransactionAdapter();
        // A fixed size lets RecyclerView skip re-measuring itself when rows are appended.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(transactionAdapter);
        // The cast holds because the layout manager was set two lines above.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The listener's page argument is ignored; the request uses pageNumber, which
                // advances only after a non-empty load.
                new GetTransactionsTask().execute();
            }
        });

        findViewById(R.id.transaction_txt_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.transaction_txt_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        pageNumber = 1;
        setupView();
        new GetTransactionsTask().execute();
    }

    private class GetTransactionsTask extends AsyncTask<Object, Object, TransactionResponse> {
        private WebServices webServices;

        @Override
        protected TransactionResponse doInBackground(Object... objects) {
            return requestTransactions(objects);
        }

        protected TransactionResponse requestTransactions(Object... params) {
            return webServices.getTransactions(pageNumber);
        }

        @Override
        protected void onPostExecute(TransactionResponse transactionResponse) {
            showTransactions(transactionResponse);
        }

        protected void showTransactions(TransactionResponse transactionResponse) {
            super.onPostExecute(transactionResponse);
            // Both checks keep a null or empty result away from the adapter and the page counter.
            // The progress bar is hidden either way.
            if (transactionResponse.getTransactions() != null)
                if (transactionResponse.getTransactions().size() > 0) {
                    transactionAdapter.append(transactionResponse.getTransactions());
                    pageNumber++;
                }

            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            webServices = new WebServices();
            // On error the bar is hidden and the manager's dialog is shown, unless the activity is
            // finishing. Exit closes the screen, and Retry runs a fresh task for the same
            // pageNumber.
            new ConnectionManager(webServices, TransactionsActivity.this, this) {

                @Override
                public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog customDialog) {
                    if(!isFinishing()){
                        progressBar.setVisibility(View.GONE);
                        customDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    finish();
                }

                @Override
                public void onRetrySelected() {
                    new GetTransactionsTask().execute();
                }
            };
        }
    }
}
