/*
 * Gson fills the three fields by name from the JSON body. There are only getters, and code is null
 * when the body has no code.
 */
package coders.hub.daily_status.model;

import java.util.List;

/**
 * The common answer of the API: a code (200 for success, other codes per call), a message for the
 * user and a list of name/value pairs.
 */
public class ApiResponse {
    private Integer code;
    private String message;
    private List<NameValue> values;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<NameValue> getValues() {
        return values;
    }
}
