/*
 * Mutable status model shared by the network layer and the on-device lists. Gson sets the server
 * fields by name, and a setter for every field lets a status be built or updated outside Gson.
 * Counts are primitive ints, so a missing JSON key reads as 0, while id is an Integer and can be
 * null.
 */
package coders.hub.daily_status.model;

/**
 * A status (video, image, gif or quote), as the API sends it and as the favourites and downloads
 * stores keep it. For a quote, title is the Base64 of the UTF-8 text, color a hex value without
 * '#', and font a 1-based index into the font list.
 * <p>
 * The rest is kept on the device: local is the stored copy of a download, path the file of the
 * last download, downloading and progress (0-100) the state of a running download. A row that is
 * not a status (kind null) has a viewType instead, e.g. 6 for an ad row.
 */
public class Status {
    /**
     * The only nullable number. Compare it with equals, not ==, because two Integer objects with
     * the same value need not be the same object.
     */
    private Integer id;
    private String kind;
    private String title;
    private String description;
    private String user;
    /**
     * The getter is getUserid and the setter setUserId. Gson ignores both and uses the field name
     * userid.
     */
    private int userid;
    private String userimage;
    private String thumbnail;
    private String original;
    private String type;
    private String extension;
    private String color;
    private int font;
    private String created;
    private String tags;
    private int downloads;
    private int views;
    private int comments;
    /**
     * comment is a flag and comments the count, and SlidesAdapter sends them under the keys
     * "comment" and "comments".
     */
    private boolean comment;
    private boolean review;
    private int like;
    private int love;
    private int woow;
    private int angry;
    private int sad;
    private int haha;
    /**
     * local, path, downloading and progress describe device state. Gson leaves them at null, false
     * and 0 unless a JSON body carries keys with these names.
     */
    private String local;
    private String path;
    private boolean downloading;
    private int progress;
    private int viewType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserId(int userid) {
        this.userid = userid;
    }

    public String getUserimage() {
        return userimage;
    }

    public void setUserImage(String userimage) {
        this.userimage = userimage;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getColor() {
        return color;
    }

    /**
     * Stored without '#', so add it before Color.parseColor; for example, "ff0000" becomes
     * "#ff0000".
     */
    public void setColor(String color) {
        this.color = color;
    }

    public int getFont() {
        return font;
    }

    /**
     * 1-based: font 1 is the first entry of the font list, so subtract one before indexing.
     */
    public void setFont(int font) {
        this.font = font;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    /**
     * A boolean getter named getComment, next to the int getter getComments, so the two are easy
     * to mix up.
     */
    public boolean getComment() {
        return comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public boolean isReview() {
        return review;
    }

    public void setReview(boolean review) {
        this.review = review;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getLove() {
        return love;
    }

    public void setLove(int love) {
        this.love = love;
    }

    public int getWoow() {
        return woow;
    }

    public void setWoow(int woow) {
        this.woow = woow;
    }

    public int getAngry() {
        return angry;
    }

    public void setAngry(int angry) {
        this.angry = angry;
    }

    public int getSad() {
        return sad;
    }

    public void setSad(int sad) {
        this.sad = sad;
    }

    public int getHaha() {
        return haha;
    }

    public void setHaha(int haha) {
        this.haha = haha;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * No clamping here: a value outside 0-100 is stored as given.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Returns this so a non-status row can be built in one expression, such as new
     * Status().setViewType(6) for an ad row.
     */
    public Status setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }
}
