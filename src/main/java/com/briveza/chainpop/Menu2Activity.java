/*
 * Shows a customer ledger: rows of order date with three amount columns, fetched for a date range
 * and customer. The launching intent fills in the area, admin and customer. A query starts on
 * launch when a customer code was passed, after a pick from the customer lookup screen, or from
 * the btnCal button. checkSetting checks the network, vendor code and customer, then copies the
 * form into the jp_ fields. BackgroundTask posts those fields as JSON on an io thread while a
 * timer checks connectivity every 3 seconds, and showResult parses the reply into mList for the
 * adapter. Leaving the screen opens ChulgoListActivity and finishes this one.
 */
package com.briveza.chainpop;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briveza.chainpop.assist.AlertView;
import com.briveza.chainpop.assist.Apkinfo;
import com.briveza.chainpop.assist.NetworkStatus;
import com.briveza.chainpop.itemlist.RecyclerSA1230AR;
import com.briveza.chainpop.itemlist.RecyclerSA1230ARAdapter;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu2Activity extends AppCompatActivity {
    /**
     * Holds the text of the last message handed to AlertView; each check overwrites it just before
     * showing it.
     */
    private String alert_msg;

    private ProgressBar loading;
    private TextView textTitle;
    private TextView ct_code;
    private EditText ct_name;

    private TextView area_name;
    private TextView ret_rows;

    private EditText area_no;
    private EditText work_date1;
    private EditText work_date2;
    /**
     * The ret_ fields keep the values read from the launching intent; goChulgoList passes the area
     * and admin values on.
     */
    private String ret_area;
    private String ret_areaname;
    private String ret_admin;
    private String ret_cust;
    private String ret_custname;

    /**
     * Starts as today's date in mFormat and is then overwritten by each date picker with the date
     * last picked.
     */
    private String cur_date;

    Button btnMenu;
    Button btnClose;

    /**
     * The adapter is built on mList itself, so every change to mList must be followed by a notify
     * call before the list redraws.
     */
    RecyclerSA1230ARAdapter mAdapter = null;
    final ArrayList<RecyclerSA1230AR> mList = new ArrayList<RecyclerSA1230AR>();

    /**
     * Handle to the running request; it is disposed both when the result arrives and in onDestroy.
     */
    Disposable bgTask;
    private long backKeyPressedTime = 0;
    InputMethodManager imm;
    ActivityResultLauncher<Intent> launcher;

    final String cmd_list = "chulgolist";
    final String cal_title = "출고일자";

    final Boolean blDebug = false;

    /**
     * Snapshot of the form taken on the main thread in checkSetting and read later by the
     * io-thread request, so the request does not touch views.
     */
    private String jp_area, jp_no, jp_date1, jp_date2, jp_cust, jp_cname, jp_areaname;
    private String jp_send = "";
    private String jp_admin = "";
    private Boolean blSelected = false;
    /**
     * Parts of the date last picked, with the month already 1-based.
     */
    int y = 0, m = 0, d = 0;

    /**
     * The fixed yyyy-MM-dd layout is what lets onCreate take the first 8 characters as the year
     * and month prefix.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Captured once when the activity is created, so both date pickers always open on that day,
     * not on the date last picked.
     */
    final Calendar cal = Calendar.getInstance();
    /**
     * One timer per activity; its thread runs the connectivity checks and is cancelled in
     * onDestroy.
     */
    final Timer timer = new Timer();
    TimerTask timerTask;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_menu2);

        // 예상치못한 오류발생 시 오류로그생성
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        loading = findViewById(R.id.loading);
        textTitle = findViewById(R.id.textTitle);
        work_date1 = findViewById(R.id.work_date1);
        work_date2 = findViewById(R.id.work_date2);

        ct_code = findViewById(R.id.ct_code);
        ct_name = findViewById(R.id.ct_name);
        area_no = findViewById(R.id.area_no);
        area_name = findViewById(R.id.area_name);
        ret_rows = findViewById(R.id.ret_rows);

        Date mDate = new Date();
        cur_date = mFormat.format(mDate);
        // Keeps "yyyy-MM-" and appends "01", so the range starts on the first day of the current
        // month and ends today.
        String cur_date1 = cur_date.substring(0, 8) + "01";

        work_date1.setText(cur_date1);
        work_date2.setText(cur_date);

        // 초기 데이터를 가져오는 처리
        Intent intentPre = getIntent();
        // The intent must carry extras, or this throws; "ct_code" must also be present, because
        // its value is compared with equals further down.
        ret_area = Objects.requireNonNull(intentPre.getExtras()).getString("ret_area");
        ret_areaname = intentPre.getExtras().getString("ret_areaname");
        ret_admin = intentPre.getExtras().getString("ret_admin");
        ret_cust = intentPre.getExtras().getString("ct_code");
        ret_custname = intentPre.getExtras().getString("ct_name");

        area_no.setText(ret_area);
        area_name.setText(ret_areaname);
        ct_code.setText(ret_cust);
        ct_name.setText(ret_custname);

        String strTitle = "  거래처원장 조회" + "\n  " + ret_custname;
        textTitle.setText(strTitle);

        // RecyclerView intro.
        RecyclerView mRecyclerView = findViewById(R.id.listView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerSA1230ARAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);

        mList.clear();
        mAdapter.notifyDataSetChanged();

        ImageButton btnSearch = findViewById(R.id.btnSearch);
        ImageButton btnSearch2 = findViewById(R.id.btnSearch2);
        ImageButton btnCal = findViewById(R.id.btnCal);
        ImageButton btnCalicon = findViewById(R.id.btnCalicon);

        btnClose = findViewById(R.id.btnClose);
        btnMenu = findViewById(R.id.btnMenu);

        BtnOnClickListener onClickListener = new BtnOnClickListener();

        // 버튼 이벤트 생성
        btnSearch.setOnClickListener(onClickListener);
        btnSearch2.setOnClickListener(onClickListener);

        btnCal.setOnClickListener(onClickListener);
        btnCalicon.setOnClickListener(onClickListener);

        btnMenu.setOnClickListener(onClickListener);
        btnClose.setOnClickListener(onClickListener);

        // Taking focus on either date field empties the list, so rows from the old range are not
        // shown beside the new dates.
        work_date1.setOnFocusChangeListener((view, b) -> {
            if (b) {
                mList.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
        work_date2.setOnFocusChangeListener((view, b) -> {
            if (b) {
                mList.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

        // Consuming ACTION_DOWN opens the picker and keeps the EditText from handling the touch
        // itself; other actions fall through.
        work_date1.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showDate();
                return true;
            }
            return false;
        });
        work_date2.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showDate2();
                return true;
            }
            return false;
        });

        // 키 이벤트 생성
        ct_name.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!ct_name.getText().toString().equals("")) {
                        goHelp(); return true;
                    }
                }
            }
            return false;
        });

        // 팝업으로 결과값 받기...
        launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    // A missing "ret_code" extra makes the equals call below throw
                    // NullPointerException, which the catch logs; an empty code leaves the form
                    // unchanged.
                    String ret_code = Objects.requireNonNull(data).getStringExtra("ret_code");
                    String ret_name = data.getStringExtra("ret_name");
                    try {
                        if (!ret_code.equals("")) {
                            ct_code.setText(ret_code);
                            ct_name.setText(ret_name);
                            checkSetting(2);
                        }
                    } catch(Exception e) {
                        Log.e(TAG, "launcher Error : " + e);
                    }
                }
            }
        );

        // 앱 초기구동시 조회처리...
        if (!ret_cust.equals("")) {
            checkSetting(2);
        }
    }

    // 거래처원장 조회처리....
    private void checkSetting(int intOption) {
        if (!isConnected()) {
            Log.e(TAG, "checkSetting isConnected ...");
            // Polling stops before handing off to AppStart, so the timer does not open AppStart a
            // second time.
            stopTimerTask();

            Intent intent = new Intent(this, AppStart.class);
            startActivity(intent);
            return;
        }

        if (Apkinfo.mVendor.equals("")) {
            alert_msg = "사용자 인증코드 등록 후 실행하십시오....";
            AlertView.showAlert(alert_msg , Menu2Activity.this);
            return;
        }

        // 키보드 내리기...
        imm.hideSoftInputFromWindow(ct_name.getWindowToken(), 0);
        mList.clear();
        mAdapter.notifyDataSetChanged();

        // Read here on the main thread because the request lambda runs on an io thread and reads
        // only these fields.
        jp_date1 = work_date1.getText().toString();
        jp_date2 = work_date2.getText().toString();
        jp_cust = ct_code.getText().toString();
        jp_area = area_no.getText().toString();

        if (jp_cust.equals("")) {
            alert_msg = "거래처를 선택 후 실행하십시오....";
            AlertView.showAlert(alert_msg , Menu2Activity.this);
            return;
        }

        // The vendor code appears both in the path and as the vendor_cd query parameter.
        String serverUrl = "http://m.app-server.example/bfsynergy/" + Apkinfo.mVendor + "/sa1230ar.php?vendor_cd=" + Apkinfo.mVendor;
        BackgroundTask(serverUrl);
    }

    @SuppressLint("NewApi")
    private void BackgroundTask(String...params) {
        // While the request runs, connectivity is checked every 3 seconds; both the subscriber and
        // checkSetting stop this.
        startTimerTask();
        loading.setVisibility(View.VISIBLE);
        bgTask = Observable.fromCallable(() -> {
                final String serverURL = params[0];
                try {
                    URL url = new URL(serverURL);
                    final HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                    final JSONObject jsonObject = new JSONObject();

                    jsonObject.accumulate("ds2_date1", jp_date1);
                    jsonObject.accumulate("ds2_date2", jp_date2);

                    jsonObject.accumulate("ds2_cust", jp_cust);
                    jsonObject.accumulate("ds2_area", jp_area);

                    final String json = jsonObject.toString();

                    // 5000 ms each for connecting and for each read, so a stalled server ends the
                    // call with an exception that yields "".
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

                    final InputStream inputStream;
                    // For any status other than 200 the error body is read instead, so the
                    // server's error message can still reach showResult.
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = httpURLConnection.getInputStream();
                    } else {
                        inputStream = httpURLConnection.getErrorStream();
                    }

                    InputStreamReader inputStreamReader = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                    }
                    final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    StringBuilder sb = new StringBuilder();

                    String line;
                    // readLine drops line breaks, so a multi-line body is joined into one line
                    // before parsing.
                    while((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }

                    bufferedReader.close();
                    return sb.toString().trim();
                } catch (Exception e) {
                    Log.e("TAG", "BackgroundTask Error : " + e);
                    return "";
                }
            }
        ).subscribeOn(Schedulers.io()) // 작업을 수행할 스레드
        .observeOn(AndroidSchedulers.mainThread()) // subscribe()가 수행될 스레드
        .onErrorReturn(throwable -> "") // 에러발생시 빈 문자열을 반환
        .subscribe(result -> {
            // Runs on the main thread, where views may be touched; it ends polling and the spinner
            // before looking at the result.
            stopTimerTask();
            loading.setVisibility(View.GONE);
            bgTask.dispose();

            if (result.isEmpty()) {
                Log.e("TAG", "Error: null jsonObject");
                return;
            }
            try {
                // The whole body is URL-decoded before JSON parsing, so "+" becomes a space and
                // %XX escapes become their characters; a literal "+" inside the JSON would turn
                // into a space.
                showResult(URLDecoder.decode(result, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e("TAG", "Error: " + e);
            }
        });
    }

    // php로부터 받은 JSON 다루기.
    private void showResult(String strJson) {
        if (strJson == null)
        {
            Log.e("TAG", "showResult: NullPointerException");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            String ret_code = jsonObject.getString("ret_code");
            String ret_msg = jsonObject.getString("ret_msg");

            if (ret_code.equals("NoData")) {
                // 해당 자료가 없습니다.
                return;
            }

            if (!ret_code.equals("0000")) {
                AlertView.showAlert(ret_msg , Menu2Activity.this);
                return;
            }

            // 리스트 호출...
            String ret_name = jsonObject.getString("ret_name");
            // The name from the server replaces both the name field and the second line of the
            // title.
            ct_name.setText(ret_name);
            String strTitle = "  거래처원장 조회" + "\n  " + ret_name;
            textTitle.setText(strTitle);

            // The list is read as text and parsed a second time into an array of row objects.
            String ret_list = jsonObject.getString("ret_list");
            JSONArray jsonArray = new JSONArray(ret_list);

            // A row missing any of the four keys throws JSONException, which ends parsing here and
            // is printed by the catch below.
            for (int i=0;i<jsonArray.length();i++) {
                JSONObject subJsonObject = jsonArray.getJSONObject(i);
                String ret_date = subJsonObject.getString("order_date");
                String ret_amt = subJsonObject.getString("tot_amt");
                String ret_iamt = subJsonObject.getString("tot_i_amt");
                String ret_jan = subJsonObject.getString("tot_jan");
                addItem(ret_date, ret_amt, ret_iamt, ret_jan);
            }

            // A single notify after all rows are added redraws the whole list once.
            mAdapter.notifyDataSetChanged();
            mAdapter.clearSelectedItem();

            jp_send = "";
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments are positional: order date, tot_amt, tot_i_amt, tot_jan. Fewer than four throws
     * ArrayIndexOutOfBoundsException; the caller must notify the adapter.
     */
    public void addItem(String... str) {
        RecyclerSA1230AR item = new RecyclerSA1230AR();
        item.setOrder_date(str[0]);
        item.setTot_amt(str[1]);
        item.setTot_i_amt(str[2]);
        item.setTot_jan(str[3]);
        mList.add(item);
    }

    // 앱종료 처리
    private void appFinish() {
        moveTaskToBack(true); // 태스크를 백그라운드로 이동
        finishAndRemoveTask(); // 액티비티 종료 + 태스크 리스트에서 지우기
        System.exit(0); // 앱 프로세스 종료
    }

    /**
     * Passes the area and admin values on with an empty jp_date, then finishes this activity so it
     * does not stay on the back stack.
     */
    private void goChulgoList() {
        Intent intent = new Intent(this, ChulgoListActivity.class);
        intent.putExtra("area_no", ret_area);
        intent.putExtra("area_name", ret_areaname);
        intent.putExtra("ret_admin", ret_admin);
        intent.putExtra("jp_date", "");
        startActivity(intent);
        finish();
    }

    // 거래처코드 도움창 열기...
    private void goHelp() {
        String ret_name = ct_name.getText().toString();
        if (ret_name.equals("")) {
            alert_msg = "거래처명을 입력 후 실행하십시오....";
            AlertView.showAlert(alert_msg , Menu2Activity.this);
            return;
        }

        Intent intent = new Intent(this, CustActivity.class);
        intent.putExtra("ct_name", ret_name);
        launcher.launch(intent);
    }

    /**
     * Logs the throwable, then kills its own process so the app never stays frozen after a crash.
     */
    static class ExceptionHandler implements Thread.UncaughtExceptionHandler{
        @Override
        public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "ExceptionHandler Error : " + e);
            // 멈춘 채로 남지 않도록 앱을 끝낸다
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops its thread, and disposing the request keeps a late reply from
        // touching views of a destroyed activity.
        timer.cancel();
        if (bgTask != null) bgTask.dispose();
        super.onDestroy();
    }

    /**
     * Cancels any earlier task first so at most one check is scheduled; the first check runs at
     * once, then every 3000 ms.
     */
    private void startTimerTask() {
        stopTimerTask();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer's thread, so the check is posted to the main thread,
                // where starting an activity and touching views is allowed.
                textTitle.post(() -> isNetworkConn());
            }
        };
        timer.schedule(timerTask, 0, 3000);
    }

    /**
     * Cancelling the task stops only its future runs; the timer thread stays alive for the next
     * startTimerTask.
     */
    private void stopTimerTask() {
        try {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "stopTimerTask Error : " + e);
        }
    }

    /**
     * On a lost connection it stops polling and opens AppStart; this activity is not finished.
     */
    private void isNetworkConn() {
        if (!isConnected()) {
            stopTimerTask();

            Intent intent = new Intent(this, AppStart.class);
            startActivity(intent);
        }
    }

    private boolean isConnected() {
        return NetworkStatus.isNetworkConn(this);
    }

    /**
     * btnSearch opens the customer lookup, btnCal runs the query with the current form, and
     * btnMenu and btnClose both return to the list screen.
     */
    class BtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btnSearch: // 거래처찾기
                    goHelp();
                    break;
                case R.id.btnCal:
                    checkSetting(0);
                    break;
                case R.id.btnMenu:
                case R.id.btnClose:
                    goChulgoList();
                    break;
            }
        }
    }

    /**
     * The picker gives a 0-based month, so m adds 1. Picking month index 2, day 5 sets m = 3 and d
     * = 5, and the text ends in "-03-05", the same layout as mFormat.
     */
    void showDate() {
        final DatePickerDialog.OnDateSetListener mDateSetListener = (view, year, month, dayOfMonth) -> {
            y = year;
            m = month + 1;
            d = dayOfMonth;
            cur_date = String.format("%02d-%02d-%02d", year, m, d);
            work_date1.setText(cur_date);
        };

        DatePickerDialog DateDialog = new DatePickerDialog(this, mDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        imm.hideSoftInputFromWindow(work_date1.getWindowToken(), 0);
        DateDialog.setMessage(cal_title);
        DateDialog.show();
    }

    /**
     * Same as showDate, but the picked date goes into the end-of-range field.
     */
    void showDate2() {
        final DatePickerDialog.OnDateSetListener mDateSetListener = (view, year, month, dayOfMonth) -> {
            y = year;
            m = month + 1;
            d = dayOfMonth;
            cur_date = String.format("%02d-%02d-%02d", year, m, d);
            work_date2.setText(cur_date);
        };

        DatePickerDialog DateDialog = new DatePickerDialog(this,
                mDateSetListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE));
        imm.hideSoftInputFromWindow(work_date1.getWindowToken(), 0);
        DateDialog.setMessage(cal_title);
        DateDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                backKeyPressedTime = System.currentTimeMillis();
            }

            if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
                goChulgoList();
                return false;
            }
            return false;
        }
        return false;
    }
}
