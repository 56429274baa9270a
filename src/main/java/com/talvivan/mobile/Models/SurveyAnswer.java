/*
 * One answer to a survey question, as written by Survey.saveAnswers.
 */
package com.talvivan.mobile.Models;

public class SurveyAnswer {
    public String surveyCode = "";
    public String questionID = "";
    public String questionType = "";
    public String answerOptionID = "";
    public String answerDescription = "";
}
