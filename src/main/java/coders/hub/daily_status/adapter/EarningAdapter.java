/*
 * Shows a list of Reward entries in a RecyclerView, one row per entry. onCreateViewHolder inflates
 * the item_earning layout and wraps it in an EarningHolder, which looks up its five views once.
 * onBindViewHolder then copies the reward at that position into the four text views and has
 * Picasso load its image into the round avatar. The list and context given to the constructor are
 * kept as they are, and each bind and count reads them.
 */
package coders.hub.daily_status.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.Reward;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class EarningAdapter extends RecyclerView.Adapter<EarningAdapter.EarningHolder>{
    /**
     * The constructor replaces this empty list, so the empty list is only a starting value.
     * getItemCount and every bind read whichever list is held.
     */
    private List<Reward> earnings = new ArrayList<>();
    private Context context;

    static class EarningHolder extends RecyclerView.ViewHolder {
        private final TextView amountView;
        private final TextView pointsView;
        private final TextView labelView;
        private final TextView createdView;
        private final CircleImageView avatarView;

        EarningHolder(View v) {
            super(v);
            this.amountView = (TextView) v.findViewById(R.id.text_view_amount_transaction_item);
            this.pointsView = (TextView) v.findViewById(R.id.text_view_points_transaction_item);
            this.labelView = (TextView) v.findViewById(R.id.text_view_label_transaction_item);
            this.createdView = (TextView) v.findViewById(R.id.text_view_created_transaction_item);
            this.avatarView = (CircleImageView) v.findViewById(R.id.image_view_item_earning);
        }
    }

    public EarningAdapter(List<Reward> earnings, Context context) {
        this.context = context;
        this.earnings = earnings;
    }

    @Override
    public EarningAdapter.EarningHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no parent passed, the layout's root layout parameters are not applied, so the next
        // line sets them: full width, with height fitting the content.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_earning, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.FILL_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new EarningHolder(view);
    }

    @Override
    public void onBindViewHolder(final EarningAdapter.EarningHolder holder, final int position) {
        holder.pointsView.setText(earnings.get(position).getPoints());
        holder.amountView.setText(earnings.get(position).getAmount());
        holder.createdView.setText(earnings.get(position).getCreated());
        holder.labelView.setText(earnings.get(position).getLabel());
        // Picasso shows image_quote while loading and placeholder if the load fails; the context
        // field, not the parent's, supplies both drawables.
        Picasso.with(context).load(earnings.get(position).getImage())
                .error(context.getResources().getDrawable(R.drawable.placeholder ))
                .placeholder(context.getResources().getDrawable(R.drawable.image_quote))
                .into(holder.avatarView);
    }

    @Override
    public int getItemCount() {
        return earnings.size();
    }
}
