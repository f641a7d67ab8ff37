/*
 * Runs the entry screen of the authorization flow. Footer items open a web page, the dialer or the
 * app's store listing, and the start button triggers a server version check. getVersion posts the
 * request on a worker thread and hands the reply back to the UI thread. There, parseVersion either
 * reports a problem or launches the code or personal-data screen for a result. onActivityResult
 * chains those screens, then checks camera and storage permissions and asks for them through
 * showMessagePermission if needed. Failure and cancel paths swap llProgress back to llData so the
 * user can retry.
 */
package com.sydalor.carguarantee.authorization;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.carguarantee.R;
import com.sydalor.carguarantee.activity.Activity0Start;
import com.sydalor.carguarantee.api.Function;
import com.sydalor.carguarantee.api.Param;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityAuthorization0Start extends AppCompatActivity implements View.OnClickListener{
    /**
     * Request codes tie each callback to its origin: REQUEST_CODE_PERMISSION is matched in
     * onRequestPermissionsResult, and the other two are matched in onActivityResult, so the two
     * result codes must stay distinct.
     */
    private final int REQUEST_CODE_PERMISSION = 5634;
    private final int START_ACTIVITY_FOR_RESULT_1_CODE = 4752;
    private final int START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA = 9375;
    // Использование бибилиотеки ButterKnife
    @BindView(R.id.llProgress) LinearLayout llProgress;
    /**
     * llProgress and llData are shown alternately: progress while a request or child screen is
     * running, data when the user can act again.
     */
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.llFirm) LinearLayout llFirm;
    @BindView(R.id.llPolitica) LinearLayout llPolitica;
    @BindView(R.id.llCallNext) LinearLayout llCallNext;
    @BindView(R.id.llVersion) LinearLayout llVersion;
    @BindView(R.id.llBtnStart) LinearLayout llBtnStart;
    /**
     * Shared helper for the online check, the POST request and reading stored keys; it is called
     * from both the UI thread and the worker thread in getVersion.
     */
    private Function function = new Function();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_authorization_0_start);
        // буквально в одну строку связываем переймнную с самим элементом на экране
        ButterKnife.bind(this);
        // Binding must come before these calls, since the ll* fields stay null until
        // ButterKnife.bind fills them; llProgress and llData get no click listener.
        llFirm.setOnClickListener(this);
        llPolitica.setOnClickListener(this);
        llCallNext.setOnClickListener(this);
        llVersion.setOnClickListener(this);
        llBtnStart.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // Each footer item opens an external target; only llBtnStart starts the authorization
        // flow.
        switch (view.getId()){
            case R.id.llVersion:
                // This store listing is where the outdated-version message in parseVersion tells
                // the user to go.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sydalor.carguarantee&hl=ru"));
                startActivity(browserIntent);
                break;
            case R.id.llFirm:
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://company.example"));
                startActivity(i);
                break;
            case R.id.llPolitica:
                Intent ii = new Intent(Intent.ACTION_VIEW);
                ii.setData(Uri.parse("http://company.example/pd-policy"));
                startActivity(ii);
                break;
            case R.id.llBtnStart:
                getVersion();
                break;
            case R.id.llCallNext:
                // ACTION_DIAL opens the dialer with the number filled in without placing a call;
                // resolveActivity skips devices with no dialer, where startActivity would throw.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:88000000000"));
                if(intent.resolveActivity(getPackageManager()) != null){
                    startActivity(intent);
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive in order: code entry first, then personal data, though a user whose
        // first-start key reads "true" is sent straight to personal data by parseVersion.
        switch (requestCode){
            case START_ACTIVITY_FOR_RESULT_1_CODE:
                switch (resultCode){
                    case RESULT_OK:
                        Log.w("ActivityAuthorization0Start", "Проверка сохранения первого запуска");
                        Log.w("KEY_IS_FIRST_START", function.getStringResource(this, "car_guarantee_key_is_first_start"));
                        // Launching under the second request code routes this screen's result to
                        // the case below.
                        startActivityForResult(new Intent(this, ActivityAuthorization2PersonalData.class), START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA);
                        break;
                    case RESULT_CANCELED:
                        // Cancelling returns to the start screen: the progress shown by getVersion
                        // is hidden and the buttons come back so start can be pressed again.
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA:
                switch (resultCode){
                    case RESULT_OK:
                        Log.w("ActivityAuthorization0Start", "Проверка сохранения всех пользователей и работающего пользователя");
                        Log.w("KEY_ALL_USERS", function.getStringResource(this, "car_guarantee_key_all_users"));
                        Log.w("KEY_LASTNAME", function.getStringResource(this, "car_guarantee_key_lastname"));
                        Log.w("KEY_NAME", function.getStringResource(this, "car_guarantee_key_name"));
                        Log.w("KEY_PESONAL_CODE", function.getStringResource(this, "car_guarantee_key_personal_code"));
                        Log.w("KEY_CME_LOGIN", function.getStringResource(this, "car_guarantee_key_cme_login"));
                        // Each check yields PERMISSION_GRANTED or PERMISSION_DENIED; on platform
                        // levels without runtime permissions, permissions declared in the manifest
                        // read as granted.
                        int p1 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
                        int p2 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
                        int p3 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // All three must be granted; otherwise the permission dialog is shown.
                        if(p1 == PackageManager.PERMISSION_GRANTED && p2 == PackageManager.PERMISSION_GRANTED && p3 == PackageManager.PERMISSION_GRANTED){
                            startActivity(new Intent(this, Activity0Start.class));
                        }else{
                            // Only the spinner is hidden here; llData stays hidden until
                            // onRequestPermissionsResult decides, so the dialog is the only thing
                            // to act on.
                            llProgress.setVisibility(View.GONE);
                            showMessagePermission("Разрешения", "Для корректной работы приложения ему требуются некоторые разрешения, после нажатия кнопки \"Ок\" появятся соответсвующие запросы на разрешения, если будет запрещено хотя бы одно, то работа с приложением будет недоступна");
                        }
                        break;
                    case RESULT_CANCELED:
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }
    }
    @Override
    public void  onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults){
        // Only answers to REQUEST_CODE_PERMISSION are handled; any other code falls through with
        // no effect.
        switch (requestCode){
            case REQUEST_CODE_PERMISSION:
                // Indices follow the request order in showMessagePermission: camera, read
                // storage, write storage. An empty result counts as a refusal and returns to the
                // data view.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, Activity0Start.class));
                }
                else{
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Reached from llBtnStart. When offline, CheckInternet has already shown a message and nothing
     * else happens; when online, the view swap comes before the thread starts so progress shows at
     * once.
     */
    public void getVersion(){
        /** Проверка подключения к интернету */
        if(CheckInternet()){
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            // The POST runs off the main thread because Android rejects network calls on it;
            // runOnUiThread brings the reply back because parseVersion changes views and starts
            // activities.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    /** заносим в параметры постового запроса параметры */
                    ArrayList<Param> params = new ArrayList<>();
                    // The body carries one key with an empty value; parseVersion expects the reply
                    // to be a JSON object with a version field.
                    params.add(new Param("version10", ""));
                    /** Делаем вызов функции и передаем туда функ.отправки постового запроса и передачи ей параметров */
                    final String response = function.postRequest("https://app.company.example/api.php", params);
                    ActivityAuthorization0Start.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseVersion("Получение версии приложения", response);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Picks one of three outcomes. A reply equal to the fixed error text shows a server error. A
     * JSON object whose version equals "2", compared ignoring case, opens the next screen. Any
     * other version shows the outdated-app message. For example, a reply with version "2"
     * continues, version "1" is reported as outdated, and unparsable text or a missing version key
     * lands in the catch.
     */
    public void parseVersion(String title, String s) {
        Log.w("ActivityAuthorization0Start - parseVersion(), " + title, s);
        if(s.equals("Ошибка при выполнении пост запроса")){
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage("Ошибка работы с сервером", "Проблемы при выполнении запроса");
        }else{
            try {
                JSONObject jsonObject = new JSONObject(s);
                if("2".equalsIgnoreCase(jsonObject.getString("version"))){ /** в случае правильных данных */
                    /** Открываем нужное активити в завимости от наличия данных */
                    if(function.getStringResource(this, "car_guarantee_key_is_first_start").equals("true")){
                        startActivityForResult(new Intent(this, ActivityAuthorization2PersonalData.class), START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA);
                    }else{
                        startActivityForResult(new Intent(this, ActivityAuthorization1Code.class), START_ACTIVITY_FOR_RESULT_1_CODE);
                    }
                }else{/** версия приложения устарела */
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMessage("Приложение устарело", "У вас установлена старая версия приложения, обновите приложение, нажав на текст с версией внизу экрана");
                }
            } catch (Exception e) {
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                showMessage("Ошибка работы с сервером", "Проблемы при проверке версии приложения");
            }
        }


    }

    /**
     * Not cancelable, so back presses and outside taps do nothing and OK is the only way on. OK
     * fires the permission request and then closes the dialog, and the system's answer arrives
     * later in onRequestPermissionsResult.
     */
    public void showMessagePermission(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Inflated with no parent because the dialog supplies its own container; alert_dialog_btn
        // must contain tvTitle, tvMessage and btnOk.
        View v = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        alertDialog.setCancelable(false);
        TextView tvTitle = v.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = v.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        LinearLayout btnOk = v.findViewById(R.id.btnOk);
        alertDialog.setView(v);
        final AlertDialog al = alertDialog.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(ActivityAuthorization0Start.this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_PERMISSION);
                al.cancel();
            }
        });
        al.show();
    }

    /**
     * Plain informational dialog built from the same layout: not cancelable, closed only by its OK
     * button, with no further action.
     */
    private void showMessage(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        alertDialog.setCancelable(false);
        TextView tvTitle = v.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = v.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        LinearLayout btnOk = v.findViewById(R.id.btnOk);
        alertDialog.setView(v);
        final AlertDialog al = alertDialog.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                al.cancel();
            }
        });
        al.show();
    }

    /**
     * Returns what function.isOnline reports; when it reports no connection, the user is told to
     * reconnect and false tells the caller to stop.
     */
    private boolean CheckInternet() {
        if (function.isOnline(this)) {
            return true;
        } else {
            showMessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
        }
        return false;
    }
}
