/*
 * Displays a list of comments, each with the author's avatar, name, a verified badge, a creation
 * time and the decoded text. onCreateViewHolder delegates to createHolder, which inflates the row
 * and gives it full-width layout params. onBindViewHolder delegates to bindViewHolder, which fills
 * the row from the Comment at that position. Tapping the avatar or the name calls openUser, which
 * starts UserActivity for the comment's author.
 */
package coders.hub.daily_status.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.Comment;
import coders.hub.daily_status.ui.Activities.UserActivity;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {
    private List<Comment> items = new ArrayList<>();
    /**
     * May be any Context rather than an Activity, which is why openUser adds the new-task flag.
     */
    private Context context;

    public CommentAdapter(List<Comment> items, Context context) {
        this.context = context;
        this.items = items;
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        private final CircleImageView avatarView;
        private final ImageView verifiedView;
        private final TextView nameView;
        private final TextView timeView;
        private final TextView contentView;

        CommentHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.image_view_comment_iten);
            verifiedView = (ImageView) itemView.findViewById(R.id.image_view_comment_item_verified);
            nameView = (TextView) itemView.findViewById(R.id.text_view_name_item_comment);
            timeView = (TextView) itemView.findViewById(R.id.text_view_time_item_comment);
            contentView = (TextView) itemView.findViewById(R.id.text_view_content_item_comment);
        }
    }

    /**
     * Passes the author's id, name and image as extras so the user screen can show them.
     */
    private void openUser(Comment comment) {
        Intent u = new Intent(context, UserActivity.class);
        u.putExtra("id", comment.getUserId());
        u.putExtra("name", comment.getUser());
        u.putExtra("image", comment.getImage());
        // Starting an activity from a Context that is not an Activity requires this flag.
        u.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(u);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CommentHolder createHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the root layout params from the XML are not
        // applied; the next lines set the width to match the parent and the height to wrap its
        // content.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment, null, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new CommentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final CommentHolder holder = (CommentHolder) viewHolder;
        bindViewHolder(holder, position);
    }

    public void bindViewHolder(final CommentHolder holder, final int position) {
        holder.timeView.setText(items.get(position).getCreated());
        // Comment content is stored Base64-encoded
        byte[] data = Base64.decode(items.get(position).getContent(), Base64.DEFAULT);
        String content;
        try {
            content = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            content = items.get(position).getContent();
        }
        holder.nameView.setText(items.get(position).getUser());
        Picasso.with(context)
                .load(items.get(position).getImage())
                .error(R.drawable.profile)
                .into(holder.avatarView);
        // A disabled comment shows a fixed hidden-comment message in gray in place of its text.
        if (!items.get(position).getEnabled()) {
            holder.contentView.setText(context.getResources().getString(R.string.comment_hidden));
            holder.contentView.setTextColor(context.getResources().getColor(R.color.gray_color));
        } else {
            holder.contentView.setText(content);
        }
        // The flag is compared as the string "true", so any other value hides the badge.
        if (items.get(position).getTrusted().equals("true")) {
            holder.verifiedView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden badge takes up no space.
            holder.verifiedView.setVisibility(View.GONE);
        }
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's current adapter position so that a recycled or moved row opens
                // the right author.
                openUser(items.get(holder.getAdapterPosition()));
            }
        });
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUser(items.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
