/*
 * Takes a photo of the delivery statement for the selected shipment slip and uploads it. onCreate
 * reads the slip fields from the intent and shares one fixed file with the camera through a
 * FileProvider URI. The Save and Delete buttons stay disabled until a capture succeeds. Save
 * checks the network and posts the slip fields together with the photo as Base64 JSON on an IO
 * thread. A "0000" reply returns to the shipment list. Close, a successful upload, and the back
 * key all go through goChulgoList, which reopens the list with the same date, area and admin flag.
 */
package com.briveza.chainpop;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.briveza.chainpop.assist.AlertView;
import com.briveza.chainpop.assist.Apkinfo;
import com.briveza.chainpop.assist.NetworkStatus;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

// 선택한 출고전표의 거래명세서를 촬영하여 서버로 전송한다.
public class MainActivity extends AppCompatActivity {

    private ProgressBar loading;
    private ImageView ivCapture;
    Button btnSave, btnDelete;
    /**
     * These values are copied from the extras once; they go into the upload body, and goChulgoList
     * sends them back to the list.
     */
    private String jp_date, jp_cust, jp_cname, jp_no, jp_admin, jp_area, jp_areaname;
    /**
     * Every capture writes to this one file, so a new photo replaces the old one and deletePhoto
     * removes the only copy.
     */
    private File photoFile;
    private Uri photoUri;
    private long backKeyPressedTime = 0;
    Disposable backgroundtask;
    ActivityResultLauncher<Uri> launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        Thread.setDefaultUncaughtExceptionHandler(new ChulgoListActivity.ExceptionHandler());

        loading = findViewById(R.id.loading);
        ivCapture = findViewById(R.id.ivCapture);
        TextView textdate = findViewById(R.id.textdate);
        TextView textcode = findViewById(R.id.textcode);
        TextView textname = findViewById(R.id.textname);
        TextView txt_jpno = findViewById(R.id.txt_jpno);

        Intent intentPre = getIntent();
        // requireNonNull throws if the screen is started without extras; later getExtras() calls
        // rely on that check.
        jp_date = Objects.requireNonNull(intentPre.getExtras()).getString("work_date");
        jp_cust = intentPre.getExtras().getString("ct_code");
        jp_cname = intentPre.getExtras().getString("ct_name");
        jp_no = intentPre.getExtras().getString("ret_jpno");
        jp_admin = intentPre.getExtras().getString("ret_admin");
        jp_area = intentPre.getExtras().getString("ret_area");
        jp_areaname = intentPre.getExtras().getString("ret_areaname");

        textdate.setText(jp_date);
        textcode.setText(jp_cust);
        textname.setText(jp_cname);
        String strJpno = getString(R.string.str_jpno) + " : " + jp_no;
        txt_jpno.setText(strJpno);

        // 카메라 앱이 사진을 저장할 파일 (provider_paths 로 공유)
        photoFile = new File(getFilesDir(), "statement.jpg");
        // The authority has to match the provider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        photoUri = FileProvider.getUriForFile(this, Apkinfo.mAPPLICATION_ID + ".provider", photoFile);

        // The launcher is registered in onCreate because activity result callers must be
        // registered before the activity starts. A cancelled or failed capture leaves the image
        // and buttons as they were.
        launcher = registerForActivityResult(new ActivityResultContracts.TakePicture(), success -> {
            if (success) {
                ivCapture.setImageBitmap(BitmapFactory.decodeFile(photoFile.getPath()));
                btnEnabled(true);
            }
        });

        Button btnCapture = findViewById(R.id.btnCapture);
        Button btnClose = findViewById(R.id.btnClose);
        btnSave = findViewById(R.id.btnSave);
        btnDelete = findViewById(R.id.btnDelete);

        BtnOnClickListener onClickListener = new BtnOnClickListener();
        btnCapture.setOnClickListener(onClickListener);
        btnSave.setOnClickListener(onClickListener);
        btnDelete.setOnClickListener(onClickListener);
        btnClose.setOnClickListener(onClickListener);

