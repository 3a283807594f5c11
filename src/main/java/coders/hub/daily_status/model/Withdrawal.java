/*
 * Read-only row filled by Gson by field name. PayoutsAdapter shows amount and state together on
 * one line and each of the other three fields in its own view.
 */
package coders.hub.daily_status.model;

/**
 * One withdrawal request of the signed-in user: payment method, account details, points spent,
 * amount and state, all as shown.
 */
public class Withdrawal {
    private String method;
    private String account;
    private String points;
    private String amount;
    private String state;

    public String getMethod() {
        return method;
    }

    public String getAccount() {
        return account;
    }

    public String getPoints() {
        return points;
    }

    public String getAmount() {
        return amount;
    }

    public String getState() {
        return state;
    }
}
