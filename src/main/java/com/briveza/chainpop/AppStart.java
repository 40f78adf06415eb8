/*
 * Shows a fixed no-network message with a retry button. Each tap checks the connection again:
 * while offline it only shows an alert, and once online it opens the login screen and closes this
 * one.
 */
package com.briveza.chainpop;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.briveza.chainpop.assist.AlertView;
import com.briveza.chainpop.assist.NetworkStatus;
import com.briveza.chainpop.login.LoginActivity;

// 네트워크가 없을 때 여는 화면. 연결 후 다시 시도하면 로그인 화면으로 돌아간다.
public class AppStart extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_conn);

        TextView textMessage = findViewById(R.id.textMessage);
        textMessage.setText("네트워크에 연결되어 있지 않습니다.\n연결 후 다시 시도하십시오.");

        Button button = findViewById(R.id.button);
        button.setOnClickListener(v -> retry());
    }

    private void retry() {
        if (!NetworkStatus.isNetworkConn(this)) {
            AlertView.showAlert("네트워크 연결을 확인하십시오....", this);
            return;
        }
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP closes any activities above an existing LoginActivity in this task, so the
        // retry does not stack another login screen on top of older ones, and finish() removes
        // this screen either way.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
