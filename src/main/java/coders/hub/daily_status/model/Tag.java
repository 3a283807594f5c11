/*
 * Read-only user entry filled by Gson. id is a primitive int, so a missing id reads as 0, and
 * thumb and label are null in any list that omits them.
 */
package coders.hub.daily_status.model;

/**
 * A user as the follow lists show it: id, name and avatar, plus a thumbnail and a label for the
 * subscriptions strip.
 */
public class Tag {
    private int id;
    private String name;
    private String image;
    private String thumb;
    private String label;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }

    public String getLabel() {
        return label;
    }
}
