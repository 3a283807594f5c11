/*
 * Binds one category row. A card click works out the new selected state, and updateSelection
 * writes it to the card colour, to the Category held in the category field and to the check mark.
 * The listener is then handed that same Category object. The holder changes the flag on that
 * object in place, so any other code holding the object sees the new value without being told.
 */
package coders.hub.daily_status.adapter;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.Category;

/**
 * Selectable category card. category must be assigned before the first click or updateSelection
 * call, because the constructor never sets it.
 */
public class CategorySelectHolder extends RecyclerView.ViewHolder {
    /**
     * Package-private, and replaced on each bind. The click handler reads this field when the
     * click happens, not at construction, so it always acts on the row bound last.
     */
    Category category;
    CheckedTextView checkBox;
    CardView cardView;
    TextView titleText;
    CategorySelectionListener listener;

    /**
     * Package-private, so only classes in this package can create the holder. The three views are
     * looked up once here and reused across every bind of a recycled holder.
     */
    CategorySelectHolder(View itemView, CategorySelectionListener listener) {
        super(itemView);
        this.listener = listener;
        this.cardView = (CardView) itemView.findViewById(R.id.card_view_category_item_select);
        this.checkBox = (CheckedTextView) itemView.findViewById(R.id.checked_text_item);
        this.titleText = (TextView) itemView.findViewById(R.id.text_view_item_category_item_select);
        this.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click always selects, except when the category is already selected and getItemViewType()
                // returns 2. In that case it deselects.
                boolean isSelected = true;
                // Example: with view type 2, clicking a selected row gives false. With any other
                // view type, a selected row stays selected and the listener is called with it
                // again.
                if (category.isSelected() && getItemViewType() == 2) {
                    isSelected = false;
                }
                updateSelection(isSelected);
                // The listener is told after the model and the view are updated, so it sees the
                // new selected state.
                CategorySelectHolder.this.listener.onItemSelected(category);
            }
        });
    }

    void updateSelection(boolean isSelected) {
        if (isSelected) {
            // "#66000000" is black at alpha 0x66 (about 40%). Deselected cards use opaque
            // "#606060".
            cardView.setCardBackgroundColor(Color.parseColor("#66000000"));
        } else {
            cardView.setCardBackgroundColor(Color.parseColor("#606060"));
        }
        // The model flag is written here too, so code that calls updateSelection directly, without
        // a click, still keeps the model and the check mark in step.
        category.setSelected(isSelected);
        this.checkBox.setChecked(isSelected);
    }

    public interface CategorySelectionListener {
        void onItemSelected(Category item);
    }
}
