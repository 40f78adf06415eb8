/*
 * Downloads the new app package to internal storage on an IO thread and updates a progress bar as
 * it goes. When the download finishes, it hands the file to the system installer through a
 * FileProvider URI and closes. A failure deletes the partial file and shows a retry message.
 */
package com.briveza.chainpop;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.briveza.chainpop.assist.Apkinfo;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 새 버전 설치파일을 내려받아 설치 화면에 넘긴다.
public class DownloadAPK extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textMessage;
    Disposable backgroundtask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.downloadapk_activity);

        progressBar = findViewById(R.id.progressBar);
        textMessage = findViewById(R.id.textMessage);

        String new_version = getIntent().getStringExtra("new_version");
        textMessage.setText("새 버전 " + new_version + " 을(를) 내려받는 중입니다....");

        BackgroundTask(Apkinfo.IPADDRESS + "/" + Apkinfo.APKNAME + ".apk");
    }

    private void BackgroundTask(String... params) {
        // The package is saved under a fixed name in the app's files directory, so each download
        // overwrites the previous one.
        File apkFile = new File(getFilesDir(), Apkinfo.APKNAME + ".apk");
        backgroundtask = Observable.<Integer>create(emitter -> {
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(params[0]).openConnection();
                httpURLConnection.setReadTimeout(5000);
                httpURLConnection.setConnectTimeout(5000);
                // A non-200 status throws inside the try, so the same catch deletes the file and
                // reports the error.
                if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + httpURLConnection.getResponseCode());
                }
                // The length is -1 when the server does not send one; then no progress is emitted
                // and the bar stays where it is until completion.
                long total = httpURLConnection.getContentLengthLong();
                try (InputStream in = httpURLConnection.getInputStream();
                     OutputStream out = new FileOutputStream(apkFile)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // The multiplication happens before the division, in long arithmetic; for
                        // example, 4096 of 8192 bytes gives 409600 / 8192 = 50, where dividing
                        // first would give 0.
                        if (total > 0) emitter.onNext((int) (done * 100 / total));
                    }
                }
                emitter.onComplete();
            } catch (Exception e) {
                apkFile.delete();
                // tryOnError does not pass the error on when the subscriber has already been
                // disposed.
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(progressBar::setProgress,
                throwable -> {
                    Log.e("TAG", "DownloadAPK Error : " + throwable);
                    textMessage.setText("다운로드에 실패하였습니다.\n잠시 후 다시 실행하십시오.");
                },
                () -> install(apkFile));
    }

    // 설치 화면에 내려받은 파일을 넘긴다.
    private void install(File apkFile) {
        // The install only starts after onComplete, so the installer never receives a partially
        // written file.
        Uri uri = FileProvider.getUriForFile(this, Apkinfo.mAPPLICATION_ID + ".provider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK starts it apart from
        // this task, and finish() closes the download screen.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
