/*
 * Binds ride history rows to cards in the history RecyclerView. It renders the list it is given by
 * reference, so rows that HistoryActivity appends to that list appear once the activity calls
 * notifyDataSetChanged. Each view holder looks up the card's text views once and records its
 * context in the shared static field, which onBindViewHolder then uses to append unit strings to
 * distance, duration and fare.
 */
package com.brivotia.mallakydriver;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;

import java.util.List;

class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryItemViewHolder> {

    /**
     * Static and written by every HistoryItemViewHolder constructor; onBindViewHolder depends on
     * it, and a holder is always created before it is bound.
     */
    static Context context;
    List<HistoryItem> historyItems;
    DialogPlus detailsDialog;

    HistoryAdapter(List<HistoryItem> historyItems) {
        this.historyItems = historyItems;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public HistoryItemViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        // Each new view holder replaces detailsDialog with a fresh expanded dialog built on the
        // parent's context.
        detailsDialog =  DialogPlus.newDialog(viewGroup.getContext())
                .setExpanded(true)
                .create();
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_list, viewGroup, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return new HistoryItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HistoryItemViewHolder historyItemViewHolder, int i) {
        historyItemViewHolder.ClientName.setText(historyItems.get(i).ClientName);
        historyItemViewHolder.RideDate.setText(historyItems.get(i).RideDate);
        // Distance, duration and fare get a space and a unit string, so a distance of 12.5 shows
        // as 12.5 followed by the km string.
        historyItemViewHolder.RideDistance.setText(historyItems.get(i).RideDistance + " " + context.getResources().getString(R.string.km));
        historyItemViewHolder.RideDuration.setText(historyItems.get(i).RideDuration + " " + context.getResources().getString(R.string.min));
        historyItemViewHolder.FareTotal.setText(historyItems.get(i).FareTotal+ " " +context.getResources().getString(R.string.egp));
    }

    @Override
    public int getItemCount() {
        // Row count reads the shared list directly, so it grows as pages are appended.
        return historyItems.size();
    }

    public static class HistoryItemViewHolder extends RecyclerView.ViewHolder {

        CardView historyCard;
        TextView ClientName,RideDate,RideDistance,RideDuration,FareTotal;

        HistoryItemViewHolder(View itemView) {

            super(itemView);
            context = itemView.getContext();

            historyCard = (CardView)itemView.findViewById(R.id.history_card);
            ClientName = (TextView)itemView.findViewById(R.id.ClientName);
            RideDate = (TextView)itemView.findViewById(R.id.RideDate);
            RideDistance = (TextView)itemView.findViewById(R.id.RideDistance);
            RideDuration = (TextView)itemView.findViewById(R.id.RideDuration);
            FareTotal = (TextView)itemView.findViewById(R.id.FareTotal);

        }
    }
}
