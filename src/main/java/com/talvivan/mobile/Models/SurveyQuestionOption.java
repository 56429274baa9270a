/*
 * One selectable answer option of a survey question.
 */
package com.talvivan.mobile.Models;

public class SurveyQuestionOption {
    public String surveyCode = "";
    public String questionID = "";
    public String optionID = "";
    public String optionText = "";
}
