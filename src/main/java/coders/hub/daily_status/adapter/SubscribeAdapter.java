/*
 * Lists subscriptions (Tag entries) in a RecyclerView, each row showing an avatar, a thumbnail and
 * a label, and opens UserActivity for the tapped entry. onCreateViewHolder inflates item_subscribe
 * into a SubscribeHolder, and onBindViewHolder fills that holder from the Tag at its position and
 * sets the row's click listener. The Activity passed in serves as Picasso's context, starts the
 * next screen and sets its transition. The class and its constructor are package-private, so only
 * code in the adapter package can build one.
 */
package coders.hub.daily_status.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.Tag;
import coders.hub.daily_status.ui.Activities.UserActivity;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

class SubscribeAdapter extends RecyclerView.Adapter<SubscribeAdapter.SubscribeHolder> {
    private List<Tag> subscriptions;
    private Activity activity;

    SubscribeAdapter(List<Tag> subscriptions, Activity activity) {
        this.subscriptions = subscriptions;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    @Override
    public SubscribeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscribe, null);
        SubscribeHolder holder = new SubscribeHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final SubscribeHolder holder, final int position) {
        // getImage() must not be null here. An empty string means no avatar, so the profile
        // drawable is loaded instead of a URL, which also replaces any avatar a recycled holder
        // still showed.
        if (!subscriptions.get(position).getImage().isEmpty()) {
            Picasso.with(activity).load(subscriptions.get(position).getImage()).placeholder(R.drawable.profile).error(R.drawable.profile).into(holder.avatarView);
        }
        else {
            Picasso.with(activity).load(R.drawable.profile).placeholder(R.drawable.profile).error(R.drawable.profile).into(holder.avatarView);
        }
        // The thumbnail is loaded with no empty check; the placeholder drawable covers both
        // loading and failure.
        Picasso.with(activity).load(subscriptions.get(position).getThumb()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.thumbView);
        holder.labelView.setText(subscriptions.get(position).getLabel());
        // The listener captures the position given to this bind, so a click reads the Tag at that
        // index in subscriptions.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // UserActivity receives the Tag's id, image and name under the keys "id", "image"
                // and "name". overridePendingTransition runs after startActivity, so the enter and
                // exit animations apply to this switch.
                Intent intent = new Intent(activity.getApplicationContext(), UserActivity.class);
                intent.putExtra("id", subscriptions.get(position).getId());
                intent.putExtra("image", subscriptions.get(position).getImage());
                intent.putExtra("name", subscriptions.get(position).getName());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
    }

    /**
     * This holder is a non-static inner class. It looks up the row's four views once, so later
     * binds don't search the layout again.
     */
    class SubscribeHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout itemLayout;
        private final ImageView thumbView;
        private final CircleImageView avatarView;
        private final TextView labelView;

        SubscribeHolder(View v) {
            super(v);
            this.itemLayout = (RelativeLayout) v.findViewById(R.id.relative_layout_subscribte_item);
            this.thumbView = (ImageView) v.findViewById(R.id.image_view_item_subscribe_thum);
            this.avatarView = (CircleImageView) v.findViewById(R.id.image_view_follow_iten);
            this.labelView = (TextView) v.findViewById(R.id.text_view_follow_itme_label);
        }
    }
}
