/*
 * Plain holder with setters for every field and getters for all but id, so it can be filled by
 * Gson from JSON or built by hand.
 */
package coders.hub.daily_status.model;

/**
 * A comment on a status. The content is the Base64 of the UTF-8 text; trusted is "true" or
 * "false".
 */
public class Comment {
    private int id;
    private int userId;
    private String user;
    private String content;
    private String image;
    private boolean enabled;
    /**
     * A String, not a boolean, so compare it with "true" instead of testing it as a flag.
     */
    private String trusted;
    private String created;

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The boolean getter is named getEnabled here, unlike the is-prefixed getters of Category and
     * Language.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTrusted() {
        return trusted;
    }

    public void setTrusted(String trusted) {
        this.trusted = trusted;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