        btnEnabled(false);
    }

    class BtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnCapture:
                    launcher.launch(photoUri);
                    break;
                case R.id.btnSave:
                    checkSetting();
                    break;
                case R.id.btnDelete:
                    deletePhoto();
                    break;
                case R.id.btnClose:
                    goChulgoList();
                    break;
            }
        }
    }

    /**
     * Returns to the placeholder state; Save and Delete are then disabled until the next
     * successful capture.
     */
    private void deletePhoto() {
        photoFile.delete();
        ivCapture.setImageResource(R.mipmap.photo_icon_1024);
        btnEnabled(false);
    }

    /**
     * Offline, AppStart opens without finishing this screen, so coming back here finds the photo
     * file and the enabled buttons unchanged.
     */
    private void checkSetting() {
        if (!NetworkStatus.isNetworkConn(this)) {
            Intent intent = new Intent(this, AppStart.class);
            startActivity(intent);
            return;
        }

        String serverUrl = Apkinfo.mPostUrl + "/" + Apkinfo.mVendor + "/picsave.php?vendor_cd=" + Apkinfo.mVendor;
        BackgroundTask(serverUrl);
    }

    /**
     * The photo is read and encoded inside the callable, so that work runs on the IO thread, not
     * the UI thread. Any exception, including a photo that cannot be read, returns "", which the
     * subscriber reports as the server being unreachable.
     */
    private void BackgroundTask(String... params) {
        loading.setVisibility(View.VISIBLE);
        backgroundtask = Observable.fromCallable(() -> {
            String serverURL = params[0];
            try {
                URL url = new URL(serverURL);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("vendor_cd", Apkinfo.mVendor);
                jsonObject.accumulate("ds2_date", jp_date);
                jsonObject.accumulate("ds2_cust", jp_cust);
                jsonObject.accumulate("ds2_jpno", jp_no);
                jsonObject.accumulate("ds2_area", jp_area);
                jsonObject.accumulate("user_id", Apkinfo.mUserID);
                // Base64 grows the data by 4/3, so a 300 KB photo becomes about 400 KB of text;
                // NO_WRAP keeps it on one line, with no newlines inside the JSON string.
                jsonObject.accumulate("ds2_image", Base64.encodeToString(Files.readAllBytes(photoFile.toPath()), Base64.NO_WRAP));
                String json = jsonObject.toString();

                httpURLConnection.setReadTimeout(5000);
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-type", "application/json;charset=UTF-8");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();

                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(json.getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
                outputStream.close();

                InputStream inputStream;
                // A non-200 reply is still read through the error stream, so the server's ret_msg
                // can be shown.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = httpURLConnection.getInputStream();
                } else {
                    inputStream = httpURLConnection.getErrorStream();
                }

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                bufferedReader.close();
                return sb.toString().trim();
            } catch (Exception e) {
                Log.e("TAG", "BackgroundTask Error : " + e);
                return "";
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(throwable -> "")
            .subscribe(result -> {
                loading.setVisibility(View.GONE);
                // fromCallable emits once, so the request is disposed after its only value.
                backgroundtask.dispose();
                if (result.isEmpty()) {
                    AlertView.showAlert("서버에 연결할 수 없습니다. 잠시 후 다시 전송하십시오.", this);
                    return;
                }
                try {
                    // The body is URL-decoded before it is parsed, which turns "%XX" escapes into
                    // UTF-8 characters and "+" into spaces.
                    showResult(URLDecoder.decode(result, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e("TAG", "Error: " + e);
                }
            });
    }

    /**
     * Any ret_code other than "0000" shows ret_msg in an alert and stays on this screen, with the
     * photo kept so the user can send again.
     */
    private void showResult(String strJson) {
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            String ret_code = jsonObject.getString("ret_code");
            String ret_msg = jsonObject.getString("ret_msg");

            if (!ret_code.equals("0000")) {
                AlertView.showAlert(ret_msg, this);
                return;
            }
            Toast.makeText(getApplicationContext(), R.string.lblsendok, Toast.LENGTH_LONG).show();
            goChulgoList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 같은 출고일자와 담당지역으로 출고목록에 돌아간다.
    private void goChulgoList() {
        // The extras use the keys the list screen is opened with at login: area_no, area_name,
        // ret_admin and jp_date.
        Intent intent = new Intent(this, ChulgoListActivity.class);
        intent.putExtra("area_no", jp_area);
        intent.putExtra("area_name", jp_areaname);
        intent.putExtra("ret_admin", jp_admin);
        intent.putExtra("jp_date", jp_date);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (backgroundtask != null) backgroundtask.dispose();
        super.onDestroy();
    }

    /**
     * backKeyPressedTime starts at 0, so the first press resets it to now and the second check
     * then holds. In general, the timestamp is reset whenever it is older than 2000 ms, so each
     * back press returns to the list at once. Every key returns false.
     */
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
        }
        return false;
    }

    // 사진이 있을 때만 전송과 삭제를 쓸 수 있다.
    private void btnEnabled(boolean hasPhoto) {
        setButton(btnSave, hasPhoto, hasPhoto ? R.mipmap.save_icon_64 : R.mipmap.save_icon_64_gray);
        setButton(btnDelete, hasPhoto, hasPhoto ? R.mipmap.delete_icon_64 : R.mipmap.delete_icon_64_gray);
    }

    /**
     * The icon is set as the top compound drawable, so it appears above the button text at its own
     * size.
     */
    private void setButton(Button button, boolean enabled, int icon) {
        Drawable drawable = ContextCompat.getDrawable(this, icon);
        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        button.setTextColor(Color.parseColor(enabled ? "#5C5A5A" : "#c1c1c1"));
        button.setEnabled(enabled);
    }
}
