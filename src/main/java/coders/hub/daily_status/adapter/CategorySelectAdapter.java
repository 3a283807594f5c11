/*
 * Lists categories with a check mark so the user can pick one or several, and keeps the selection
 * state on the Category objects themselves. Each CategorySelectHolder is created with this adapter
 * as its listener, so a tap reaches onItemSelected here. In single-select mode that method clears
 * the other selections and redraws, and in both modes it then passes the item on to the outer
 * listener. getSelectedItems later reads back each Category that is flagged as selected.
 */
package coders.hub.daily_status.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectAdapter extends RecyclerView.Adapter implements CategorySelectHolder.CategorySelectionListener {
    private final List<Category> items;
    CategorySelectHolder.CategorySelectionListener listener;
    private boolean multiSelect = false;
    Activity activity;

    public CategorySelectAdapter(CategorySelectHolder.CategorySelectionListener listener, List<Category> categories, boolean multiSelect, Activity activity) {
        this.listener = listener;
        this.multiSelect = multiSelect;
        this.activity = activity;
        // Copies the references into a new list, so adding or removing entries in the caller's
        // list does not change this adapter, while selection flags stay shared through the same
        // Category objects.
        items = new ArrayList<>();
        items.addAll(categories);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CategorySelectHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_select, parent, false);
        // Passing this adapter makes it the holder's selection listener, which routes taps into
        // onItemSelected.
        return new CategorySelectHolder(view, this);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final CategorySelectHolder categoryHolder = (CategorySelectHolder) viewHolder;
        final Category category = items.get(position);
        final String title = category.getTitle();

        categoryHolder.titleText.setText(title);
        int res = 0;
        // Resolves the check-mark drawable from the current theme: the multiple-choice indicator
        // in multi-select mode, the single-choice indicator otherwise.
        if (multiSelect) {
            TypedValue value = new TypedValue();
            categoryHolder.checkBox.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, value, true);
            res = value.resourceId;
        } else {
            TypedValue value = new TypedValue();
            categoryHolder.checkBox.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, value, true);
            res = value.resourceId;
        }
        categoryHolder.checkBox.setCheckMarkDrawable(res);
        // The holder keeps the bound category so that a tap can report that same object back.
        categoryHolder.category = category;
        categoryHolder.updateSelection(categoryHolder.category.isSelected());
    }

    @Override
    public void onItemSelected(Category item) {
        // Multi-select needs no clearing, so in that mode the item goes straight to the outer
        // listener.
        if (!multiSelect) {
            // In single-select mode, clear every other selected item
            for (Category category : items) {
                if (!category.equals(item) && category.isSelected()) {
                    category.setSelected(false);
                } else if (category.equals(item) && item.isSelected()) {
                    category.setSelected(true);
                }
            }
            // Redraws every row so that cleared check marks disappear.
            notifyDataSetChanged();
        }
        listener.onItemSelected(item);
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        // The type differs only by mode; both types build the same holder.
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
    public List<Category> getSelectedItems() {
        List<Category> categories = new ArrayList<>();
        for (Category category : items) {
            if (category.isSelected()) {
                categories.add(category);
            }
        }
        return categories;
    }

}
