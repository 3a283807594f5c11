/*
 * Shows categories as cards, with a null entry standing for an "all categories" tile.
 * getItemViewType picks type 1 for a Category and type 2 for null, onCreateViewHolder builds the
 * holder for that type, and onBindViewHolder sets the asset font, title and Picasso image and
 * wires the clicks. Tapping a card opens CategoryActivity with the item's id and title, and
 * tapping the null tile opens AllCategoryActivity. The constructor is package-private, so only
 * code in this package can create the adapter.
 */
package coders.hub.daily_status.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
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

public class CategoryStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced in the constructor by the caller's list, which is shared rather than copied.
     */
    private List<Category> items = new ArrayList<>();
    private Activity activity;

    CategoryStatusAdapter(List<Category> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Loaded before the switch because both branches apply it to their title view.
        Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "Pattaya-Regular.ttf");
        switch (getItemViewType(position)) {
            case 1:
                CategoryStatusHolder categoryHolder = (CategoryStatusHolder) holder;
                categoryHolder.titleView.setTypeface(myFont);
                categoryHolder.titleView.setText(items.get(position).getTitle());
                // Only an error drawable is set, so a failed load shows the placeholder drawable.
                Picasso.with(activity.getApplicationContext())
                        .load(items.get(position).getImage())
                        .error(R.drawable.placeholder)
                        .into(categoryHolder.imageView);
                categoryHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(activity.getApplicationContext(), CategoryActivity.class);
                        // Uses the position captured at bind time to choose the item whose id and
                        // title go into the extras.
                        i.putExtra("id", items.get(position).getId());
                        i.putExtra("title", items.get(position).getTitle());
                        activity.startActivity(i);
                        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                });
                break;
            case 2:
                AllCategoryStatusHolder allCategoryStatusHolder = (AllCategoryStatusHolder) holder;
                // Gives the tile's title the same font as the category cards.
                allCategoryStatusHolder.titleView.setTypeface(myFont);
                allCategoryStatusHolder.allCategoriesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(activity.getApplicationContext(), AllCategoryActivity.class);
                        activity.startActivity(i);
                        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                });
                break;
            // getItemViewType returns only 1 or 2, so this branch is not reached.
            default:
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
        // Stays null unless the type is 1 or 2.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                View v1 = inflater.inflate(R.layout.item_category_status, null);
                holder = new CategoryStatusHolder(v1);
                break;
            case 2:
                // Uses the same "all categories" layout as the plain category adapter.
                View v2 = inflater.inflate(R.layout.item_category_all, null);
                holder = new AllCategoryStatusHolder(v2);
                break;
        }
        return holder;
    }

    /**
     * Holds the card that takes the click, plus the title and image inside it.
     */
    public static class CategoryStatusHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView titleView;
        private ImageView imageView;

        CategoryStatusHolder(View itemView) {
            super(itemView);
            cardView = (CardView) this.itemView.findViewById(R.id.card_view_category_status);
            titleView = (TextView) this.itemView.findViewById(R.id.text_view_item_category_status);
            imageView = (ImageView) this.itemView.findViewById(R.id.image_view_item_category_status);

        }

    }

    /**
     * Unlike the category holder, this class is not static, so each instance keeps a reference to
     * the enclosing adapter.
     */
    private class AllCategoryStatusHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout allCategoriesLayout;
        private final TextView titleView;

        AllCategoryStatusHolder(View itemView) {
            super(itemView);
            allCategoriesLayout = (RelativeLayout) itemView.findViewById(R.id.relative_layout_show_all_categories_all);
            titleView = (TextView) itemView.findViewById(R.id.text_view_item_category_status);
        }
    }
}
