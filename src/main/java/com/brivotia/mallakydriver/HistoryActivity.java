/*
 * Shows the signed-in driver's past rides in a list that loads one page at a time from the server.
 * onCreate reads the driver's uid from the local SQLite store, wires a RecyclerView to a
 * HistoryAdapter over the shared historyItems list, and asks for page 1. A scroll listener
 * requests the next page once the last row is on screen. The loading flag keeps to one request in
 * flight: it is cleared before each scroll-triggered request and set again when a page arrives or
 * fails. Each page's rows are appended to historyItems and the adapter is told to redraw.
 */
package com.brivotia.mallakydriver;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.mikepenz.iconics.context.IconicsContextWrapper;
import com.brivotia.mallakydriver.Libraries.Constants;
import com.brivotia.mallakydriver.Libraries.SQLiteHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {
    ImageButton backButton;
    private SQLiteHandler db;
    String userID;
    static Context ctx;
    ProgressDialog dialog;
    public static RecyclerView historyRecycleView;
    private List<HistoryItem> historyItems;
    HistoryAdapter adapter;
    /**
     * True while another page may be requested; the scroll listener only fetches when it is set,
     * and a no_more reply leaves it false so paging stops.
     */
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Last page requested, starting at 1; bumped before each scroll fetch and stepped back if that
     * fetch fails.
     */
    int page =1;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        HistoryActivity.ctx = getApplicationContext();

        db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        // Driver id from the local user row; it goes into every history URL.
        userID = user.get("uid");

        historyRecycleView = (RecyclerView) findViewById(R.id.history_list);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        historyRecycleView.setLayoutManager(llm);
        historyRecycleView.setHasFixedSize(true);

        historyItems = new ArrayList<>();
        this.adapter = new HistoryAdapter(historyItems);
        historyRecycleView.setAdapter(adapter);
        historyRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Only downward scrolls can reach the end of the list, so upward scrolls and
                // layout passes with a dy of 0 are ignored.
                if(dy > 0) //check for scroll down
                {
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();

                    if (loading)
                    {
                        // Fires when the last adapter row is on screen: with 10 rows, first
                        // visible position 6 and 4 children laid out, 6 + 4 = 10 >= 10, so the
                        // next page is fetched.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            // Cleared before the request so further scroll events during the round
                            // trip do not ask for the same page again.
                            loading = false;
                            Log.v("...", "Last Item Wow !");
                            page++;
                            //Do pagination.. i.e. fetch new data
                            getHistory(page);
                        }
                    }
                }
            }
            });
        // Initial load; page is still 1 here.
        getHistory(page);

    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(IconicsContextWrapper.wrap(newBase));
    }

    /**
     * The page parameter shadows the field, so the URL uses the value passed in, while the error
     * listener below must reach the field through HistoryActivity.this.
     */
    private void getHistory(int page)
    {
        String loadingMSG = getString(R.string.loading_history);
        if (page > 1) {
            loadingMSG = getString(R.string.loading_more_rides);
        }
        // Modal, indeterminate dialog kept in the field so either listener can dismiss it.
        dialog = ProgressDialog.show(this, "",loadingMSG, true);

        // URL is API_URL + driver_history/<uid>/<page>, for example ending in driver_history/42/3
        // for the third page of driver 42.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, Constants.API_URL + "driver_history/"+ userID + "/" + page, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        try {
                            // getBoolean throws if no_more is absent, which lands in the catch
                            // below and leaves loading false, so scrolling will not fetch again.
                            Boolean noMore = response.getBoolean("no_more");
                            if(noMore == true){
                                Toast.makeText(HistoryActivity.this, getString(R.string.no_more_rides), Toast.LENGTH_LONG).show();
                                loading = false;
                            }else {
                                JSONArray data = response.getJSONArray("data");
                                System.out.println(data.toString());
                                // The sql key must be present as well, or the whole page is
                                // dropped through the JSONException catch before any row is added.
                                String SQL = response.getString("sql");
                                System.out.println("SQL:"+SQL);
                                for (int i=0;i<data.length();i++)
                                {
                                    // Each field is read as a display string; a missing key aborts
                                    // the loop, keeping rows already added from this page but
                                    // skipping the notify and leaving loading false.
                                    String ClientName = data.getJSONObject(i).getString("ClientName");
                                    String RideDate = data.getJSONObject(i).getString("RideDate");
                                    String RideDistance = data.getJSONObject(i).getString("RideDistance");
                                    String RideDuration = data.getJSONObject(i).getString("RideDuration");
                                    String FareTotal = data.getJSONObject(i).getString("FareTotal");
                                    historyItems.add(new HistoryItem(ClientName,RideDate,RideDistance,RideDuration,FareTotal));
                                }

                                // Goes through the RecyclerView's adapter, which is the adapter
                                // built over historyItems in onCreate.
                                historyRecycleView.getAdapter().notifyDataSetChanged();
                                // Re-arms the scroll trigger for the next page.
                                loading = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                // The failed page is asked for again on the next scroll down.
                HistoryActivity.this.page--;
                loading = true;
            }
        });
        // The queue is created on first use and reused for later pages; onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsonRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }
}
