/*
 * Shows a dialog with the app's alert title, the given message, and a single confirm button;
 * positive buttons close the dialog by default.
 */
package com.briveza.chainpop.assist;

import android.app.AlertDialog;
import android.content.Context;

import com.briveza.chainpop.R;

public class AlertView {
    // 알림 제목과 확인 버튼 하나만 있는 메시지 창
    public static void showAlert(String msg, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.msgtitle)
                .setMessage(msg)
                .setPositiveButton("확인", new EmptyListener())
                .show();
    }
}
