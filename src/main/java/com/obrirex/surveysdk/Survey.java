/*
 * Holds one survey entry built by SurveyRepository.parseSurveys through the package-private
 * setters, while apps read only the public getters for id, category, length of interview and
 * registration flag. Registration entries carry just a URL, so their category, loi, points and
 * transaction id stay at their defaults of null, 0 or false.
 */
package com.obrirex.surveysdk;

public class Survey {
	private String surveyCategory;
	private String loi;
	String surveyUrl;
	String transactionId;
	int points;
	/**
	 * Position of this survey in SurveyRepository's shared list, which launchSurvey uses as the
	 * index to find it again.
	 */
	private int surveyId;

	int getPoints() {
		return points;
	}

	void setPoints(int points) {
		this.points = points;
	}

	void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	void setRoutedSurvey(boolean routedSurvey) {
		isRoutedSurvey = routedSurvey;
	}

	public int getSurveyId() {
		return surveyId;
	}

	void setSurveyId(int surveyId) {
		this.surveyId = surveyId;
	}

	void setSurveyCategory(String surveyCategory) {
		this.surveyCategory = surveyCategory;
	}

	void setRegister(boolean register) {
		isRegister = register;
	}

	public String getSurveyCategory() {
		return surveyCategory;
	}

	void setLoi(String loi) {
		this.loi = loi;
	}

	public String getLoi() {
		return loi;
	}

	void setSurveyUrl(String surveyUrl) {
		this.surveyUrl = surveyUrl;
	}

	String getSurveyUrl() {
		return surveyUrl;
	}

	public boolean isRegister() {

		return isRegister;
	}

	boolean isRoutedSurvey;
	private boolean isRegister;

	@Override
	public String toString() {
		return "Survey{" +
				"surveyID=" + surveyId +
				", surveyCategory='" + surveyCategory + '\'' +
				", loi='" + loi + '\'' +
				", surveyUrl='" + surveyUrl + '\'' +
				", isRegister=" + isRegister +
				", transactionId='" + transactionId + '\'' +
				", isRoutedSurvey=" + isRoutedSurvey +
				", point=" + points +
				'}';
	}
}
