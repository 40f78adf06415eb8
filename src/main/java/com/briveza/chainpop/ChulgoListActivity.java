/*
 * A screen that searches a server for list rows by date, customer name and area code, shows them
 * in a RecyclerView, and hands the chosen row to the capture screen. onCreate reads the intent
 * extras and the shared Apkinfo statics, wires every listener, and may start a query at once.
 * checkSetting checks the inputs and copies them into the jp_* fields. BackgroundTask posts those
 * fields as JSON on an io thread and returns the reply to the main thread. showResult then parses
 * the reply into mList through addItem. A Timer checks connectivity every 3000 ms while a request
 * is running, and the area chosen here is written back to Apkinfo before moving to another screen.
 */
package com.briveza.chainpop;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briveza.chainpop.assist.AlertView;
import com.briveza.chainpop.assist.Apkinfo;
import com.briveza.chainpop.assist.NetworkStatus;
import com.briveza.chainpop.itemlist.RecyclerChulgoList;
import com.briveza.chainpop.itemlist.RecyclerChulgoListAdapter;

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

public class ChulgoListActivity extends AppCompatActivity {

    String[] PERMISSIONS;
    private TextView textTitle;
    private EditText work_date, ct_code, ct_name, area_no;
    private TextView area_name, ret_rows;
    RecyclerChulgoListAdapter mAdapter = null;
    /**
     * Backing list that the adapter reads directly; it is final so the adapter keeps the same
     * instance, and every change is followed by notifyDataSetChanged.
     */
    final ArrayList<RecyclerChulgoList> mList = new ArrayList<>();
    Button btnCapture, btnClose, btnMenu, btnNotice;
    InputMethodManager imm;
    /**
     * Time of the last back press in epoch milliseconds, compared against a 2000 ms window in
     * onKeyDown.
     */
    private long backKeyPressedTime = 0;
    final String cmd_list = "chulgolist", cal_title = "출고일자";
    final Boolean blDebug = false;
    private ProgressBar loading;
    /**
     * Fields holding the current query criteria and the selected row; checkSetting, the item click
     * and showResult overwrite them, and the navigation methods read them.
     */
    private String jp_date, jp_no;
    private String jp_cust = "", jp_cname = "", jp_area = "", jp_areaname = "", jp_send = "", jp_admin="";
    /**
     * Gate for goCapture; only btnEnabled changes it, so the capture button works only after a row
     * click.
     */
    private Boolean blSelected = false;
    /**
     * Last date picked in showDate, with the month already converted to 1-based.
     */
    int y = 0, m = 0, d = 0;
    Disposable backgroundtask;
    ActivityResultLauncher<Intent> launcher;
    private String cur_date;

