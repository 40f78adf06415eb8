/*
 * Shows a popup list of sale entries fetched from the server and hands the picked entry's code and
 * name back to the caller as an activity result tagged "sale". onCreate wires up the list and the
 * close button, then checkSetting checks connectivity and the vendor code before BackgroundTask
 * posts the user's phone and admin value on an RxJava io thread. The reply is URL-decoded on the
 * main thread, and showResult fills mList, which the adapter displays. While the request runs, a
 * timer re-checks the network every three seconds. onDestroy cancels both the timer and the
 * subscription.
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
import com.briveza.chainpop.itemlist.RecyclerSaleAdapter;
import com.briveza.chainpop.itemlist.RecyclerSaleItem;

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

public class SaleActivity extends AppCompatActivity {
    // 간격 for 3초 ( 3 x (1000ms) )
    TimerTask timerTask;
    /**
     * One Timer serves the whole life of the activity; once onDestroy cancels it, nothing more can
     * be scheduled on it.
     */
    final Timer timer = new Timer();

    private ProgressBar loading;
    TextView textTitle;
    /**
     * Subscription for the server request, kept so the result handler and onDestroy can dispose
     * it.
     */
    Disposable backgroundtask;

    RecyclerSaleAdapter mAdapter = null;
    /**
     * Values of the tapped row. They stay null until a row is tapped, so closing with the button
     * returns null extras.
     */
    private String ct_code, ct_name;
    /**
     * Backing list shared with the adapter. addItem appends rows and the adapter is notified
     * afterwards.
     */
    final ArrayList<RecyclerSaleItem> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_sale);

        // The handler is installed for every thread in the process, not only this screen, so any
        // uncaught exception ends the app.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
        loading = findViewById(R.id.loading);
        textTitle = findViewById(R.id.textTitle);
        Button btnClose = findViewById(R.id.btnClose);

        RecyclerView mRecyclerView = findViewById(R.id.listView_sale);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter = new RecyclerSaleAdapter(mList));
        // The list starts empty and stays so until a successful server reply arrives.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        // The row's code and name are stored before closePopup runs, so the result carries the
        // tapped row.
        mAdapter.setOnItemClickListener((v, position) -> {
            ct_code = mList.get(position).getRet_code();
            ct_name = mList.get(position).getRet_name();
            mAdapter.toggleSelectedItem(position);
            closePopup();
        });
        btnClose.setOnClickListener(v -> closePopup());

        checkSetting();
    }

    /**
     * The result is always RESULT_OK, even when no row was picked.
     */
    public void closePopup(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ret_code", ct_code);
        returnIntent.putExtra("ret_name", ct_name);
        returnIntent.putExtra("ret_gbn", "sale");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the window are not consumed.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return false;
        }

        // Everything else is consumed.
        return true;
    }

    @Override
    public void onBackPressed() {
        // 뒤로가기 무시
    }

    private boolean isConnected(){
        return NetworkStatus.isNetworkConn(this);
    }

    /**
     * There are two gates. With no network it opens AppStart and finishes this screen; with an
     * empty vendor code it shows an alert and sends no request.
     */
    private void checkSetting() {
        if (!isConnected()) {
            Intent intent = new Intent(this, AppStart.class);
            startActivity(intent);
            finish();
            return;
        }
        if(Apkinfo.mVendor.equals("")){
            String alert_msg = "사용자 인증코드 등록 후 실행하십시오....";
            AlertView.showAlert(alert_msg, SaleActivity.this);
            return;
        } else {
            // With mVendor "V01" the URL becomes mPostUrl + "/V01/salefind.php?vendor_cd=V01", so
            // the vendor appears in both the path and the query.
            String serverUrl = Apkinfo.mPostUrl + "/" + Apkinfo.mVendor + "/salefind.php?vendor_cd=" + Apkinfo.mVendor;
            BackgroundTask(serverUrl);
        }
    }

    private void showMsg(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Only params[0] is read, as the request URL.
     */
    private void BackgroundTask(String... params) {
        // The timer starts before the request, so connectivity is watched while the request is in
        // flight.
        startTimerTask();
        loading.setVisibility(View.VISIBLE);
        backgroundtask = Observable.fromCallable(() -> {
            String serverURL = params[0];
            try {
                URL url = new URL(serverURL);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // The body is {"user_phone":…, "user_gbn":…}. On a fresh object, accumulate simply
                // sets each key.
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("user_phone", Apkinfo.mPhone);
                jsonObject.accumulate("user_gbn", Apkinfo.mAdmin);
                String json = jsonObject.toString();
                // The read and connect timeouts are 5 seconds each. A timeout lands in the catch
                // below and yields "".
                httpURLConnection.setReadTimeout(5000);
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-type", "application/json;charset=UTF-8");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();

                OutputStream outputStream = httpURLConnection.getOutputStream();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    outputStream.write(json.getBytes(StandardCharsets.UTF_8));
                }

                outputStream.flush();
                outputStream.close();

                InputStream inputStream;
                // On a non-200 status the error stream is read instead, so the server's error body
                // still becomes the result.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = httpURLConnection.getInputStream();
                } else {
                    inputStream = httpURLConnection.getErrorStream();
                }

                InputStreamReader inputStreamReader = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                }

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                final StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                bufferedReader.close();
                // Lines are joined with no separator between them, then trimmed.
                return sb.toString().trim();
            } catch (Exception e) {
                System.out.println("GetData : Error " + e);
                // Any exception here, whether network, stream or JSON, yields "", which the
                // subscriber treats as having no data.
                return "";
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> "")
                .subscribe(result -> {
                    // Runs on the main thread. It stops the network polling, hides the spinner and
                    // disposes this one-shot subscription.
                    stopTimerTask();
                    loading.setVisibility(View.GONE);
                    backgroundtask.dispose();
                    // An empty reply is only logged. The list stays empty and the user sees no
                    // message.
                    if (result.isEmpty()) {
                        Log.e("TAG", "Error: null jsonObject");
                        return;
                    }
                    try {
                        // The whole reply is URL-decoded before parsing, so a body such as
                        // %22ret_code%22 becomes "ret_code".
                        String resultStr = URLDecoder.decode(result, "UTF-8");
                        showResult(resultStr);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Expects an object holding ret_code and ret_msg and, on success, ret_list with the entries.
     */
    private void showResult(String strJson) {
        if (strJson == null) {
            Log.e("TAG", "Error: NullPointerException");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            String ret_code = jsonObject.getString("ret_code");
            String ret_msg = jsonObject.getString("ret_msg");
            // Any ret_code other than "0000" shows ret_msg as a toast and adds no rows.
            if (!ret_code.equals("0000")) {
                showMsg(ret_msg);
                return;
            }
            String ret_list = jsonObject.getString("ret_list");
            JSONArray jsonArray = new JSONArray(ret_list);
            // Each element must have ret_code and ret_name. A missing key throws JSONException,
            // which ends the loop and skips the notify, though rows already added stay in mList.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject subJsonObject = jsonArray.getJSONObject(i);
                String ret_area_no = subJsonObject.getString("ret_code");
                String ret_area_name = subJsonObject.getString("ret_name");
                addItem(ret_area_no, ret_area_name);
            }
            // A single notify after the loop refreshes the whole list at once.
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends with no duplicate check, so a repeated code shows up as two rows.
     */
    public void addItem(String ret_code, String ret_name) {
        RecyclerSaleItem item = new RecyclerSaleItem();
        item.setRet_code(ret_code);
        item.setRet_name(ret_name);
        mList.add(item);
    }

    /**
     * Logs the throwable and then kills the process, so the platform's default handler never runs.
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

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no further network checks are posted. Disposing drops a
        // result that has not yet arrived.
        timer.cancel();
        if (backgroundtask != null) backgroundtask.dispose();
        super.onDestroy();
    }

    // 타이머 테스크 시작
    private void startTimerTask() {
        stopTimerTask();
        // 타이머 테스크 생성
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread; posting to textTitle moves the check
                // onto the UI thread.
                textTitle.post(() -> isNetworkConn());
            }
        };
        // The first run happens immediately, then one every 3000 ms until cancelled.
        timer.schedule(timerTask, 0, 3000); //Timer 실행
    }

    // 타이머 테스크 종료
    private void stopTimerTask() {
        try {
            // The null check makes repeated calls harmless.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }catch(Exception e) {
            Log.e(TAG, "stopTimerTask Error : "+ e);
        }
    }

    // 네트워크 체크
    private void isNetworkConn(){
        // Unlike checkSetting, this opens AppStart without finishing this screen, and it stops
        // further polling.
        if (!isConnected()) {
            stopTimerTask();
            Intent intent = new Intent(this, AppStart.class);
            startActivity(intent);
        }
    }

}
