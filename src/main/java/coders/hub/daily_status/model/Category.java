/*
 * Gson fills id, title and image by field name. selected has a setter that CategorySelectHolder
 * flips, so the same object carries the user's choice while it is shown.
 */
package coders.hub.daily_status.model;

/**
 * A status category. The selected flag is only kept on the device, by the selection lists.
 */
public class Category {
    private int id;
    private String title;
    private String image;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
