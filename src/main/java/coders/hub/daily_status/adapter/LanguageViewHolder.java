/*
 * Binds one language row and turns taps on its container into selection changes. The click handler
 * picks the new state, updateSelection writes it to both the Language model and the checkable
 * view, and then the listener is told which item was clicked. The choice field must be assigned
 * before the row can be clicked or updateSelection is called, because both read it without a null
 * check.
 */
package coders.hub.daily_status.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.Language;

public class LanguageViewHolder extends RecyclerView.ViewHolder {

    /**
     * The model bound to this row; selection state is kept on it as well as in the checkbox.
     */
    Language choice;
    CheckedTextView checkBox;
    TextView nameText;
    ImageView flagImage;
    RelativeLayout container;
    ImageView voteIcon;
    private LanguageSelectListener listener;

    LanguageViewHolder(View itemView, LanguageSelectListener listener) {
        super(itemView);
        this.listener = listener;
        this.nameText = (TextView) itemView.findViewById(R.id.text_view_item_language);
        this.checkBox = (CheckedTextView) itemView.findViewById(R.id.checked_text_item);
        this.flagImage = (ImageView) itemView.findViewById(R.id.image_view_iten_language);
        this.container = (RelativeLayout) itemView.findViewById(R.id.relative_layout_item_question_choice_global);
        this.voteIcon = (ImageView) itemView.findViewById(R.id.image_view_item_vote_choice);
        // The handler is registered on the container, so a tap on the row itself drives the
        // toggle.
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselects only when already selected and getItemViewType() returns 2. Every other click
                // selects. The vote icon is shown exactly while the row is selected.
                if (choice.isSelected() && getItemViewType() == 2) {
                    updateSelection(false);
                    voteIcon.setVisibility(View.GONE);
                } else {
                    updateSelection(true);
                    voteIcon.setVisibility(View.VISIBLE);
                }
                // The listener runs after the model and views are updated, so it sees the new
                // isSelected() value.
                LanguageViewHolder.this.listener.onItemSelected(choice);
            }
        });
    }

    void updateSelection(boolean isSelected) {
        if (isSelected) {
            // parseColor reads an eight-digit string as alpha first, then red, green and blue.
            checkBox.setBackgroundColor(Color.parseColor("#6F36B2E2"));
        } else {
            // Passing null removes the background entirely rather than restoring one from the
            // layout.
            checkBox.setBackground(null);
        }
        choice.setSelected(isSelected);
        this.checkBox.setChecked(isSelected);
    }

    public interface LanguageSelectListener {
        void onItemSelected(Language item);
    }
}
