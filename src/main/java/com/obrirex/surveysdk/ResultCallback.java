/*
 * Receives one result of type T, such as the survey list in loadSurveyList.
 */
package com.obrirex.surveysdk;

public interface ResultCallback<T> {
    void onResult(T result);
}
