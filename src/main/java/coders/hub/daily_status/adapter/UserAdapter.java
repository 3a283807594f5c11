/*
 * Shows a list of Tag items as rows with an avatar and a name. Tapping a row opens UserActivity
 * with that tag's id, image and name and plays a custom transition. Creation and binding each go
 * through a public helper, createUserViewHolder and bindViewHolder, and the framework callbacks
 * delegate to those helpers.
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

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter {
    /**
     * Read by position at bind time and again at click time, so it must stay in step with the
     * notifications RecyclerView has received.
     */
    private List<Tag> items;
    private Activity activity;

    UserAdapter(List<Tag> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The second argument is the view type and is ignored, because every row uses the same layout.
     */
    public UserViewHolder createUserViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_search, null);
        return new UserViewHolder(view);
    }

    // Start Single Layout
    class UserViewHolder extends RecyclerView.ViewHolder {

        /**
         * The whole row is the click target that opens the user screen.
         */
        private final RelativeLayout container;
        private final ImageView image;
        private final TextView label;


        UserViewHolder(final View itemView) {
            super(itemView);
            this.container = (RelativeLayout) itemView.findViewById(R.id.relative_layout_subscribte_item);
            this.image = (ImageView) itemView.findViewById(R.id.image_view_follow_iten);
            this.label = (TextView) itemView.findViewById(R.id.text_view_follow_itme_label);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a UserViewHolder.
        bindViewHolder((UserViewHolder) holder, position);
    }

    public void bindViewHolder(final UserViewHolder holder, final int position) {
        // An empty image string loads the bundled profile drawable instead of a URL; getImage()
        // must not be null, because isEmpty() is called on it. The same drawable serves as both
        // the placeholder and the error image.
        boolean image = !items.get(position).getImage().isEmpty();
        (image ? Picasso.with(activity).load(items.get(position).getImage()) : Picasso.with(activity).load(R.drawable.profile))
                .placeholder(R.drawable.profile).error(R.drawable.profile).into(holder.image);

        holder.label.setText(items.get(position).getName());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity.getApplicationContext(), UserActivity.class);
                // The index comes from holder.getAdapterPosition() when the click happens, not from the position
                // captured at bind. Renaming these extra keys changes what the started activity
                // receives.
                intent.putExtra("id", items.get(holder.getAdapterPosition()).getId());
                intent.putExtra("image", items.get(holder.getAdapterPosition()).getImage());
                intent.putExtra("name", items.get(holder.getAdapterPosition()).getName());
                activity.startActivity(intent);
                // Called right after startActivity so that the enter and exit animations apply to
                // this transition.
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createUserViewHolder(viewGroup, i);
    }
}
