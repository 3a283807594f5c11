/*
 * Binds one language row in the same way as the category holder. A card click picks the new state,
 * updateSelection writes it into the Language held in choice and into the check mark, and the
 * listener then receives that Language. It looks up the same view ids as CategorySelectHolder, so
 * both holders need layouts that carry those ids.
 */
package coders.hub.daily_status.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.Language;

/**
 * Selectable language choice card. choice must be assigned before the first click or
 * updateSelection call.
 */
public class ItemSelectHolder extends RecyclerView.ViewHolder {
    /**
     * Read when the click happens, so rebinding a recycled holder only needs this field replaced.
     */
    Language choice;
    CheckedTextView checkBox;
    TextView titleText;
    ItemSelectionListener listener;
    CardView cardView;

    public ItemSelectHolder(View itemView, ItemSelectionListener listener) {
        super(itemView);
        this.listener = listener;
        this.cardView = (CardView) itemView.findViewById(R.id.card_view_category_item_select);
        this.checkBox = (CheckedTextView) itemView.findViewById(R.id.checked_text_item);
        this.titleText = (TextView) itemView.findViewById(R.id.text_view_item_category_item_select);
        this.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click selects, unless choice is already selected and getItemViewType() returns 2. In that
                // case it deselects. The listener is then notified.
                boolean isSelected = true;
                if (choice.isSelected() && getItemViewType() == 2) {
                    isSelected = false;
                }
                // The listener is called after updateSelection, so it sees choice with its new
                // flag. Swapping the two lines would report the old state.
                updateSelection(isSelected);
                ItemSelectHolder.this.listener.onItemSelected(choice);
            }
        });
    }

    /**
     * Updates only the model flag and the check mark; the card background is left unchanged.
     */
    public void updateSelection(boolean isSelected) {
        choice.setSelected(isSelected);
        this.checkBox.setChecked(isSelected);
    }

    public interface ItemSelectionListener {
        void onItemSelected(Language item);
    }
}
