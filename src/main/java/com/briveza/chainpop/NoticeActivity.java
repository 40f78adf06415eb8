/*
 * Shows a portrait popup listing notices fetched from a server. onCreate attaches an empty list to
 * a RecyclerView adapter and calls checkSetting. checkSetting sends the user to AppStart when
 * offline, shows an alert when Apkinfo.mVendor is empty, and otherwise builds the request URL for
 * BackgroundTask. BackgroundTask posts a JSON body on an io thread while a timer rechecks the
 * network every 3 seconds. The reply comes back on the main thread, is URL-decoded and passed to
 * showResult, which adds one list item per notice. The timer and the Rx subscription are shared
 * state that onDestroy cancels and disposes.
 */
package com.briveza.chainpop;

import static android.content.ContentValues.TAG;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briveza.chainpop.assist.AlertView;
import com.briveza.chainpop.assist.Apkinfo;
import com.briveza.chainpop.assist.NetworkStatus;
import com.briveza.chainpop.itemlist.RecyclerNotice;
import com.briveza.chainpop.itemlist.RecyclerNoticeAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends AppCompatActivity {

    /**
     * One timer per activity: startTimerTask reuses it for each new task, and once onDestroy
     * cancels it, it accepts no further schedules.
     */
    final Timer timer = new Timer();
    TimerTask timerTask;
    /**
     * Holds the current request's subscription so both the result callback and onDestroy can
     * dispose it.
     */
    Disposable backgroundtask;
    RecyclerNoticeAdapter mAdapter = null;
    /**
     * Backing list shared by reference with mAdapter; items added here appear only after
     * notifyDataSetChanged.
     */
    final ArrayList<RecyclerNotice> mList = new ArrayList<>();
    private ProgressBar loading;
    TextView textTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView fixes the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_notice);
        // Replaces the process-wide default handler, so an uncaught exception on any thread
        // without its own handler ends the whole app, not only this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

        loading = findViewById(R.id.loading);
        textTitle = findViewById(R.id.textTitle);
        final Button btnClose = findViewById(R.id.btnClose);

        // 어댑터 생성하기
        RecyclerView mRecyclerView = findViewById(R.id.listView_notice);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerNoticeAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        // 리스트 초기화
        mList.clear();
        mAdapter.notifyDataSetChanged();
        // 종료
        btnClose.setOnClickListener(v -> closePopup());
        // 환경설정 확인
        checkSetting();
    }

    public void closePopup() {
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the window is left unconsumed and every other touch is consumed;
        // together with the ignored back press, btnClose is the user's way to dismiss this popup.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
            return false;
        return true;
    }

    @Override
    public void onBackPressed() {
        // 뒤로가기 버튼은 무시한다
    }

    /**
     * Logs the throwable and kills this process; no thread resumes, so any exception reaching here
     * ends the app.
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

    private boolean isConnected() {
        return NetworkStatus.isNetworkConn(this);
    }

    // 환경설정 확인
    private void checkSetting() {
        // Offline: open AppStart and finish this popup so no request is ever sent.
        if (!isConnected()) {
            Intent intent = new Intent(NoticeActivity.this, AppStart.class);
            startActivity(intent);
            finish();
            return;
        }

        // An empty vendor code stops here with an alert and no request; the popup stays open with
        // an empty list.
        if (Apkinfo.mVendor.equals("")) {
            String alert_msg = "사용자 인증코드 등록 후 실행하십시오....";
            AlertView.showAlert(alert_msg, NoticeActivity.this);
            return;
        }

        // The vendor code fills both a path segment and the vendor_cd query parameter, e.g. code
        // V01 gives .../service/V01/notice.php?vendor_cd=V01.
        String serverUrl = "http://m.app-server.example/service/" + Apkinfo.mVendor + "/notice.php?vendor_cd=" + Apkinfo.mVendor; // 호출하고자 하는 URL과 데이터

        // 백그라운드에서 network 동작을 수행...
        BackgroundTask(serverUrl);
    }

    private void showMsg(String msg) {
        Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    // 웹 URL에 접속하여 결과값을 가져오는 부분
    private void BackgroundTask(final String... params) {

        // The network recheck runs only while the request is in flight; the result callback stops
        // it.
        startTimerTask();
        loading.setVisibility(View.VISIBLE);

        // Runs on an io thread; any exception inside the try is caught and turned into an empty
        // string, so the subscriber sees "" for every failure, and onErrorReturn does the same for
        // errors outside it.
        backgroundtask = Observable.fromCallable(() -> {
            String serverURL = params[0];

            try {
                URL url = new URL(serverURL);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                JSONObject jsonObject = new JSONObject();
                // The body carries the phone number and admin flag from Apkinfo, serialized as
                // {"user_phone":...,"user_gbn":...}.
                jsonObject.accumulate("user_phone", Apkinfo.mPhone);
                jsonObject.accumulate("user_gbn", Apkinfo.mAdmin);
                String json = jsonObject.toString();

                // Five seconds each for connecting and for waiting between reads.
                httpURLConnection.setReadTimeout(5 * 1000);
                httpURLConnection.setConnectTimeout(5 * 1000);
                httpURLConnection.setRequestMethod("POST");
                // JSON 형식으로 변환에서 서버에 전달
                httpURLConnection.setRequestProperty("Content-type", "application/json;charset=UTF-8");
                // Send POST output.
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();
                OutputStream out = httpURLConnection.getOutputStream();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                out.flush();
                out.close();

                StringBuilder sb = new StringBuilder();
                InputStream inputStream;

                // 연결 상태를 확인하여 실패, 성공시 스트림 처리
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {   // 연결 성공
                    inputStream = httpURLConnection.getInputStream();
                } else {
                    inputStream = httpURLConnection.getErrorStream();
                }

                // InputStream을 StringBuilder 형식으로 변환하여 읽어오기
                BufferedReader bufferedReader = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                }

                String line;
                // Lines are joined without separators, so a multi-line reply becomes one line;
                // trim then drops outer whitespace.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                bufferedReader.close();
                return sb.toString().trim();
            } catch (Exception e) {
                System.out.println("GetData : Error " + e);
            }
            return "";
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> "")
                .subscribe(result -> {
                    // 이곳이 UI Thread이다.
                    stopTimerTask();
                    // Stops the timer and hides the spinner before parsing, so both happen for
                    // empty and non-empty results.
                    loading.setVisibility(View.GONE);
                    // The request is one-shot, so its subscription is released here as soon as the
                    // result arrives, as well as in onDestroy.
                    backgroundtask.dispose();

                    if (!result.isEmpty()) {
                        try {
                            // The whole reply is URL-decoded before JSON parsing, so %-escapes
                            // become characters and '+' becomes a space.
                            String return_value = URLDecoder.decode(result, "UTF-8");
                            showResult(return_value);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty result stands for any failure of the request.
                        Log.e("TAG", "Error: null jsonObject");
                    }
                });

    }

    // 결과값을 Json형식으로 parsing하는 부분
    private void showResult(String strJson) {
        if (strJson == null) {
            Log.e("TAG", "Error: NullPointerException");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            String ret_code = jsonObject.getString("ret_code");
            String ret_msg = jsonObject.getString("ret_msg");

            // "0000" is the only success code: ret_list is read as text and parsed as an array of
            // notices; any other code shows ret_msg as a toast and leaves the list unchanged.
            if (ret_code.equals("0000")) {
                String ret_list = jsonObject.getString("ret_list");
                JSONArray jsonArray = new JSONArray(ret_list);

                // Each element must have ret_notice; a missing key throws JSONException, which
                // ends the loop and skips the notify below.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    String ret_notice = jsonObject.getString("ret_notice");
                    addItem(ret_notice);
                }
                // One refresh after all items are added, rather than one per item.
                mAdapter.notifyDataSetChanged();
            } else {
                showMsg(ret_msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends only; the caller must call notifyDataSetChanged for the item to appear.
     */
    public void addItem(String ret_notice) {
        RecyclerNotice item = new RecyclerNotice();
        item.setRet_notice(ret_notice);
        mList.add(item);
    }

    @Override
    protected void onDestroy() {
        // Cancels the recheck timer and drops any pending request so no callback touches views
        // after destruction.
        timer.cancel();
        if (backgroundtask != null) backgroundtask.dispose();
        super.onDestroy();
    }

    // Starts the periodic network check
    private void startTimerTask() {
        // Cancels any previous task first so at most one recheck is scheduled at a time.
        stopTimerTask();
        // run immediately, then every 3 sec
        timerTask = new TimerTask() {
            public void run() {
                // check the network state on the UI thread
                textTitle.post(NoticeActivity.this::isNetworkConn);
            }
        };
        // Delay 0 and period 3000 ms: checks run at 0, 3, 6 s and so on until cancelled.
        timer.schedule(timerTask, 0, 3 * 1000);
    }

    // Stops the periodic network check
    private void stopTimerTask() {
        // stop the timer, if it's not already null
        try {
            // Nulling the field makes later calls skip the cancel.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "stopTimerTask Error : " + e);
        }
    }

    /**
     * Unlike checkSetting, this opens AppStart without finishing, so this popup stays behind it in
     * the back stack.
     */
    private void isNetworkConn() {
        if (!isConnected()) {
            stopTimerTask();
            Intent intent = new Intent(this, AppStart.class);
            startActivity(intent);
        }
    }

}
