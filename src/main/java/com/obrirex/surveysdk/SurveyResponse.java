/*
 * Carries the outcome of an opened survey: transaction id, status and points, set through
 * package-private setters and visible to apps only through toString.
 */
package com.obrirex.surveysdk;

public class SurveyResponse {
    private String transactionId;
    private String status;
    private int points;


    void setPoints(int points) {
        this.points = points;
    }

    void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    void setStatus(String status) {
        this.status = status;
    }


    @Override
    public String toString() {
        return "SurveyResponse{" +
                "transactionID='" + transactionId + '\'' +
                ", status='" + status + '\'' +
                ", points=" + points +
                '}';
    }
}
