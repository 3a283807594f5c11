/*
 * Maps a list of Withdrawal records to rows inflated from item_payout, reusing the holder type
 * declared in PayoutAdapter. Each bind reads the record at that position and fills four text
 * views.
 */
package coders.hub.daily_status.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.Withdrawal;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per Withdrawal, with its amount, account, payment method and points, in the row
 * holder of PayoutAdapter.
 */
public class PayoutsAdapter extends RecyclerView.Adapter<PayoutAdapter.PayoutHolder>{
    private List<Withdrawal> payouts = new ArrayList<>();
    private Context context;

    public PayoutsAdapter(List<Withdrawal> payouts, Context context) {
        this.context = context;
        // The caller's list replaces the empty default and is held by reference, not copied. Later
        // changes to it appear only after the adapter is notified.
        this.payouts = payouts;
    }

    @Override
    public PayoutAdapter.PayoutHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payout, parent, false);
        return new PayoutAdapter.PayoutHolder(view);
    }

    @Override
    public void onBindViewHolder(final PayoutAdapter.PayoutHolder holder, int position) {
        Withdrawal payout = payouts.get(position);
        // Example: amount "5" and state "Pending" are shown as "5 - Pending".
        holder.nameView.setText(payout.getAmount() + " - " + payout.getState());
        holder.accountView.setText(payout.getAccount());
        holder.methodView.setText(payout.getMethod());
        holder.pointsView.setText(payout.getPoints());
    }

    @Override
    public int getItemCount() {
        return payouts.size();
    }
}
