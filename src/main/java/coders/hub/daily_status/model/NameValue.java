/*
 * Read-only pair filled by Gson by field name. Callers read it by its name or by its position.
 */
package coders.hub.daily_status.model;

/**
 * One name/value pair of an ApiResponse.
 */
public class NameValue {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
