/*
 * Runs the login screen: it asks for runtime permissions, derives a phone identifier, checks the
 * app version with the vendor's server and then posts the user's credentials. A version check
 * (loadVersion) and a login (checkLogin) both go through BackgroundTask, which POSTs JSON on an IO
 * thread and hands the URL-decoded reply to showResult on the main thread. showResult branches on
 * ret_code to stay on screen, start an APK update, retry the check, or open the shipment list.
 * State is shared through static Apkinfo fields and the "login" SharedPreferences file, which
 * later screens and the next launch read back.
 */
package com.briveza.chainpop.login;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.briveza.chainpop.AppStart;
import com.briveza.chainpop.ChulgoListActivity;
import com.briveza.chainpop.DownloadAPK;
import com.briveza.chainpop.PushAlarmActivity;
import com.briveza.chainpop.R;
import com.briveza.chainpop.assist.AES256Cipher;
import com.briveza.chainpop.assist.AlertView;
import com.briveza.chainpop.assist.Apkinfo;
import com.briveza.chainpop.assist.NetworkStatus;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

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
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login that succeeds before any version check has run sets login_chk and re-enters loadVersion,
 * so a "LastVersion" reply is what finally opens the list.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Raw Settings.Secure.ANDROID_ID; it is sent in every request, its last five characters form
     * device_id, and setAndroidId uses it as the phone value when no number can be read.
     */
    private String androidId;
    /**
     * Set by getPermission() to PERMISSIONS_13 on API 33 and above, or to PERMISSIONS_12 below
     * that.
     */
    String[] PERMISSIONS;
    /**
     * Older devices ask for shared storage read and write access.
     */
    final String[] PERMISSIONS_12 = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * API 33+ replaces the storage permissions with READ_MEDIA_IMAGES and adds POST_NOTIFICATIONS.
     */
    final String[] PERMISSIONS_13 = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.POST_NOTIFICATIONS
    };

    /**
     * Filled only by getPhoneNumber_13 when READ_PHONE_STATE is granted.
     */
    public static List<SubscriptionInfo> subInfoList;
    /**
     * One "SubscriptionManager/<subId>/<number>\n" entry per active subscription, rebuilt on each
     * getPhoneNumber_13 call.
     */
    public static ArrayList<String> Numbers;
    private SubscriptionManager mSubscriptionManager;
    private String sdk_version;
    private EditText usernameEditText, passwordEditText, vendor_code;
    private Button btnAuthen;
    private long backKeyPressedTime = 0;
    private String device_id, h_title, pda_vendor;
    private ProgressBar loading;
    private TextView txtVendor;
    private String chkReject;

    /**
     * True when loadVersion found a stored vendor code and sent a version request; false makes a
     * successful login trigger the version check afterwards.
     */
    private Boolean version_chk = false;
    /**
     * Tells showResult that a "LastVersion" reply follows a login that has already succeeded, so
     * it should go straight to the list.
     */
    private Boolean login_chk = false;
    final Boolean blDebug = false;

    // Background Task
    Disposable backgroundtask;

    InputMethodManager imm;   // Soft Input Keyboard

    // timer
    final Timer timer = new Timer();
    TimerTask timerTask;

    /**
     * Returns false on the first permission not granted; a null context or null array, and an
     * empty array, all count as granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The request code is the array length (5 for both sets), and onRequestPermissionsResult does
     * not check it.
     */
    private void getPermission(String... PERMISSIONS) {
        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS.length);
    }

    /**
     * Handles both this activity's bulk request and the single READ_PHONE_STATE request from
     * getPhoneNumber_13.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int cntPermission = 0;
        for (int i = 0; i < grantResults.length; i++) {
            Log.e(TAG, "testMode: Permission: " + i + " " + permissions[i] + " was " + grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                cntPermission++;
        }

        // Any denied permission closes the screen; an empty result (request cancelled) has 0 of 0
        // granted and leaves the screen open.
        if (cntPermission != grantResults.length) {
            Toast.makeText(this, "권한 없음\n권한허용 후 실행하세요...", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_login);

        // Replaces the process-wide handler so any uncaught exception on any thread ends the
        // process.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

        // Runs before the views are bound; it also tries to read the phone number, so
        // Apkinfo.mPhone may already be set when the first request is built.
        getPermission();

        TextView mTextViewResult = findViewById(R.id.textView_main_result2);
        mTextViewResult.setMovementMethod(new ScrollingMovementMethod());

        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   // Keyboard init

        FirebaseApp.initializeApp(this);

        loading = findViewById(R.id.loading);
        txtVendor = findViewById(R.id.txtVendor);
        btnAuthen = findViewById(R.id.btnAuthen);
        vendor_code = findViewById(R.id.vendor_code);
        btnAuthen.setVisibility(View.INVISIBLE);
        vendor_code.setVisibility(View.INVISIBLE);

        usernameEditText = findViewById(R.id.username);
        passwordEditText = findViewById(R.id.password);
        EditText passChk = findViewById(R.id.passchk);

        TextView textAppVersion = findViewById(R.id.textAppVersion);
        final Button btnKeyboard = findViewById(R.id.btnKeyboard);
        final Button loginButton = findViewById(R.id.login);
        Button button = findViewById(R.id.btnConfig);

        textAppVersion.setText("App Version " + Apkinfo.APPVERSION);

        usernameEditText.setPrivateImeOptions("defaultInputmode=numeric");

        // The next two lines keep the last five characters, e.g. "a1b2c3d4e5f6a7b8" (length 16)
        // gives substring(11, 16) = "6a7b8".
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        int id_length = androidId.length();
        device_id = androidId.substring(id_length - 5, id_length);

        // Enter in the password field does not submit directly; it moves focus to the login
        // button, whose focus listener calls checkLogin.
        passwordEditText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    loginButton.requestFocus();
                    return true;
                }
            }

            return false;
        });

        loginButton.setOnFocusChangeListener((view, b) -> {
            if (b) {
                checkLogin();
            }
        });

        // The hidden passchk field starts a login when it gains focus, receives Enter, or is
        // clicked.
        passChk.setOnFocusChangeListener((view, b) -> {
            if (b) {
                checkLogin();
            }
        });

        passChk.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    checkLogin();
                    return true;
                }
            }
            return false;
        });

        passChk.setOnClickListener(v -> checkLogin());

        loginButton.setOnClickListener(v -> checkLogin());

        //Keboard Shift
        btnKeyboard.setOnClickListener(v -> {
            // The button toggles both fields between numeric and text password input, and its
            // label names the mode the next tap switches to.
            if (usernameEditText.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
                usernameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                btnKeyboard.setText("123");
            } else {
                usernameEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                btnKeyboard.setText("abc");
            }
        });

        // Tapping the vendor title shows or hides the vendor code field and its button together.
        txtVendor.setOnClickListener(v -> {
            if (btnAuthen.getVisibility() == View.VISIBLE) {
                btnAuthen.setVisibility(View.INVISIBLE);
                vendor_code.setVisibility(View.INVISIBLE);
            } else {
                btnAuthen.setVisibility(View.VISIBLE);
                vendor_code.setVisibility(View.VISIBLE);
            }
        });

        usernameEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        //push alarm click...
        try {
            Intent intent = getIntent();
            // When the activity is opened without extras, or without a title or body,
            // requireNonNull throws and the empty catch lets normal startup continue.
            String msgTitle = Objects.requireNonNull(intent.getExtras()).getString("title");
            String messageBody = Objects.requireNonNull(intent.getExtras()).getString("body");
            // Only a notification tap carrying both a non-empty title and body opens
            // PushAlarmActivity; the body is passed on under the "message" key.
            if (!(Objects.requireNonNull(msgTitle).equals("")) && !(Objects.requireNonNull(messageBody).equals(""))) {
                Intent intentAlarm = new Intent(this, PushAlarmActivity.class);
                intentAlarm.putExtra("title", msgTitle);
                intentAlarm.putExtra("message", messageBody);
                intentAlarm.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentAlarm);
            }
        } catch (Exception e) {
        }

        // Runs last, after all views are bound, because it fills the username and vendor fields
        // and may send the version request.
        loadVersion();
    }

    /**
     * Also records the SDK level as a string, which BackgroundTask sends to the server as
     * sdk_version.
     */
    private void getPermission() {
        sdk_version = String.valueOf(Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PERMISSIONS = PERMISSIONS_13;
        } else {
            PERMISSIONS = PERMISSIONS_12;
        }
        if (!hasPermissions(this, PERMISSIONS)) {
            getPermission(PERMISSIONS);
        }
        // get Phone number
        getPhoneNumber();
    }

    /**
     * Prints the stack trace, then kills its own process so the app does not stay frozen.
     */
    static class ExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            e.printStackTrace();
            // 멈춘 채로 남지 않도록 앱을 끝낸다
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Offline, it opens AppStart and sends no request; this activity is not finished.
     */
    private void loadVersion() {

        if(!isConnected()) {
            Intent intent = new Intent(this, AppStart.class);
            startActivity(intent);
            return;
        }

        // The token fetch is asynchronous, so the mToken read just below is the value stored by an
        // earlier fetch, or "" on first run.
        pushToken();

        SharedPreferences pref = getSharedPreferences("login", Context.MODE_PRIVATE);
        Apkinfo.mToken = pref.getString("mToken", "");
        Apkinfo.mVendor = pref.getString("vendor_cd", "");
        String user_id = pref.getString("user_id", "");

        usernameEditText.setText(user_id);
        vendor_code.setText(Apkinfo.mVendor);

        h_title = " [" + Apkinfo.mVendor + "] " + device_id;
        txtVendor.setText(h_title);
        // Without a stored vendor code no version request is sent; the field is revealed and
        // version_chk stays false until a login succeeds.
        if (Apkinfo.mVendor.equals("")) {
            version_chk = false;
            String alert_msg = "인증코드를 입력 후 실행하십시오....";
            AlertView.showAlert(alert_msg, LoginActivity.this);
            btnAuthen.setVisibility(View.VISIBLE);
            vendor_code.setVisibility(View.VISIBLE);
            vendor_code.requestFocus();
            return;
        } else {
            version_chk = true;
        }

        // For the version check, BackgroundTask's second and third arguments are the vendor code
        // and app version, so they travel in the user_id and user_pw JSON fields.
        String serverUrl = "http://m.vendor-host.example/appserver/" + Apkinfo.mVendor + "/app_version.php";
        BackgroundTask(serverUrl, Apkinfo.mVendor, Apkinfo.APPVERSION);
    }

    /**
     * Validates vendor code, then user ID, then password, stopping at the first empty one,
     * focusing it and raising the keyboard.
     */
    private void checkLogin() {
        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
        String uid = usernameEditText.getText().toString();
        String upwd = passwordEditText.getText().toString();

        String strVendor = vendor_code.getText().toString();
        if (strVendor.equals("")) {
            version_chk = false;
            String alert_msg = "인증코드를 입력 후 실행하십시오....";
            AlertView.showAlert(alert_msg, LoginActivity.this);
            btnAuthen.setVisibility(View.VISIBLE);
            vendor_code.setVisibility(View.VISIBLE);
            vendor_code.requestFocus();
            imm.showSoftInput(vendor_code, 0);
            return;
        }
        if (uid.equals("")) {
            String alert_msg = "아이디를 입력 후 실행하십시오....";
            AlertView.showAlert(alert_msg, LoginActivity.this);
            usernameEditText.requestFocus();
            imm.showSoftInput(usernameEditText, 0);
            return;
        }
        if (upwd.equals("")) {
            String alert_msg = "비밀번호를 입력 후 실행하십시오....";
            AlertView.showAlert(alert_msg, LoginActivity.this);
            passwordEditText.requestFocus();
            imm.showSoftInput(passwordEditText, 0);
            return;
        }
        // The typed vendor code replaces the stored one before the URL is built, so it names both
        // the server path and the vendor_cd query value.
        Apkinfo.mVendor = strVendor;

        String serverUrl = "http://m.vendor-host.example/appserver/" + Apkinfo.mVendor + "/login.php?vendor_cd=" + Apkinfo.mVendor;

        if(!isConnected()) {
            Intent intent = new Intent(this, AppStart.class);
            startActivity(intent);
            return;
        }

        pushToken();
        SharedPreferences pref = getSharedPreferences("login", Context.MODE_PRIVATE);
        Apkinfo.mToken = pref.getString("mToken", "");

        // background Task
        BackgroundTask(serverUrl, uid, upwd);
    }

    /**
     * Expects exactly three strings: URL, user ID, password. The progress bar and a 3-second
     * connectivity poll run until the reply arrives.
     */
    private void BackgroundTask(String... params) {
        startTimerTask();
        loading.setVisibility(View.VISIBLE);
        backgroundtask = Observable.fromCallable(() -> {
                String serverURL = params[0];
                String user_id = params[1];
                String user_pw = params[2];

                try {
                    URL url = new URL(serverURL);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                    // POST 전송 준비는 여기부터
                    JSONObject jsonObject = new JSONObject();
                    // Besides the two credentials, the body carries the device ID, vendor,
                    // encrypted phone value, push token and both version numbers from shared
                    // state.
                    jsonObject.accumulate("user_id", user_id);
                    jsonObject.accumulate("user_pw", user_pw);
                    jsonObject.accumulate("androidId", androidId);
                    jsonObject.accumulate("vendor_cd", Apkinfo.mVendor);
                    jsonObject.accumulate("user_phone", Apkinfo.mPhone);
                    jsonObject.accumulate("user_token", Apkinfo.mToken);
                    jsonObject.accumulate("sdk_version", sdk_version);
                    jsonObject.accumulate("app_version", Apkinfo.APPVERSION);

                    String json = jsonObject.toString();

                    // 5000 ms limits both connecting and each read; a timeout throws and becomes
                    // the "0" result.
                    httpURLConnection.setReadTimeout(5000);
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Content-type", "application/json;charset=UTF-8");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.connect();

                    //서버로 값 전송
                    OutputStream outputStream = httpURLConnection.getOutputStream();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        outputStream.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                    outputStream.flush();
                    outputStream.close();

                    int responseStatusCode = httpURLConnection.getResponseCode();
                    InputStream inputStream;
                    // 통신이 정상적으로 이루어졌다면 HTTP_OK 실행
                    if (responseStatusCode == HttpURLConnection.HTTP_OK) {
                        inputStream = httpURLConnection.getInputStream();
                    } else {
                        inputStream = httpURLConnection.getErrorStream();
                    }

                    InputStreamReader inputStreamReader = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                    }
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder sb = new StringBuilder();
                    String line;

                    // Lines are joined without separators, so a multi-line reply becomes one
                    // string before trimming.
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    bufferedReader.close();

                    return sb.toString().trim();
                } catch (Exception e) {
                    // Every failure inside the call, including a timeout or an unknown host, is
                    // reported as the string "0".
                    return "0";
                }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(throwable -> "0")
            .subscribe(result -> {
                // Runs on the main thread, so it can touch views; it stops the connectivity poll
                // before showing any result.
                stopTimerTask();

                loading.setVisibility(View.GONE);
                backgroundtask.dispose();

                // A bare "0" reply from the server is indistinguishable from a network failure and
                // shows the same alert.
                if (result.equals("0")) {
                    Log.e(TAG, "backgroundtask result : 0");
                    AlertView.showAlert("서버에 연결할 수 없습니다. 잠시 후 다시 실행하십시오.", LoginActivity.this);
                    return;
                }

                try {
                    // The reply is URL-decoded before JSON parsing, e.g. "%7B%22ret_code%22..."
                    // becomes "{"ret_code"..."; a "+" in the text also becomes a space.
                    showResult(URLDecoder.decode(result, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            });
    }

    /**
     * ret_code and ret_msg must both be present; a missing key or malformed JSON throws
     * JSONException, which is only printed, so nothing changes on screen.
     */
    private void showResult(String strJson) {
        if (strJson == null) {
            Log.e(TAG, "showResult : strJson = null");
            return;
        }
        String ret_code, ret_msg, ret_jasa;

        try {
            JSONObject jsonObject = new JSONObject(strJson);
            ret_code = jsonObject.getString("ret_code");
            ret_msg = jsonObject.getString("ret_msg");

            // "LastVersion" answers a version check: after a successful login it opens the list;
            // otherwise it shows the server's vendor name in the title.
            if (ret_code.equals("LastVersion")) {
                if (login_chk) {
                    goChulgoList();
                } else {
                    ret_jasa = jsonObject.getString("ret_jasa");
                    h_title = " [" + ret_jasa + "] " + device_id;
                    txtVendor.setText(h_title);
                    usernameEditText.requestFocus();
                }
            } else if (ret_code.equals("UpdateVersion")) {
                String ret_version = jsonObject.getString("ret_version");
                downloadAPK(ret_version);
            } else if (ret_code.equals("permission")) {
                // Reads the phone identifier again, which on API 33+ may ask for READ_PHONE_STATE
                // again, before showing the server's message.
                getPhoneNumber();

                AlertView.showAlert(ret_msg, LoginActivity.this);
            } else if (!ret_code.equals("0000")) {
                AlertView.showAlert(ret_msg, LoginActivity.this);
                usernameEditText.setText("");
                passwordEditText.setText("");
                usernameEditText.requestFocus();
                imm.showSoftInput(usernameEditText, 0);
            } else {
                // "0000" is success; each ret_* key is required, and the first missing one aborts
                // the rest through the JSONException catch.
                Apkinfo.mUserID = usernameEditText.getText().toString(); // ID
                Apkinfo.mUserName = jsonObject.getString("ret_name");  // 이름
                Apkinfo.mVendorName = jsonObject.getString("ret_jasa");     // 업체명
                Apkinfo.mAdmin = jsonObject.getString("ret_admin");  // 관리자 여부
                Apkinfo.mArea = jsonObject.getString("ret_area");    // 담당지역번호
                Apkinfo.mAreaName = jsonObject.getString("ret_areaname"); //담당지역명
                Apkinfo.mNotice = jsonObject.getString("ret_notice"); //공지내용
                Apkinfo.mClosed = jsonObject.getString("ret_closed"); //용달비마감

                h_title = " [" + Apkinfo.mVendorName + "] " + device_id;
                txtVendor.setText(h_title);

                Apkinfo.mVendor = vendor_code.getText().toString();
                // Persists the session so the next launch can prefill the user ID and vendor code;
                // user_phone holds the encrypted value.
                SharedPreferences pref = getSharedPreferences("login", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("user_id", Apkinfo.mUserID);
                editor.putString("user_name", Apkinfo.mUserName);
                editor.putString("jasa_name", Apkinfo.mVendorName);
                editor.putString("ret_admin", Apkinfo.mAdmin);
                editor.putString("vendor_cd", Apkinfo.mVendor);
                editor.putString("area_no", Apkinfo.mArea);
                editor.putString("area_name", Apkinfo.mAreaName);
                editor.putString("user_phone", Apkinfo.mPhone);
                editor.putString("app_closed", Apkinfo.mClosed);
                editor.apply();

                // If no version check ran at startup, it runs now; loadVersion re-reads vendor_cd,
                // which apply() has already made visible in memory.
                if (!version_chk) {
                    login_chk = true;
                    loadVersion();
                } else {
                    goChulgoList();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void goChulgoList() {
        // Subscribes to this vendor's FCM topic; the completion result is not acted on and the
        // screen change does not wait for it.
        String Topic_Name = "picsave_" + Apkinfo.mVendor;
        FirebaseMessaging.getInstance().subscribeToTopic(Topic_Name)
            .addOnCompleteListener(task -> task.isSuccessful());
        Intent intent = new Intent(this, ChulgoListActivity.class);
        intent.putExtra("area_no", Apkinfo.mArea);
        intent.putExtra("area_name", Apkinfo.mAreaName);
        intent.putExtra("ret_admin", Apkinfo.mAdmin);
        // An empty jp_date is passed to the list screen; finishing here keeps Back from returning
        // to the login screen.
        intent.putExtra("jp_date", "");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer ends its thread; disposing drops a pending request so its
        // subscriber does not touch destroyed views.
        timer.cancel(); //타이머 종료
        if (backgroundtask != null) backgroundtask.dispose();
        super.onDestroy();
    }

    /**
     * 타이머 시작
     */
    private void startTimerTask() {
        //먼저 현재의 timerTask 는 제거
        stopTimerTask();

        //timer에 넣는다.
        timerTask = new TimerTask() {
            // Runs on the Timer's own thread, so the check is posted to the UI thread through a
            // view.
            @Override
            public void run() {
                txtVendor.post(() -> isNetworkConn());
            }
        };
        // No initial delay, then every 3000 ms until stopTimerTask cancels it.
        timer.schedule(timerTask, 0, 3000);
    }

    /**
     * 타이머 종료
     */
    private void stopTimerTask() {
        //stop the timer, if it's not already null
        try {
            // Only the task is cancelled; the shared Timer stays alive so startTimerTask can
            // schedule a new task on it.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "stopTimerTask Error : " + e );
        }
    }

    /**
     * On a lost connection the polling stops and AppStart opens; the request already in flight
     * still finishes or times out.
     */
    private void isNetworkConn() {
        if(!isConnected()) {
            stopTimerTask();
            Intent intent = new Intent(this, AppStart.class);
            startActivity(intent);
        }
    }

    /**
     * Used before each request and by the 3-second poll.
     */
    private boolean isConnected() {
        return NetworkStatus.isNetworkConn(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * BackKey event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If more than 2 s have passed the stamp is reset to now, so the second check always
        // passes and every Back press shows the quit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //2000 milliseconds = 2 seconds
            if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                backKeyPressedTime = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(LoginActivity.this);
                // "예" finishes the activity; "아니오" only closes the dialog.
                alert_confirm.setTitle(R.string.msgtitle).setMessage(R.string.askQuit).setIcon(R.mipmap.phone_transfer_icon_64px)
                    .setPositiveButton("예",
                        (dialog, whichButton) -> finish())
                    .setNegativeButton("아니오", null).show();
                return false;
            }
        }
        return false;
    }

    // get Phone's number.
    @SuppressLint("HardwareIds")
    public void getPhoneNumber() {
        // API 33+ uses SubscriptionManager instead of TelephonyManager.getLine1Number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPhoneNumber_13();
            return;
        }
        TelephonyManager mgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
                // Normalizes before encrypting: "+821012345678" becomes "01012345678", and any
                // other "+" turns into a space.
                Apkinfo.mPhone = mgr.getLine1Number();
                Apkinfo.mPhone = Apkinfo.mPhone.replace("+82", "0");
                Apkinfo.mPhone = Apkinfo.mPhone.replace("+", " ");
                Apkinfo.mPhone = AES256Cipher.AES_Encode(Apkinfo.mPhone);
            } else {
                // Without either permission, or on any error, the encrypted Android ID takes the
                // phone number's place.
                setAndroidId();
            }
        } catch (Exception e) {
            Log.e(TAG, "testMode:(getPhoneNumber Error) " + e );
            setAndroidId();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public void getPhoneNumber_13() {

        Numbers = new ArrayList<>();

        // subscription manager
        mSubscriptionManager = (SubscriptionManager)this.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // chkReject becomes "" when the system would show a rationale and "check" otherwise, and
        // READ_PHONE_STATE is requested with code 0; Apkinfo.mPhone is left as it was.
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                chkReject = "";
            }
            else {
                chkReject = "check";
            }

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
        }
        else { // permission granted case
            subInfoList = mSubscriptionManager.getActiveSubscriptionInfoList();

            try {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
                    // With several SIMs the last non-empty number wins; a SIM with an empty number
                    // still gets an entry in Numbers.
                    Apkinfo.mPhone = "";
                    for (SubscriptionInfo subscriptionInfo : subInfoList) {
                        int subId = subscriptionInfo.getSubscriptionId();
                        String number = mSubscriptionManager.getPhoneNumber(subId);
                        if (!number.isEmpty()) Apkinfo.mPhone = number; // 번호가 없는 SIM 은 건너뛴다
                        Numbers.add("SubscriptionManager/" + subId + "/" + number + "\n");
                    }

                    // mPhone is ready!
                    Apkinfo.mPhone = Apkinfo.mPhone.replace("+82", "0");
                    Apkinfo.mPhone = Apkinfo.mPhone.replace("+", " ");
                    Apkinfo.mPhone = AES256Cipher.AES_Encode(Apkinfo.mPhone);
                } else {
                    setAndroidId();
                }
            }catch (Exception e) {
                Log.e(TAG, "testMode:(getPhoneNumber_13 Error) " + e );
                setAndroidId();
            }
        }

    }


    /**
     * If encryption throws, Apkinfo.mPhone keeps the plain Android ID.
     */
    private void setAndroidId() {
        Apkinfo.mPhone = androidId;
        try {
            Apkinfo.mPhone = AES256Cipher.AES_Encode(Apkinfo.mPhone);
            Log.e(TAG, "testMode:(setAndroidId) = androidId");
        } catch (Exception e) {
            Log.e(TAG, "testMode:(setAndroidId Error) " + e );
        }
    }

    /**
     * Closes the login screen so the download screen handles the update.
     */
    private void downloadAPK(String new_version) {
        Intent intent = new Intent(this, DownloadAPK.class);
        intent.putExtra("new_version", new_version);
        startActivity(intent);
        finish();
    }

    /**
     * Stores the FCM token under "mToken" once the fetch succeeds; a failed fetch leaves the
     * stored token unchanged.
     */
    public void pushToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }

            String token = task.getResult();

            SharedPreferences pref = getSharedPreferences("login", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("mToken", token);
            editor.apply();
        });
    }

}
