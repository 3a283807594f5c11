/*
 * Shows categories in a RecyclerView. Each non-null Category entry shows its title in a font
 * loaded from assets and its image through Picasso, and a null entry shows a single "all
 * categories" tile. getItemViewType maps each position to type 1 or 2, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder fills the holder and wires its clicks.
 * Tapping a category's title or image starts CategoryActivity with that category's id and title,
 * while tapping the null tile starts AllCategoryActivity. The caller's list is held by reference,
 * so changes the caller makes to it appear only after a notify call.
 */
package coders.hub.daily_status.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.Category;
import coders.hub.daily_status.ui.Activities.AllCategoryActivity;
import coders.hub.daily_status.ui.Activities.CategoryActivity;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The initial empty list is replaced in the constructor by the caller's list.
     */
    private List<Category> items = new ArrayList<>();
    private Activity activity;

    public CategoryAdapter(List<Category> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Recomputes the type from the item instead of checking the holder, so each cast below
        // relies on onCreateViewHolder having built a CategoryHolder for type 1 and an
        // AllCategoryHolder for type 2.
        switch (getItemViewType(position)) {
            case 1:
                CategoryHolder categoryHolder = (CategoryHolder) holder;
                categoryHolder.titleView.setText(items.get(position).getTitle());
                // The typeface is created from the asset file on every bind of a category row.
                Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "Pattaya-Regular.ttf");
                categoryHolder.titleView.setTypeface(myFont);
                // The placeholder drawable shows while the image loads and also when the load
                // fails.
                Picasso.with(activity.getApplicationContext())
                        .load(items.get(position).getImage())
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .into(categoryHolder.imageView);
                categoryHolder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(activity.getApplicationContext(), CategoryActivity.class);
                        // The position is read when the tap happens rather than when the row was
                        // bound, so the extras match the item the row shows now, even after items
                        // have moved.
                        i.putExtra("id", items.get(categoryHolder.getAdapterPosition()).getId());
                        i.putExtra("title", items.get(categoryHolder.getAdapterPosition()).getTitle());
                        activity.startActivity(i);
                        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                });
                // Same navigation as the title, so tapping either part of the row opens the
                // category.
                categoryHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(activity.getApplicationContext(), CategoryActivity.class);
                        i.putExtra("id", items.get(categoryHolder.getAdapterPosition()).getId());
                        i.putExtra("title", items.get(categoryHolder.getAdapterPosition()).getTitle());
                        activity.startActivity(i);
                        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                });
                break;
            case 2:
                AllCategoryHolder allCategoryHolder = (AllCategoryHolder) holder;
                // This tile carries no category data, so its click only opens the full category
                // list.
                allCategoryHolder.allCategoriesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(activity.getApplicationContext(), AllCategoryActivity.class);
                        activity.startActivity(i);
                        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                });
                break;
        }
    }

    // A null entry in the list stands for the "show all categories" item
    @Override
    public int getItemViewType(int position) {
        int type = 1;
        if (items.get(position) == null) {
            type = 2;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 1 or 2, and getItemViewType produces only those
        // two.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                View v1 = inflater.inflate(R.layout.item_category, null);
                holder = new CategoryHolder(v1);
                break;
            case 2:
                View v2 = inflater.inflate(R.layout.item_category_all, null);
                holder = new AllCategoryHolder(v2);
                break;
        }
        return holder;
    }

    private class AllCategoryHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout allCategoriesLayout;

        AllCategoryHolder(View itemView) {
            super(itemView);
            allCategoriesLayout = (RelativeLayout) itemView.findViewById(R.id.relative_layout_show_all_categories_all);
        }
    }

    /**
     * The fields are private, but the outer adapter can still read them because this is a nested
     * class.
     */
    public static class CategoryHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView imageView;

        CategoryHolder(View itemView) {
            super(itemView);
            titleView = (TextView) this.itemView.findViewById(R.id.text_view_item_category);
            imageView = (ImageView) this.itemView.findViewById(R.id.image_view_item_category);
        }

    }
}