    final String[] PERMISSIONS_12 = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * This set differs from the one above by using READ_MEDIA_IMAGES where the other asks for the
     * external storage read and write permissions.
     */
    final String[] PERMISSIONS_13 = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_MEDIA_IMAGES};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_chulgolist);
        // Installed as the default handler for every thread, so any uncaught exception ends the
        // whole process instead of leaving the screen frozen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        loading = findViewById(R.id.loading);

        textTitle = findViewById(R.id.textTitle);
        work_date = findViewById(R.id.work_date);
        ct_code = findViewById(R.id.ct_code);
        ct_name = findViewById(R.id.ct_name);
        area_no = findViewById(R.id.area_no);
        area_name = findViewById(R.id.area_name);
        ret_rows = findViewById(R.id.ret_rows);

        Date date = new Date();
        // mFormat is a field initializer, so it already exists when the activity is constructed,
        // before this call; the result looks like yyyy-MM-dd.
        cur_date = mFormat.format(date);
        work_date.setText(cur_date);

        Intent intentPre = getIntent();
        jp_area = Objects.requireNonNull(intentPre.getExtras()).getString("area_no");
        jp_areaname = intentPre.getExtras().getString("area_name");
        jp_date = intentPre.getExtras().getString("jp_date");
        jp_admin = intentPre.getExtras().getString("ret_admin");

        // The area shown on screen comes from the shared Apkinfo statics, which replace the values
        // just read from the extras.
        jp_area = Apkinfo.mArea;
        jp_areaname = Apkinfo.mAreaName;
        // A non-empty jp_date extra replaces today's date in the date field.
        if (!jp_date.equals("")) {
            work_date.setText(jp_date);
        }
        area_no.setText(jp_area);
        area_name.setText(jp_areaname);

        RecyclerView mRecyclerView = findViewById(R.id.listView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new RecyclerChulgoListAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);

        // The list starts empty; rows appear only after a query succeeds.
        mList.clear();
        mAdapter.notifyDataSetChanged();

        // Keeps the clicked row's code, name, number and send status for goConfirm and goCapture,
        // and turns the capture button on.
        mAdapter.setOnItemClickListener((View v, int position) -> {
            jp_cust = mList.get(position).getRet_code();
            jp_cname = mList.get(position).getRet_name();
            jp_no = mList.get(position).getRet_jpno();
            jp_send = mList.get(position).getRet_send();
            mAdapter.toggleSelectedItem(position);
            btnEnabled(true);
        });

        ImageButton btnSearch = findViewById(R.id.btnSearch);
        ImageButton btnSearch2 = findViewById(R.id.btnSearch2);
        ImageButton btnCal = findViewById(R.id.btnCal);
        ImageButton btnCalicon = findViewById(R.id.btnCalicon);

        btnClose = findViewById(R.id.btnClose);
        btnCapture = findViewById(R.id.btnCapture);
        btnMenu = findViewById(R.id.btnMenu);
        btnNotice = findViewById(R.id.btnNotice);

        BtnOnClickListener onClickListener = new BtnOnClickListener();
        btnSearch.setOnClickListener(onClickListener);
        btnSearch2.setOnClickListener(onClickListener);
        btnCal.setOnClickListener(onClickListener);
        btnCalicon.setOnClickListener(onClickListener);

        btnMenu.setOnClickListener(onClickListener);
        btnNotice.setOnClickListener(onClickListener);

        btnClose.setOnClickListener(onClickListener);
        btnCapture.setOnClickListener(onClickListener);

        // Only an admin may type an area code, open the menu or use the area search; for anyone
        // else the area field is locked to the preset value.
        if (jp_admin.equals("admin")) {
            btnMenu.setVisibility(View.VISIBLE);
            btnSearch2.setVisibility(View.VISIBLE);
            area_no.setEnabled(true);
        } else {
            btnMenu.setVisibility(View.INVISIBLE);
            btnSearch2.setVisibility(View.INVISIBLE);
            area_no.setEnabled(false);
        }

        // Gaining focus on the date field clears the list, so rows from the earlier criteria are
        // not shown while the criteria change.
        work_date.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                mList.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

        // Consuming ACTION_DOWN opens the date picker instead of placing a cursor or showing the
        // keyboard in the field.
        work_date.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showDate();
                return true;
            }
            return false;
        });

        // Clears the list in the same way for the area field, and blanks the area name when no
        // code is entered.
        area_no.setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus) {
                mList.clear();
                mAdapter.notifyDataSetChanged();
                if(area_no.getText().toString().equals("")){
                    area_name.setText("");
                }
            }
        });

        // Enter in the name field runs a search with option 1, which keeps the typed name as a
        // filter.
        ct_name.setOnKeyListener((v, keyCode, event) -> {
            if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                checkSetting(1);
                return true;
            }

            return false;
        });

        // Shared by goNotice and goHelp. A RESULT_OK reply with a non-empty ret_code fills the
        // area code and name, then re-queries with option 2, which clears the name filter.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        String ret_code = Objects.requireNonNull(data).getStringExtra("ret_code");
                        String ret_name = data.getStringExtra("ret_name");

                        try {
                            if (!ret_code.equals("")) {
                                area_no.setText(ret_code);
                                area_name.setText(ret_name);
                                checkSetting(2);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "launcher Error : " + e);
                        }
                    }
                });

        // The capture button starts grayed out because nothing is selected yet.
        btnEnabled(false);

        // When an area is already known, the list loads as soon as the screen opens.
        if (!jp_area.equals("")) {
            checkSetting(2);
        }

        // Any value of mNotice other than "0" opens the notice screen once; goNotice sets it back
        // to "0".
        if (!Apkinfo.mNotice.equals("0")) {
            goNotice();
        }
    }

    /**
     * intOption 1 keeps the name filter (search buttons, Enter), while 0 (btnCal) and 2 (on start
     * and after an area is picked) clear it first. With no network, polling stops and AppStart is
     * opened instead of sending a request.
     */
    private void checkSetting(int intOption) {
        if(!isConnected()) {
            Log.e(TAG, "checkSetting isConnected ...");
            stopTimerTask();
            Intent intent = new Intent(ChulgoListActivity.this, AppStart.class);
            startActivity(intent);
            return;
        }

        if (Apkinfo.mVendor.equals("")) {
            String alert_msg = "사용자 인증코드 등록 후 실행하십시오....";
            AlertView.showAlert(alert_msg, this);
            return;
        }

        // The keyboard is hidden and the old rows are removed before the checks, so a failed check
        // still leaves an empty list.
        imm.hideSoftInputFromWindow(ct_name.getWindowToken(), 0);
        mList.clear();
        mAdapter.notifyDataSetChanged();

        if (intOption != 1) {
            ct_name.setText(null);
        }

        if(area_no.getText().toString().equals("")){
            area_name.setText("");
        }

        // A non-admin must have an area code. An admin may search by name alone, but not with both
        // area and name empty.
        if (!jp_admin.equals("admin") && area_no.getText().toString().equals("")) {
            String alert_msg = "영업사원을 선택 후 실행하십시오....";
            AlertView.showAlert(alert_msg, this);
            return;
        }

        if(area_no.getText().toString().equals("") && ct_name.getText().toString().equals("")) {
            String alert_msg = "영업사원을 선택 후 실행하십시오....";
            AlertView.showAlert(alert_msg, this);
            return;
        }

        // These fields are read later on the io thread inside BackgroundTask, so they must be set
        // before it is called.
        jp_date = work_date.getText().toString();
        jp_cname = ct_name.getText().toString();
        jp_area = area_no.getText().toString();

        // The vendor code appears both in the path and in the query string; the search criteria
        // travel in the POST body.
        String serverUrl = "http://m.server.example/app/" + Apkinfo.mVendor + "/chulgolist.php?vendor_cd=" + Apkinfo.mVendor;
        BackgroundTask(serverUrl);
    }

    /**
     * Only params[0] is used, as the URL. The loading bar and connectivity polling start here and
     * stop in the subscriber, whatever the outcome.
     */
    private void BackgroundTask(final String... params) {
        startTimerTask();
        loading.setVisibility(View.VISIBLE);

        backgroundtask = Observable.fromCallable(() -> {
            String serverURL = params[0];

            try {
                URL url = new URL(serverURL);

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                JSONObject jsonObject = new JSONObject();
                // The body is a flat JSON object with ds2_date, ds2_cname and ds2_area, taken from
                // the fields as they are when the callable runs.
                jsonObject.accumulate("ds2_date", jp_date);
                jsonObject.accumulate("ds2_cname", jp_cname);
                jsonObject.accumulate("ds2_area", jp_area);

                String json = jsonObject.toString();

                // Connect and read each time out after 5000 ms; a timeout lands in the catch below
                // and produces an empty result.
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

                // HttpURLConnection으로 부터 반환된 response body를 읽고 해석합니다
                InputStream inputStream;
                // 정상적인 응답 데이터
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = httpURLConnection.getInputStream();
                }
                // 에러 발생
                else {
                    // For a status other than 200 the error body is read instead, so a server
                    // error message still reaches showResult and is parsed like a normal reply.
                    inputStream = httpURLConnection.getErrorStream();
                }

                InputStreamReader inputStreamReader = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                }
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder sb = new StringBuilder();
                String line;

                // readLine strips the line breaks, so a reply spread over several lines is joined
                // into one string before parsing.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }

                bufferedReader.close();
                return sb.toString().trim();

            } catch (Exception e) {
                Log.e("TAG","BackgroundTask Error : "+ e);
                // Every failure is turned into an empty string, which the subscriber treats as
                // "nothing to show".
                return "";
            }
        })
        // 새로운 스레드로 수행하도록 스케줄러 설정
        .subscribeOn(Schedulers.io())
        // UI 스레드에서 결과값을 받아올 수 있도록
        // AndroidSchedulers 필요함
        .observeOn(AndroidSchedulers.mainThread())
        // RxAndroid 에러시 무시하도록 추가해줌
        .onErrorReturn(throwable -> "")
        .subscribe((result)-> {
                    // The first steps run for every result, empty or not, so the spinner and the
                    // timer never stay on after a request ends.
                    stopTimerTask();
                    loading.setVisibility(View.GONE);
                    backgroundtask.dispose();
                    if(result.isEmpty()) {
                        Log.e("TAG", "Error: null jsonObject");
                        return;
                    }
                    try {
                        // The whole reply is URL-decoded before JSON parsing, so a literal '+' in
                        // the payload becomes a space and %xx sequences are turned into
                        // characters.
                        showResult(URLDecoder.decode(result, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        Log.e("TAG", "Error: " + e);
                    }
                }
        );
    }

    /**
     * The reply must have ret_code and ret_msg. "NoData" leaves the list and the count empty; any
     * code other than "0000" shows ret_msg in an alert; only "0000" reads ret_rows and ret_list.
     */
    private void showResult(String strJson) {
        if(strJson == null) {
            Log.e("TAG", "showResult: NullPointerException");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(strJson);
            String ret_code = jsonObject.getString("ret_code");
            String ret_msg = jsonObject.getString("ret_msg");
            // The row count is cleared first, so an error or empty reply does not leave the
            // previous count on screen.
            ret_rows.setText("");

            if (ret_code.equals("NoData")) {
                return;
            } else if (!ret_code.equals("0000")) {
                AlertView.showAlert(ret_msg, this);
                return;
            }

            String ret_data = jsonObject.getString("ret_rows");
            // The count is shown in parentheses; a ret_rows of 12 is shown as "(12)".
            ret_data = "("+ret_data+")";
            ret_rows.setText(ret_data);

            String ret_list = jsonObject.getString("ret_list");
            JSONArray jsonArray = new JSONArray(ret_list);
            // Each element must have all six keys, or getString throws a JSONException, which is
            // caught below and only printed.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject subJsonObject = jsonArray.getJSONObject(i);
                String ret_ct_code = subJsonObject.getString("ct_code");
                String ret_ct_name = subJsonObject.getString("ct_name");
                String ret_jpno    = subJsonObject.getString("ret_jpno");
                String ret_amt     = subJsonObject.getString("ret_amt");
                String ret_send    = subJsonObject.getString("ret_send");
                String ret_jpno1   = subJsonObject.getString("ret_jpno1");
                addItem(ret_ct_code,ret_ct_name,ret_jpno,ret_amt,ret_send,ret_jpno1);
            }
            mAdapter.notifyDataSetChanged();
            // New rows arrive with no selection, so the selected-row status is reset and the
            // capture button is grayed again.
            mAdapter.clearSelectedItem();
            jp_send = "";
            btnEnabled(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The arguments are positional: code, name, slip number, amount, send status, second slip
     * number. Fewer than six makes the array access throw.
     */
    public void addItem(String... params) {
        RecyclerChulgoList item = new RecyclerChulgoList();

        item.setRet_code(params[0]);
        item.setRet_name(params[1]);
        item.setRet_jpno(params[2]);
        item.setRet_amt(params[3]);
        item.setRet_send(params[4]);
        item.setRet_jpno1(params[5]);

        mList.add(item);
    }

    /**
     * One listener serves every button on the screen, dispatching on the view id.
     */
    class BtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSearch:
                case R.id.btnCalicon:
                    // btnCalicon searches with option 1 (name kept), while btnCal uses option 0
                    // (name cleared).
                    checkSetting(1);
                    break;
                case R.id.btnMenu:
                    goMenu();
                    break;
                case R.id.btnNotice:
                    goNotice();
                    break;
                case R.id.btnCal:
                    checkSetting(0);
                    break;
                case R.id.btnSearch2:
                    goHelp();
                    break;

                case R.id.btnCapture:
                    goConfirm();
                    break;

                case R.id.btnClose:
                    goFinish();
                    break;
            }
        }
    }

    private void goConfirm() {
        // When the shared closed flag equals "closed", no capture is allowed and nothing else is
        // checked.
        if(Apkinfo.mClosed.equals("closed")){
            AlertView.showAlert("사진전송이 마감되었습니다.", this);
            return;
        }

        // A row whose send status matches this string needs a yes/no confirmation before capturing
        // again; any other status goes straight to goCapture.
        if (jp_send.equals("전송완료")) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.msgtitle)
                    .setMessage("전송완료된 전표입니다. 명세서 사진을 다시 전송 하시겠습니까?")
                    .setIcon(R.mipmap.save_icon_64)
                    .setPositiveButton("예", (dialog, whichButton) -> goCapture())
                    .setNegativeButton("아니오", null)
                    .show();
        } else {
            goCapture();
        }
    }

    /**
     * Quitting always goes through this confirmation; only "yes" calls appFinish.
     */
    private void goFinish() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.msgtitle)
                .setMessage(R.string.askQuit)
                .setIcon(R.mipmap.phone_transfer_icon_64px)
                .setPositiveButton("예", (dialog, whichButton) -> appFinish())
                .setNegativeButton("아니오", null)
                .show();
    }

    private void appFinish() {
        moveTaskToBack(true); // 태스크를 백그라운드로 이동
        finishAndRemoveTask(); // 액티비티 종료 + 태스크 리스트에서 지우기
        // After the task is removed, the process is also ended, so no static state such as Apkinfo
        // outlives the quit.
        System.exit(0);
    }

    /**
     * Needs a row selected through the item click. The area is saved to Apkinfo first, so the next
     * screen and this one when reopened show the same area; finish removes this screen from the
     * back stack.
     */
    private void goCapture() {
        if (!blSelected) {
            AlertView.showAlert("목록에서 거래처를 선택 후 실행하십시오.", this);
            return;
        }
        Apkinfo.mArea = area_no.getText().toString();
        Apkinfo.mAreaName = area_name.getText().toString();
        Intent intent1 = new Intent(ChulgoListActivity.this, MainActivity.class);
        intent1.putExtra("work_date", work_date.getText().toString());
        intent1.putExtra("ct_code", jp_cust);
        intent1.putExtra("ct_name", jp_cname);
        intent1.putExtra("ret_jpno", jp_no);
        intent1.putExtra("ret_admin", jp_admin);
        intent1.putExtra("ret_area",  jp_area);
        intent1.putExtra("ret_areaname", jp_areaname);
        startActivity(intent1);
        finish();
    }

    /**
     * Unlike goCapture it needs no selection; it sends whatever jp_cust and jp_cname currently
     * hold, which may be empty.
     */
    private void goMenu() {
        jp_area = area_no.getText().toString();
        jp_areaname = area_name.getText().toString();
        Apkinfo.mArea = jp_area;
        Apkinfo.mAreaName = jp_areaname;

        Intent intent1 = new Intent(ChulgoListActivity.this, Menu2Activity.class);
        intent1.putExtra("ct_code", jp_cust);
        intent1.putExtra("ct_name", jp_cname);
        intent1.putExtra("ret_admin", jp_admin);
        intent1.putExtra("ret_area",  jp_area);
        intent1.putExtra("ret_areaname", jp_areaname);
        startActivity(intent1);
        finish();
    }

    private void goNotice() {
        // Resetting the flag before launching stops onCreate from opening the notice again when
        // this screen is created once more.
        Apkinfo.mNotice = "0";
        Intent intent = new Intent(ChulgoListActivity.this, NoticeActivity.class);
        launcher.launch(intent);
    }

    /**
     * Launched through the shared launcher, so an area picked on that screen comes back as
     * ret_code and ret_name and starts a new query.
     */
    private void goHelp() {
        Intent intent = new Intent(ChulgoListActivity.this, SaleActivity.class);
        launcher.launch(intent);
    }

    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onDestroy() {
        // Cancelling the Timer ends its background thread; disposing stops a request that is still
        // running from calling back into a destroyed screen.
        timer.cancel();
        if (backgroundtask != null) backgroundtask.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first check moves the timestamp forward when more than 2000 ms have passed.
            // After that the second check holds, so each back press reaches the quit dialog.
            if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                backKeyPressedTime = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
                goFinish();
                return false;
            }
        }
        return false;
    }

    /**
     * true marks a row as selected and shows the normal camera icon and darker text; false clears
     * the selection and shows the gray icon and light text.
     */
    private void btnEnabled(boolean btnLock) {
        if (!btnLock) { //false
            blSelected = false;
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.camera_icon_64_gray);
            btnCapture.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btnCapture.setTextColor(Color.parseColor("#c1c1c1"));
        } else {
            blSelected = true;
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.camera_icon_64);
            btnCapture.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btnCapture.setTextColor(Color.parseColor("#5C5A5A"));
        }
    }

    /**
     * Returns true when the context or the array is null. Otherwise it stops at the first
     * permission not granted, logs it and returns false.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("TAG", "testMode:  permission > " + permission);
                    return false;
                }
            }
        }
        return true;
    }

    private void getPermission(String... permission) {
        // The request code is the number of permissions asked, so PERMISSIONS_13 requests with
        // code 4 and PERMISSIONS_12 with code 5.
        ActivityCompat.requestPermissions(this, permission, permission.length);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts the granted entries; if any is missing it only logs and takes no further action.
        int cntPermission = 0;

        for (int i = 0; i < grantResults.length; i++) {
            Log.e(TAG, "testMode: Permission: " + i + " " + permissions[i] + " was " + grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) cntPermission++;
        }

        if (cntPermission != grantResults.length) {
            Log.e(TAG, "testMode: 권한 없음");
        }
    }

    // Proxy for handling uncaught exceptions
    static class ExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "ExceptionHandler Error : " + e);
            // 멈춘 채로 남지 않도록 앱을 끝낸다
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * One Timer serves the whole activity; startTimerTask and stopTimerTask swap only the task,
     * and onDestroy cancels the Timer itself.
     */
    final Timer timer = new Timer();
    TimerTask timerTask;

    private void startTimerTask() {
        // Any earlier task is cancelled first, so at most one polling task runs at a time.
        stopTimerTask();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the check is posted to the main
                // thread before it opens another activity.
                textTitle.post(() -> isNetworkConn());
            }
        };
        // schedule the timer, after the first 0ms the TimerTask will run every 3000ms
        timer.schedule(timerTask, 0, 3000);
    }

    private void stopTimerTask() {
        // stop the timer task, if it's not already null
        try {
            // Cancelling and clearing the field together makes a second call do nothing.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "stopTimerTask Error : " + e);
        }
    }

    private boolean isConnected() {
        return NetworkStatus.isNetworkConn(ChulgoListActivity.this);
    }

    private void isNetworkConn() {
        // Polling stops before AppStart is opened, so a lasting outage does not open AppStart
        // again every 3000 ms.
        if (!isConnected()) {
            stopTimerTask();
            Intent intent = new Intent(ChulgoListActivity.this, AppStart.class);
            startActivity(intent);
        }
    }

    void showDate() {
        // monthOfYear is 0-based, so month index 2 becomes m = 3 and is written as 03; a day of 7
        // is written as 07, giving the same yyyy-MM-dd shape as mFormat.
        DatePickerDialog dialog = new DatePickerDialog(ChulgoListActivity.this, (view, year, monthOfYear, dayOfMonth) -> {
            y = year;
            m = monthOfYear + 1;
            d = dayOfMonth;
            cur_date = String.format("%02d-%02d-%02d", year, m, d);
            work_date.setText(cur_date);
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

        imm.hideSoftInputFromWindow(work_date.getWindowToken(), 0);
        // Shows cal_title as the dialog message, above the picker.
        dialog.setMessage(cal_title);
        dialog.show();
    }

    /**
     * Like mFormat, this is set during construction, so it is ready before the first showDate
     * call.
     */
    private final Calendar cal = Calendar.getInstance();

    @Override
    public void onResume() {
        super.onResume();
    }
}
