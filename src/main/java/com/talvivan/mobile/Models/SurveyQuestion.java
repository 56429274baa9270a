/*
 * A survey question; its answer options are read from SQLite by this question's surveyCode and
 * questionID.
 */
package com.talvivan.mobile.Models;

import com.talvivan.mobile.Utilities.MyApp;

import java.util.List;

public class SurveyQuestion {
    public String surveyCode = "";
    public String questionID = "";
    public String questionType = "";
    public String isAskForDescription = "";
    public String questionDetail = "";

    public List<SurveyQuestionOption> getOptionsOfQuestionOfSurveyOfCustomer() {
        return MyApp.getSQLite().getOptionsOfQuestionOfSurvey(this.surveyCode, this.questionID);
    }
}
