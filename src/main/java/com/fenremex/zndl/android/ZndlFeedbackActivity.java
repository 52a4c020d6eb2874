/*
 * Runs a feedback form. The submit button checks that question 1 and question 2 each have at least
 * one box ticked and that question 3 has a radio choice, stores the answers in fields, then starts
 * UploadFeedbackTask on a new thread. The task reads those fields, builds the multipart body by
 * hand and posts it. sendMessage hands the result code to mHandler, which was created on the main
 * thread, so handleMessage can show toasts and finish the activity. initHandler runs in onCreate
 * before any click can start an upload, so mHandler is set by the time the task uses it.
 */
package com.fenremex.zndl.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Collects answers to three survey questions plus a free-text suggestion, posts them as a
 * multipart/form-data body to the feedback URL on a worker thread, and reports the outcome back
 * to the UI through mHandler: what 0 for a 200 answer, what 1 for any other answer or an error.
 */
public class ZndlFeedbackActivity extends Activity {
    /**
     * Created by initHandler in onCreate on the main thread; the no-argument Handler binds to that
     * thread's looper, so messages sent from the upload thread are handled on the UI thread.
     */
    Handler mHandler;

    /**
     * Written on the UI thread before startUploading and read by the worker thread in run;
     * questions 1 and 2 hold checked labels joined by "|", question 3 one radio label.
     */
    private String strQuestion1;
    private String strQuestion2;
    private String strQuestion3;
    private String strSuggestion;
    /**
     * The array order fixes the order of labels in the joined answer for question 1; checkBoxIds2
     * does the same for question 2.
     */
    private int[] checkBoxIds1 = new int[]{R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5};
    private int[] checkBoxIds2 = new int[]{R.id.checkBox6, R.id.checkBox7, R.id.checkBox8, R.id.checkBox9, R.id.checkBox10, R.id.checkBox11};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initHandler();

