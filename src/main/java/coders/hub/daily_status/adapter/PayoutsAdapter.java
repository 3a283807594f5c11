package coders.hub.daily_status.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.Withdrawal;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per Withdrawal, with its amount, account, payment method and points.
 */
public class PayoutsAdapter extends RecyclerView.Adapter<PayoutsAdapter.PayoutHolder>{
    private List<Withdrawal> payouts = new ArrayList<>();
    private Context context;

    static class PayoutHolder extends RecyclerView.ViewHolder {
        private final TextView accountView;
        private final TextView nameView;
        private final TextView methodView;
        private final TextView pointsView;

        PayoutHolder(View v) {
            super(v);
            this.accountView = (TextView) v.findViewById(R.id.text_view_item_payout_account);
            this.nameView = (TextView) v.findViewById(R.id.text_view_item_payout_name);
            this.methodView = (TextView) v.findViewById(R.id.text_view_item_payout_method);
            this.pointsView = (TextView) v.findViewById(R.id.text_view_item_payout_points);
        }
    }

    public PayoutsAdapter(List<Withdrawal> payouts, Context context) {
        this.context = context;
        this.payouts = payouts;
    }

    @Override
    public PayoutsAdapter.PayoutHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payout, parent, false);
        return new PayoutHolder(view);
    }

    @Override
    public void onBindViewHolder(final PayoutsAdapter.PayoutHolder holder, int position) {
        Withdrawal payout = payouts.get(position);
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
