/*
 * Lists languages with a check mark for single or multiple choice, and stores the selection on
 * each Language object. Each ItemSelectHolder gets this adapter as its listener, so a tap calls
 * onItemSelected here. In single-select mode that method clears the other selections and redraws,
 * and in both modes it forwards the item to the outer listener. getSelectedItems reads back the
 * languages currently flagged, and rows reuse the category selection layout.
 */
package coders.hub.daily_status.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.Language;

import java.util.ArrayList;
import java.util.List;

public class ItemSelectAdapter extends RecyclerView.Adapter implements ItemSelectHolder.ItemSelectionListener {
    private final List<Language> items;
    ItemSelectHolder.ItemSelectionListener listener;
    private boolean multiSelect = false;
    Activity activity;

    public ItemSelectAdapter(ItemSelectHolder.ItemSelectionListener listener, List<Language> languages, boolean multiSelect, Activity activity) {
        this.listener = listener;
        this.multiSelect = multiSelect;
        this.activity = activity;
        // A separate list of the same Language objects: the caller's list can change without
        // affecting the rows, but selection flags are shared.
        items = new ArrayList<>();
        items.addAll(languages);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ItemSelectHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_select, parent, false);
        return new ItemSelectHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ItemSelectHolder itemHolder = (ItemSelectHolder) viewHolder;
        final Language language = items.get(position);
        // The language's name is used as the row title.
        final String title = language.getLanguage();

        itemHolder.titleText.setText(title);
        int res = 0;
        // Picks the theme's multiple-choice or single-choice check drawable according to the mode.
        if (multiSelect) {
            TypedValue value = new TypedValue();
            itemHolder.checkBox.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, value, true);
            res = value.resourceId;
        } else {
            TypedValue value = new TypedValue();
            itemHolder.checkBox.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, value, true);
            res = value.resourceId;
        }

        itemHolder.checkBox.setCheckMarkDrawable(res);
        // Stores the bound language so the holder can report that object when it is tapped.
        itemHolder.choice = language;
        itemHolder.updateSelection(itemHolder.choice.isSelected());
    }

    @Override
    public void onItemSelected(Language item) {
        // In single-select mode, deselects every other language that was selected and leaves the
        // tapped item's own flag as it was passed in.
        if (!multiSelect) {
            // In single-select mode, clear every other selected item
            for (Language language : items) {
                if (!language.equals(item) && language.isSelected()) {
                    language.setSelected(false);
                } else if (language.equals(item) && item.isSelected()) {
                    language.setSelected(true);
                }
            }
            // Refreshes all rows so the check marks match the cleared state.
            notifyDataSetChanged();
        }
        listener.onItemSelected(item);
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        // The type depends only on the mode, and both types build the same holder.
        if (multiSelect) {
            type = 2;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Returns a new list in display order, which is empty when nothing is selected.
     */
    public List<Language> getSelectedItems() {
        List<Language> languages = new ArrayList<>();
        for (Language language : items) {
            if (language.isSelected()) {
                languages.add(language);
            }
        }
        return languages;
    }

}
