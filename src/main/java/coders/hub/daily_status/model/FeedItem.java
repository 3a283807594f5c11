/*
 * Read-only slide model filled by Gson by field name. SlidesAdapter reads type first and then only
 * the field that type needs, so only that field has to be present.
 */
package coders.hub.daily_status.model;

/**
 * One slide of the home carousel: a title and an image, and what a tap opens, by type:
 * "status" (the status), "category" (the category) or "link" (the url).
 */
public class FeedItem {
    private String title;
    private String image;
    private String type;
    private String url;
    private Status status;
    private Category category;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Status getStatus() {
        return status;
    }

    public Category getCategory() {
        return category;
    }
}
