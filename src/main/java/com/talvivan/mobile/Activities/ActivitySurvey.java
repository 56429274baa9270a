/*
 * Builds a form at run time from the surveys attached to one customer, then checks and saves the
 * answers. populateDetails reads the customer from the intent and lays out each survey's title,
 * detail and numbered questions. It files every generated input in questionViews under a key made
 * of the input kind, survey code, question ID and, for options, option ID. surveySaveControl and
 * btnSaveClick walk the same surveys and questions again and find the inputs by rebuilding those
 * keys, so the key formats must match in all three places. onCreate calls populateDetails before
 * generateHeaderTexts, which needs the customer that populateDetails loads.
 */
package com.talvivan.mobile.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyCheckBox;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyEditText;
import com.jalvibex.core.UICore.MyRadioButton;
import com.jalvibex.core.UICore.MyRadioGroup;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Models.Customer;
import com.talvivan.mobile.Models.Survey;
import com.talvivan.mobile.Models.SurveyAnswer;
import com.talvivan.mobile.Models.SurveyQuestion;
import com.talvivan.mobile.Models.SurveyQuestionOption;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivitySurvey extends MyActivity {

    /**
     * Defaults to true and is overwritten from the "isInRoute" extra, which also defaults to true
     * when absent.
     */
    boolean isInRoute = true;
    String customerCode = null;
    Customer customer = null;
    List<Survey> surveys = new ArrayList<Survey>();
    /**
     * Holds inputs under keys such as "MyCheckBox-S1-7-3" for survey S1, question 7, option 3;
     * radio groups and text fields leave out the option part.
     */
    HashMap<String, View> questionViews = new HashMap<String, View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_survey);

            populateDetails();
            generateHeaderTexts();
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    @Override
    protected void generateHeaderTexts() {
        // Depends on the customer set by populateDetails, which onCreate calls first.
        MyUI.setText(R.id.header, R.id.tvTitle, String.format(res.getString(R.string.there_is_survey_for_this_customer), customer.customerName));
    }

    public void populateDetails() {
        Intent i = getIntent();
        customerCode = i.getStringExtra("customerCode");
        isInRoute = i.getBooleanExtra("isInRoute", true);

        Customer cst = new Customer();
        customer = cst.getCustomer(customerCode, isInRoute);

        surveys = customer.getSurveysOfCustomer();

        LinearLayout llSurveys = (LinearLayout) findViewById(R.id.llSurveys);

        // Each survey gets its own vertical block inside llSurveys, with its questions nested
        // under it.
        for (Survey sSurvey : surveys) {
            LinearLayout llSurvey = MyUI.createLinearLayoutV(llSurveys, true);

            // Anket ile ilgili bilgiler
            MyUI.createTextView(sSurvey.surveyTitle, llSurvey);
            MyUI.createTextView(sSurvey.surveyDetail, llSurvey);

            // Numbering restarts at 1 for each survey.
            int questionNo = 0;

            for (SurveyQuestion sQuestion : sSurvey.getQuestionsOfSurvey()) {
                questionNo++;

                LinearLayout llQuestion = MyUI.createLinearLayoutV(llSurvey, true);

                // Soruyla ilgili bilgiler
                MyUI.createTextView(questionNo + " - " + sQuestion.questionDetail, llQuestion);

                if (sQuestion.questionType.equals("radioButton")) {
                    LinearLayout llOptions = MyUI.createLinearLayoutV(llQuestion, true);

                    MyRadioGroup rdgAnswer = MyUI.createRadioGroupV(llOptions);
                    // The group is stored so validation can read whether a button is checked; the
                    // buttons are stored separately so saving can map a checked one back to its
                    // option ID.
                    questionViews.put("MyRadioGroup-" + sSurvey.surveyCode + "-" + sQuestion.questionID, rdgAnswer);

                    for (SurveyQuestionOption sOption : sQuestion.getOptionsOfQuestionOfSurveyOfCustomer()) {
                        MyRadioButton rb = MyUI.createRadioButton(sOption.optionText, rdgAnswer);
                        questionViews.put("MyRadioButton-" + sSurvey.surveyCode + "-" + sQuestion.questionID + "-" + sOption.optionID, rb);
                    }
                } else if (sQuestion.questionType.equals("checkBox")) {
                    LinearLayout llOptions = MyUI.createLinearLayoutV(llQuestion, true);

                    for (SurveyQuestionOption sOption : sQuestion.getOptionsOfQuestionOfSurveyOfCustomer()) {
                        MyCheckBox cb = MyUI.createCheckBox(sOption.optionText, llOptions);
                        questionViews.put("MyCheckBox-" + sSurvey.surveyCode + "-" + sQuestion.questionID + "-" + sOption.optionID, cb);
                    }
                }

                // A text field is added when the question asks for a description, and always for
                // any type other than radioButton or checkBox, where it is the only input.
                if (cl.getBool(sQuestion.isAskForDescription) || (!sQuestion.questionType.equals("checkBox") && !sQuestion.questionType.equals("radioButton"))) {
                    MyEditText etAnswer = MyUI.createEditText(llQuestion);
                    questionViews.put("MyEditText-" + sSurvey.surveyCode + "-" + sQuestion.questionID, etAnswer);
                }
            }
        }
    }

    /**
     * Returns the message for the first unanswered question, in survey and question order, or an
     * empty string when every question passes.
     */
    public String surveySaveControl() {
        CoreLibrary cl = new CoreLibrary();

        for (Survey sSurvey : surveys)
            for (SurveyQuestion sQuestion : sSurvey.getQuestionsOfSurvey()) {
                if (sQuestion.questionType.equals("radioButton")) {
                    MyRadioGroup rgAnswer = (MyRadioGroup) questionViews.get("MyRadioGroup-" + sSurvey.surveyCode + "-" + sQuestion.questionID);
                    // RadioGroup.getCheckedRadioButtonId gives -1 when no button is checked, and
                    // the code compares that value in string form against "-1".
                    if (rgAnswer != null && cl.getStr(rgAnswer.getCheckedRadioButtonId()).equals("-1")) {
                        return res.getString(R.string.please_select_radiobutton_value);
                    }
                } else if (sQuestion.questionType.equals("checkBox")) {
                    // At least one box must be ticked, so a checkBox question with no options
                    // always fails.
                    boolean checkValue = false;

                    for (SurveyQuestionOption sOption : sQuestion.getOptionsOfQuestionOfSurveyOfCustomer()) {
                        MyCheckBox cbgAnswer = (MyCheckBox) questionViews.get("MyCheckBox-" + sSurvey.surveyCode + "-" + sQuestion.questionID + "-" + sOption.optionID);
                        if (!checkValue && cbgAnswer != null && cbgAnswer.isChecked()) {
                            checkValue = true;
                        }
                    }
                    if (!checkValue)
                        return res.getString(R.string.please_select_checkBox_value);
                } else {
                    // Only questions of other types require text; the optional description field
                    // on radio or checkbox questions is not checked.
                    MyEditText etAnswer = (MyEditText) questionViews.get("MyEditText-" + sSurvey.surveyCode + "-" + sQuestion.questionID);
                    // Checked as it is saved, trimmed, so whitespace-only text counts as empty.
                    if (etAnswer != null && etAnswer.getText().toString().trim().isEmpty())
                        return res.getString(R.string.please_enter_text);
                }
            }

        return "";
    }

    public void btnSaveClick(View v) {
        try {
            String control = surveySaveControl();

            // An empty message from surveySaveControl means every question passed; any other
            // message is shown and nothing is saved.
            if (control.isEmpty()) {
                List<SurveyAnswer> answers = new ArrayList<SurveyAnswer>();

                for (Survey sSurvey : surveys)
                    for (SurveyQuestion sQuestion : sSurvey.getQuestionsOfSurvey()) {
                        // One answer is built per question, in the order the questions are listed.
                        SurveyAnswer answer = new SurveyAnswer();

                        answer.surveyCode = sSurvey.surveyCode;
                        answer.questionID = sQuestion.questionID;
                        answer.questionType = sQuestion.questionType;

                        if (sQuestion.questionType.equals("radioButton")) {
                            StringBuilder selectedValues = new StringBuilder();

                            // Checked option IDs are joined with semicolons; at most one button in
                            // a radio group is checked, so the result holds a single ID or is
                            // empty.
                            for (SurveyQuestionOption sOption : sQuestion.getOptionsOfQuestionOfSurveyOfCustomer()) {
                                MyRadioButton rbAnswer = (MyRadioButton) questionViews.get("MyRadioButton-" + sSurvey.surveyCode + "-" + sQuestion.questionID + "-" + sOption.optionID);
                                if (rbAnswer != null && rbAnswer.isChecked())
                                    selectedValues.append(cl.getStr(sOption.optionID)).append(";");
                            }

                            // Drops the trailing separator: options 2 and 5 give "2;5;" and then
                            // "2;5".
                            if (selectedValues.length() > 1)
                                selectedValues = new StringBuilder(selectedValues.substring(0, selectedValues.length() - 1));

                            answer.answerOptionID = selectedValues.toString();
                        } else if (sQuestion.questionType.equals("checkBox")) {
                            StringBuilder selectedValues = new StringBuilder();

                            for (SurveyQuestionOption sOption : sQuestion.getOptionsOfQuestionOfSurveyOfCustomer()) {
                                MyCheckBox cbgAnswer = (MyCheckBox) questionViews.get("MyCheckBox-" + sSurvey.surveyCode + "-" + sQuestion.questionID + "-" + sOption.optionID);
                                if (cbgAnswer != null && cbgAnswer.isChecked())
                                    selectedValues.append(cl.getStr(sOption.optionID)).append(";");
                            }

                            if (selectedValues.length() > 1)
                                selectedValues = new StringBuilder(selectedValues.substring(0, selectedValues.length() - 1));

                            answer.answerOptionID = selectedValues.toString();
                        }

                        // The description is stored for any question that has a text field,
                        // trimmed the same way validation checks it.
                        MyEditText etAnswer = (MyEditText) questionViews.get("MyEditText-" + sSurvey.surveyCode + "-" + sQuestion.questionID);
                        if (etAnswer != null)
                            answer.answerDescription = etAnswer.getText().toString().trim();

                        answers.add(answer);
                    }

                // All answers are saved together; on success the screen closes, otherwise the
                // returned value is shown and the form stays filled in.
                ReturnValue rvSave = Survey.saveAnswers(answers, customerCode);

                if (rvSave.isSucceed)
                    me.finishThisActivity();
                else
                    MyDialogs.showAlert(rvSave.value);
            } else {
                MyDialogs.showAlert(control);
            }
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    /**
     * Closes the survey without saving any answers.
     */
    public void btnReturnToCustomerClick(View v) {
        try {
            me.finishThisActivity();
        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }
}
