/*
 * Read-only row filled by Gson. Every field is a String, so values show exactly as received and
 * would need parsing before any arithmetic.
 */
package coders.hub.daily_status.model;

/**
 * One earning of the signed-in user: points, amount, date, label and image, all as shown.
 */
public class Reward {
    private String points;
    private String amount;
    private String created;
    private String label;
    private String image;

    public String getPoints() {
        return points;
    }

    public String getAmount() {
        return amount;
    }

    public String getCreated() {
        return created;
    }

    public String getLabel() {
        return label;
    }

    public String getImage() {
        return image;
    }
}
