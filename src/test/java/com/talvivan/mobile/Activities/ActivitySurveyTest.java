/*
 * Checks the survey screen's save validation in the order it applies: radio questions first, then
 * check boxes, then free text. No file is written and the screen stays open until every question
 * has an answer. Answers are set directly on the views the screen keeps in its questionViews map,
 * keyed by view type, survey, question and option. The test then reads the XML record written to
 * the toCore folder.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class ActivitySurveyTest extends AppTest {

    @Test
    public void surveyIsSavedOnlyWhenEveryQuestionIsAnswered() throws Exception {
        loginAsDemo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySurvey.class);
        intent.putExtra("customerCode", "C001");
        intent.putExtra("isInRoute", true);
        ActivitySurvey screen = Robolectric.buildActivity(ActivitySurvey.class, intent).setup().get();
        // The record file is named after the customer code passed in the intent.
        File saved = new File(MyApp.pathOfToCore, "Survey-C001.xml");

        // Seed survey S1: 1 radio buttons, 2 check boxes (with a description), 3 free text.
        screen.btnSaveClick(null);
        // With nothing answered, saving stops at the first radio question.
        assertEquals(screen.getString(R.string.please_select_radiobutton_value), alertMessage());

        ((CompoundButton) screen.questionViews.get("MyRadioButton-S1-1-2")).setChecked(true);
        screen.btnSaveClick(null);
        assertEquals(screen.getString(R.string.please_select_checkBox_value), alertMessage());

        ((CompoundButton) screen.questionViews.get("MyCheckBox-S1-2-1")).setChecked(true);
        ((CompoundButton) screen.questionViews.get("MyCheckBox-S1-2-3")).setChecked(true);
        ((EditText) screen.questionViews.get("MyEditText-S1-2")).setText("Only 1L packs");
        // The check box question and its description are filled, but the free text question 3 is
        // still empty.
        screen.btnSaveClick(null);
        assertEquals(screen.getString(R.string.please_enter_text), alertMessage());
        assertFalse(saved.exists());
        assertFalse(screen.isFinishing());

        ((EditText) screen.questionViews.get("MyEditText-S1-3")).setText("Faster deliveries");
        screen.btnSaveClick(null);
        assertTrue(screen.isFinishing());
        // Reading the file throws if it was never written, so this also proves the save happened.
        String xml = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<questionID>1</questionID><questionType>radioButton</questionType><answerOptionID>2</answerOptionID>"));
        // Both checked options of question 2 are joined with a semicolon, option 1 and option 3
        // giving 1;3, followed by the description typed beside them.
        assertTrue(xml, xml.contains("<answerOptionID>1;3</answerOptionID><answerDescription>Only 1L packs</answerDescription>"));
        assertTrue(xml, xml.contains("<answerDescription>Faster deliveries</answerDescription>"));
    }
}
