/*
 * Shows a push notification's title and message in a popup whose close button finishes it. The
 * launching Intent must carry extras holding "title" and "message"; without extras, onCreate
 * throws and the installed handler ends the process.
 */
package com.briveza.chainpop;

import static android.content.ContentValues.TAG;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class PushAlarmActivity extends AppCompatActivity {

    TextView textTitle, textMessage;

    private ProgressBar loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the notice popup, orientation follows the device here.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.activity_push_alarm);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

        loading = findViewById(R.id.loading);
        textTitle = findViewById(R.id.textTitle);
        textMessage = findViewById(R.id.textMessage);

        Intent intentPre = getIntent();
        // requireNonNull throws when the Intent has no extras; a missing "title" or "message" key
        // only yields null, which shows as empty text.
        String pushTitle = Objects.requireNonNull(intentPre.getExtras()).getString("title");
        String pushMessage = intentPre.getExtras().getString("message");

        textTitle.setText(pushTitle);
        textMessage.setText(pushMessage);

        final Button btnClose = findViewById(R.id.btnClose);

        // 종료
        btnClose.setOnClickListener(v -> closePopup());
    }

    public void closePopup() {
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the window is left unconsumed; every other touch is consumed, and back
        // presses are ignored below.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
            return false;
        return true;
    }

    @Override
    public void onBackPressed() {
        // 뒤로가기 버튼은 무시한다
    }

    /**
     * Logs the throwable and kills this process, so any uncaught exception ends the app rather
     * than leaving it stuck.
     */
    static class ExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "ExceptionHandler" + e);
            // 멈춘 채로 남지 않도록 앱을 끝낸다
            Process.killProcess(Process.myPid());
        }
    }

}
