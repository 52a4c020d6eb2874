/*
 * Robolectric tests drive the feedback screen through its views: a fresh activity is built before
 * each test, answers are given by ticking boxes, clicking a radio button and typing a suggestion,
 * and then the submit button is pressed. Each test checks the latest toast, what the server
 * recorded through lastFeedback, and whether the activity is finishing. Only the tests that need
 * an upload to succeed start the server; stopServer shuts it down afterwards.
 */
package com.fenremex.zndl.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.fenremex.zndl.android.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ZndlFeedbackActivityTest {
    private ZndlFeedbackActivity activity;
    /**
     * Stays null in tests that never start a server, because JUnit makes a new instance for each
     * test method.
     */
    private StandInServer server;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(ZndlFeedbackActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        // The null check is needed because two of the tests run without a server.
        if (server != null) {
            server.stop();
        }
    }

    private void check(int id) {
        ((CheckBox) activity.findViewById(id)).setChecked(true);
    }

    private void submit() {
        activity.findViewById(R.id.btnTitleSubmit).performClick();
    }

    /**
     * Answers all three questions. The first test expects question1 to hold two labels joined by
     * "|", so checkBox1 and checkBox3 belong to the first question and checkBox7 to the second.
     */
    private void fillAll() {
        check(R.id.checkBox1);
        check(R.id.checkBox3);
        check(R.id.checkBox7);
        activity.findViewById(R.id.radioButton2).performClick();
        ((EditText) activity.findViewById(R.id.textSuggestion)).setText("多加语音讲解");
    }

    @Test
    public void answeredFormIsUploadedAndTheScreenCloses() throws Exception {
        server = Host.startServer();
        fillAll();
        submit();
        // The upload finishes off the main thread, so this idles the main looper until the success
        // toast appears, failing after ten seconds.
        Host.waitFor(() -> "上传反馈意见成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("景点导览|特产促销", server.lastFeedback().get("question1"));
        assertEquals("速度", server.lastFeedback().get("question2"));
        assertEquals("一般", server.lastFeedback().get("question3"));
        assertEquals("多加语音讲解", server.lastFeedback().get("suggestion"));
        // After a successful upload the activity has called finish.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachUnansweredQuestionIsToldAndNothingIsSent() throws Exception {
        server = Host.startServer();
        // Validation reports one question per submit, in order: with nothing ticked it names the
        // first question, after checkBox2 the second, and after checkBox11 the third.
        submit();
        assertEquals("请至少勾选第一个问题的一个选项", ShadowToast.getTextOfLatestToast());
        check(R.id.checkBox2);
        submit();
        assertEquals("请至少勾选第二个问题的一个选项", ShadowToast.getTextOfLatestToast());
        check(R.id.checkBox11);
        submit();
        assertEquals("请勾选第三个问题的一个选项", ShadowToast.getTextOfLatestToast());
        // Gives any background upload time to reach the server before checking that nothing
        // arrived.
        Thread.sleep(200);
        Host.idle();
        assertNull(server.lastFeedback());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serverDownIsToldAndTheFormStays() {
        // No server is running here, so the upload fails.
        fillAll();
        submit();
        Host.waitFor(() -> "上传反馈意见失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backClosesTheScreen() {
        activity.findViewById(R.id.btnTitleBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
