/*
 * Backs a list of users (Tag entries) through BaseAdapter, showing each one's avatar and name and
 * opening UserActivity when a row is tapped. getCount, getItem and getItemId read the list given
 * to the constructor by position, with getItem going through getUser. getView builds the row,
 * loads the avatar with Picasso and sets the click listener, all from the Activity passed in.
 */
package coders.hub.daily_status.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.Tag;
import coders.hub.daily_status.ui.Activities.UserActivity;

import com.squareup.picasso.Picasso;

import java.util.List;

public class UserAdapter2 extends BaseAdapter {
    private List<Tag> users;
    private Activity activity;

    public UserAdapter2(List<Tag> users, Activity activity) {
        this.users = users;
        this.activity = activity;
    }

    public Tag getUser(int position) {
        return users.get(position);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int position) {
        // The Tag's id serves as the row id, widened to long.
        return users.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates user_item anew through the application context's inflater, so the
        // convertView passed in is replaced rather than reused.
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Logs the user's name at verbose level each time a row is built.
        Log.v("name of user ", users.get(position).getName());
        convertView = inflater.inflate(R.layout.user_item, null);
        ImageView avatarView = (ImageView) convertView.findViewById(R.id.image_view_user_iten);
        TextView nameView = (TextView) convertView.findViewById(R.id.text_view_name_item_user);

        // An empty image string loads the profile drawable instead of a URL; getImage() must not
        // be null.
        if (!users.get(position).getImage().isEmpty()) {
            Picasso.with(activity).load(users.get(position).getImage()).placeholder(R.drawable.profile).error(R.drawable.profile).into(avatarView);
        }
        else {
            Picasso.with(activity).load(R.drawable.profile).placeholder(R.drawable.profile).error(R.drawable.profile).into(avatarView);
        }
        nameView.setText(users.get(position).getName());
        // The click sends the same extras as a subscription row (id, image and name) and then
        // applies the enter and exit animation.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity.getApplicationContext(), UserActivity.class);
                intent.putExtra("id", users.get(position).getId());
                intent.putExtra("image", users.get(position).getImage());
                intent.putExtra("name", users.get(position).getName());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        return convertView;
    }
}