        setupButtonsAndLayouts();
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any what value other than 0 or 1 is ignored; on failure the activity stays open
                // so the form can be sent again.
                switch (msg.what) {
                    case 0:
                        Toast.makeText(getApplicationContext(), "上传反馈意见成功", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(), "上传反馈意见失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    private void setupButtonsAndLayouts() {
        Button btnTitleBack = (Button) findViewById(R.id.btnTitleBack);
        btnTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final RadioButton radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
        final RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
        final RadioButton radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiodGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the three known ids update strQuestion3; any other id leaves the previous
                // choice in place, and until a choice fires this listener the field stays null.
                if (checkedId == radioButton1.getId())
                    strQuestion3 = (String) radioButton1.getText();
                else if (checkedId == radioButton2.getId())
                    strQuestion3 = (String) radioButton2.getText();
                else if (checkedId == radioButton3.getId())
                    strQuestion3 = (String) radioButton3.getText();
            }
        });
        final EditText textSuggestion = (EditText) findViewById(R.id.textSuggestion);

        Button btnTitleSubmit = (Button) findViewById(R.id.btnTitleSubmit);
        btnTitleSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each checked box appends "|" plus its label, e.g. boxes "A" and "C" give "|A|C";
                // isQ1Checked records whether anything was appended.
                boolean isQ1Checked = false;
                String q1String = "";
                for (int id1 : checkBoxIds1) {
                    CheckBox checkbox = (CheckBox) findViewById(id1);
                    if (checkbox.isChecked()) {
                        isQ1Checked = true;
                        q1String += "|" + checkbox.getText();
                    }
                }
                // Validation runs in order question 1, 2, 3, and the first unanswered one shows
                // its toast and stops the submit.
                if (isQ1Checked) {
                    boolean isQ2Checked = false;
                    String q2String = "";
                    // Strips only the leading separator, so "|A|C" becomes "A|C".
                    strQuestion1 = q1String.replaceFirst("\\|", "");
                    for (int id2 : checkBoxIds2) {
                        CheckBox checkbox = (CheckBox) findViewById(id2);
                        if (checkbox.isChecked()) {
                            isQ2Checked = true;
                            q2String += "|" + checkbox.getText();
                        }
                    }
                    if (isQ2Checked) {
                        strQuestion2 = q2String.replaceFirst("\\|", "");
                        // isEmpty is true for both null and "", so a form with no radio choice yet
                        // is rejected here.
                        if (StringUtils.isEmpty(strQuestion3)) {
                            Toast.makeText(getApplicationContext(), "请勾选第三个问题的一个选项", Toast.LENGTH_SHORT).show();
                        } else {
                            // The suggestion is not checked and may be an empty string.
                            strSuggestion = textSuggestion.getText().toString();
                            startUploading();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "请至少勾选第二个问题的一个选项", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请至少勾选第一个问题的一个选项", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A new thread per submit keeps the network call off the UI thread; results come back only
     * through mHandler.
     */
    private void startUploading() {
        new Thread(new UploadFeedbackTask()).start();
    }

    public class UploadFeedbackTask implements Runnable {
        @Override
        public void run() {
            // A random UUID as the boundary makes it unlikely to occur inside any field value.
            String BOUNDARY = UUID.randomUUID().toString(); //边界标识 随机生成
            String PREFIX = "--", LINEFEED = "\r\n";

            /*
             * question1=XXX|XXX|XXX|...|XXX
             * question2=XXX|XXX|XXX|...|XXX
             * question3=XXX
             * suggestion=XXX
             * */
            String q1Comp1 = PREFIX + BOUNDARY + LINEFEED;
            // Each part is the boundary line, a Content-Disposition header, a blank line, then the
            // value followed by CRLF.
            String q1Comp2 = "Content-Disposition: form-data; name=\"question1\"" + LINEFEED;
            String q1Comp3 = LINEFEED;
            String q1Comp4 = strQuestion1 + LINEFEED;

            String q2Comp1 = PREFIX + BOUNDARY + LINEFEED;
            String q2Comp2 = "Content-Disposition: form-data; name=\"question2\"" + LINEFEED;
            String q2Comp3 = LINEFEED;
            String q2Comp4 = strQuestion2 + LINEFEED;

            String q3Comp1 = PREFIX + BOUNDARY + LINEFEED;
            String q3Comp2 = "Content-Disposition: form-data; name=\"question3\"" + LINEFEED;
            String q3Comp3 = LINEFEED;
            String q3Comp4 = strQuestion3 + LINEFEED;

            String suggComp1 = PREFIX + BOUNDARY + LINEFEED;
            String suggComp2 = "Content-Disposition: form-data; name=\"suggestion\"" + LINEFEED;
            String suggComp3 = LINEFEED;
            String suggComp4 = strSuggestion + LINEFEED;

            // The closing delimiter is the boundary with "--" after it, as multipart/form-data
            // requires.
            String boundaryEnd = LINEFEED + PREFIX + BOUNDARY + PREFIX + LINEFEED;

            // getBytes() uses the platform default charset, which is UTF-8 on Android, so
            // non-ASCII labels are sent as UTF-8.
            byte[] postForm = (q1Comp1 + q1Comp2 + q1Comp3 + q1Comp4
                    + q2Comp1 + q2Comp2 + q2Comp3 + q2Comp4
                    + q3Comp1 + q3Comp2 + q3Comp3 + q3Comp4
                    + suggComp1 + suggComp2 + suggComp3 + suggComp4).getBytes();
            byte[] endBoundary = boundaryEnd.getBytes();

            HttpURLConnection httpURLConn = null;
            OutputStream ops = null;
            try {
                httpURLConn = (HttpURLConnection) new URL(Constants.FEEDBACK_URL).openConnection();
                httpURLConn.setDoOutput(true);
                httpURLConn.setRequestMethod("POST");
                // The boundary in this header must match the one used in the body, or the server
                // cannot split the parts.
                httpURLConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                ops = httpURLConn.getOutputStream();
                ops.write(postForm);
                ops.write(endBoundary);
                ops.flush();
                // getResponseCode completes the request and reads the status line; only 200 maps
                // to what 0, so for example 201 or 500 map to what 1.
                sendMessage(mHandler, httpURLConn.getResponseCode() == 200 ? 0 : 1);
            } catch (Exception e) {
                sendMessage(mHandler, 1);
                e.printStackTrace();
            } finally {
                // closeQuietly accepts null and swallows close errors, so cleanup runs even if the
                // stream was never opened.
                IOUtils.closeQuietly(ops);
                if (httpURLConn != null)
                    httpURLConn.disconnect();
            }
        }
    }

    /**
     * Sets only what; the handler delivers the message on the thread of its looper.
     */
    private void sendMessage(Handler handler, int msgWhat) {
        Message msg = new Message();
        msg.what = msgWhat;
        handler.sendMessage(msg);
    }
}
