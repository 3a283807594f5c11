/*
 * Gson fills id, language and image by name. id is an Integer, so it is null rather than 0 when
 * missing. ItemSelectHolder writes selected through setSelected.
 */
package coders.hub.daily_status.model;

/**
 * A status language. The selected flag is only kept on the device, by the selection lists.
 */
public class Language {
    private Integer id;
    private String language;
    private String image;
    private boolean selected;

    public Integer getId() {
        return id;
    }

    public String getLanguage() {
        return language;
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
