/*
 * Shows languages as colored rows with a flag, a check mark and a vote icon for the selected ones,
 * and keeps the selection state on each Language. Each LanguageViewHolder reports taps to this
 * adapter, whose onItemSelected applies the selection rules, redraws and forwards the item to the
 * outer listener. The entry with id 0 is exclusive: choosing it clears all others, and choosing
 * any other entry clears the first entry. When nothing is left selected, the first entry is
 * selected again. getSelectedItems returns the flagged languages.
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelectAdapter extends RecyclerView.Adapter implements LanguageViewHolder.LanguageSelectListener {
    private final List<Language> items;
    LanguageViewHolder.LanguageSelectListener listener;
    private boolean multiSelect = false;
    Activity activity;

    public LanguageSelectAdapter(LanguageViewHolder.LanguageSelectListener listener, List<Language> languages, boolean multiSelect, Activity activity) {
        this.listener = listener;
        this.multiSelect = multiSelect;
        this.activity = activity;
        // Copies the references into a new list, while the Language objects, and so their
        // selection flags, stay shared with the caller.
        items = new ArrayList<>(languages);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public LanguageViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
        return new LanguageViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final LanguageViewHolder languageHolder = (LanguageViewHolder) viewHolder;
        final Language language = items.get(position);
        final String title = language.getLanguage();

        languageHolder.nameText.setText(title);
        // Cycle through the five background drawables by position
        int count = 0;
        // The loop ends with count equal to position modulo 5 plus one: position 0 gives 1,
        // position 4 gives 5, position 5 wraps to 1 and position 7 gives 3.
        for (int row = 0; row < position + 1; row++) {
            if (count < 5) {
                count++;
            } else {
                count = 1;
            }
        }
        switch (count) {
            case 1:
                languageHolder.container.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_lang_1));
                break;
            case 2:
                languageHolder.container.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_lang_2));
                break;
            case 3:
                languageHolder.container.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_lang_3));
                break;
            case 4:
                languageHolder.container.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_lang_4));
                break;
            case 5:
                languageHolder.container.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_lang_5));
                break;
        }
        // The flag placeholder shows while the image loads and also when the load fails.
        Picasso.with(activity.getApplicationContext())
                .load(language.getImage())
                .placeholder(R.drawable.flag_placeholder)
                .error(R.drawable.flag_placeholder)
                .into(languageHolder.flagImage);

        // The vote icon follows the same selected flag that drives the check mark.
        if (language.isSelected())
            languageHolder.voteIcon.setVisibility(View.VISIBLE);
        else
            languageHolder.voteIcon.setVisibility(View.GONE);


        int res = 0;
        // Resolves the theme's multiple-choice or single-choice check drawable according to the
        // mode.
        if (multiSelect) {
            TypedValue value = new TypedValue();
            languageHolder.checkBox.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, value, true);
            res = value.resourceId;
        } else {
            TypedValue value = new TypedValue();
            languageHolder.checkBox.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, value, true);
            res = value.resourceId;
        }

        languageHolder.checkBox.setCheckMarkDrawable(res);
        languageHolder.choice = language;
        languageHolder.updateSelection(languageHolder.choice.isSelected());
    }

    @Override
    public void onItemSelected(Language item) {
        // The entry with id 0 is exclusive of all others
        if (item.getId() == 0) {
            // Clears every entry and then selects the first one, so the first list entry is
            // treated as the id-0 entry; this requires a non-empty list.
            for (Language language : items) {
                language.setSelected(false);
            }
            items.get(0).setSelected(true);
        } else {
            // Choosing any other entry removes the first entry's selection, even in multi-select
            // mode.
            items.get(0).setSelected(false);
            if (!multiSelect) {
                // In single-select mode, deselects every other selected entry and leaves the
                // tapped item's own flag as it was passed in.
                for (Language language : items) {
                    if (!language.equals(item) && language.isSelected()) {
                        language.setSelected(false);
                    } else if (language.equals(item) && item.isSelected()) {
                        language.setSelected(true);
                    }
                }
                notifyDataSetChanged();
            }
        }
        // Redraws after either branch, so changes made in multi-select mode also appear.
        notifyDataSetChanged();
        boolean isUnselected = true;
        // Checks whether any entry is still selected, which is not the case after the only
        // selected entry has been tapped off, for example.
        for (Language language : items) {
            if (language.isSelected()) {
                isUnselected = false;
            }
        }

        // Fall back to the first entry when nothing is selected
        if (isUnselected) {
            // Resets all entries and selects the first, so the selection is never left empty.
            for (Language language : items) {
                language.setSelected(false);
            }
            items.get(0).setSelected(true);
            notifyDataSetChanged();
        }
        listener.onItemSelected(item);
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the mode, and both types build the same holder.
        int type = 1;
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
     * Returns a new list in display order; because of the fallback above, it holds at least the
     * first entry once a selection has been made.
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
