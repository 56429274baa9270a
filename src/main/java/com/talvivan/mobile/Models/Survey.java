/*
 * Saves a customer's survey answers as a single XML file, Survey-<customerCode>, under
 * MyApp.pathOfToCore, and reads survey questions from SQLite. isAlreadyAnswered treats either that
 * file or its T- form as answered. Both the file and the check are keyed by customer only, not by
 * survey code, so one file per customer holds answers from any survey.
 */
package com.talvivan.mobile.Models;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Core.XMLLibrary;
import com.jalvibex.core.Models.ReturnValue;
import com.talvivan.mobile.Utilities.MyApp;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Survey implements Serializable {
    public String surveyCode = "";
    public String surveyTitle = "";
    public String surveyDetail = "";

    public static boolean isAlreadyAnswered(String _customerCode) {
        FileUtilities fileUtilities = new FileUtilities();
        return fileUtilities.isExist(MyApp.pathOfToCore + File.separator + "Survey-" + _customerCode + ".xml")
                || fileUtilities.isExist(MyApp.pathOfToCore + File.separator + "T-Survey-" + _customerCode + ".xml");
    }//check is customer answered this survey before or not?

    public static ReturnValue saveAnswers(List<SurveyAnswer> _answers, String _customerCode) {
        CoreLibrary coreLibrary = new CoreLibrary();
        ReturnValue retVal;
        XMLLibrary xmlLibrary = new XMLLibrary();
        try {

            String pathOfSurveyFile = MyApp.pathOfToCore + File.separator + "Survey-" + _customerCode + ".xml";
            FileUtilities fileUtilities = new FileUtilities();
            // An earlier plain Survey file for the customer is deleted before writing; a T- file
            // is left in place.
            fileUtilities.delete(pathOfSurveyFile);


            Document doc = xmlLibrary.createDocument();
            Element rootElement = xmlLibrary.createElement(doc, doc, "surveys");

            xmlLibrary.createElement(doc, rootElement, "customerCode", _customerCode);
            // answerDate is the current date-time at the moment of saving.
            xmlLibrary.createElement(doc, rootElement, "answerDate", coreLibrary.getCurrentDateTimeString());

            for (SurveyAnswer answer : _answers) {
                // Each answer gets its own answers wrapper holding one answer element. An empty
                // list still writes a file with only customerCode and answerDate.
                Element answersElement = xmlLibrary.createElement(doc, rootElement, "answers");
                Element answerElement = xmlLibrary.createElement(doc, answersElement, "answer");
                xmlLibrary.createElement(doc, answerElement, "surveyCode", answer.surveyCode);
                xmlLibrary.createElement(doc, answerElement, "questionID", answer.questionID);
                xmlLibrary.createElement(doc, answerElement, "questionType", answer.questionType);
                xmlLibrary.createElement(doc, answerElement, "answerOptionID", answer.answerOptionID);
                xmlLibrary.createElement(doc, answerElement, "answerDescription", answer.answerDescription);
            }

            xmlLibrary.saveDocument(doc, MyApp.pathOfToCore, "Survey-" + _customerCode, true);
            retVal = new ReturnValue("Completed");

        } catch (Exception e) {
            // Failures come back as a ReturnValue with a BUG: prefix and the stack trace instead
            // of an exception.
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
        return retVal;
    }//set answer list in to survey and save to xml

    public List<SurveyQuestion> getQuestionsOfSurvey() {
        return MyApp.getSQLite().getQuestionsOfSurvey(this.surveyCode);
    }//get all questions of this survey
}
