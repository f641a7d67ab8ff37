/*
 * Collects the first step of a guarantee record: creation time and date, an event id that is typed
 * or scanned from a one-dimensional barcode, and a 17-character upper-case VIN when the stored
 * login and password values both differ from "false". On a fresh start, onCreate marks the last
 * screen as "0" and getData fetches the time from a remote service on a worker thread. The
 * response goes to parseData on the UI thread. Otherwise setSaveData restores the values that
 * saveData kept through the shared Function helper. parseData also counts the files in the photo
 * folder and, above 200, blocks the form until the user deletes them or leaves. The screen
 * finishes with RESULT_OK after validation, or with result code 123 from the exit dialog or the
 * declined delete dialog.
 */
package com.sydalor.carguarantee.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sydalor.carguarantee.R;
import com.sydalor.carguarantee.api.Function;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the scan row and the next button share one onClick that
 * dispatches by view id; the toolbar exit icon uses its own listener instead.
 */
public class Activity1Info extends AppCompatActivity implements View.OnClickListener {
    /**
     * These fields are filled only by ButterKnife.bind in onCreate, so no view field may be
     * touched before that call.
     */
    @BindView(R.id.etCreateTime) EditText etCreateTime;
    @BindView(R.id.etCreateDate) EditText etCreateDate;
    @BindView(R.id.etDopInfo) EditText etDopInfo;
    @BindView(R.id.etEventId) EditText etEventId;
    @BindView(R.id.etCarVin) EditText etCarVin;
    @BindView(R.id.etMilleage) EditText etMilleage;
    @BindView(R.id.llAddEventId) LinearLayout llAddEventId;
    @BindView(R.id.llBtnNext) LinearLayout llBtnNext;

    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData)LinearLayout llData;

    /**
     * Row made visible only when both stored credentials differ from "false"; its VIN field then
     * also has to be exactly 17 characters long.
     */
    @BindView(R.id.llEt1) LinearLayout llEt1;

    /**
     * Read once in onCreate and checked again in onClick, so a change to the stored values takes
     * effect only when the screen is created again.
     */
    private String cmeLogin, cmePass;

    /**
     * Last values formatted by parseData, as HH:mm:ss and yyyy-MM-dd; saveData stores the text of
     * the fields, not these.
     */
    private String time, date;

    /**
     * Helper used here for stored key-value strings, the GET request and the connectivity check.
     */
    private Function function = new Function();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_1_info);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.tvTitle);
        TextView toolbarMessage = toolbar.findViewById(R.id.tvMessage);
        ImageView toolbarExit = toolbar.findViewById(R.id.ivExit);

        toolbarTitle.setText("1. Информация");
        toolbarMessage.setVisibility(View.VISIBLE);
        toolbarMessage.setText("Введите необходимые данные");

        toolbarExit.setVisibility(View.VISIBLE);
        toolbarExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessageBtn();
            }
        });

        llAddEventId.setOnClickListener(this);
        llBtnNext.setOnClickListener(this);

        cmeLogin = function.getStringResource(Activity1Info.this, "car_guarantee_key_cme_login");
        cmePass = function.getStringResource(Activity1Info.this, "car_guarantee_key_cme_password");

        // When either value equals "false", ignoring case, nothing happens here, so no VIN watcher
        // is attached and onClick skips the VIN length check.
        if ((cmeLogin.equalsIgnoreCase("false")) || (cmePass.equalsIgnoreCase("false"))) {

        }else {
            llEt1.setVisibility(View.VISIBLE);

            etCarVin.setText("");

            etCarVin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                        String text = editable.toString();
                        // Forces upper case. setText re-enters afterTextChanged, but the second
                        // pass finds the text already upper-case and stops, so there is no loop.
                        // For example, typing "ab1" becomes "AB1" with the cursor moved to the
                        // end, position 3.
                        if (!text.equals(text.toUpperCase())) {
                            text = text.toUpperCase();
                            etCarVin.setText(text);
                            etCarVin.setSelection(etCarVin.getText().length());
                        }
                }
            });

        }

        if (getIntent() != null) {
            // Boolean.valueOf yields true only for "true", in any letter case; any other value, or
            // no value, counts as false, which restores saved data instead of fetching a new time.
            boolean bStart = Boolean.valueOf(getIntent().getExtras().getString("isStart"));

            if (bStart) {
                // A fresh start records "0" under the last-screen key before loading the time.
                function.setStringResource(Activity1Info.this, "car_guarantee_key_last_screen", "0");

                getData();
            }else {
                setSaveData();
            }
        }
    }

    /**
     * When offline, the only effect is the warning dialog, so the time and date fields stay empty.
     * When online, it swaps the form for the progress view until parseData restores it.
     */
    private void getData() {
        if (CheckInternet()) {

            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            // The GET runs off the main thread, and parseData touches views, so the result is
            // posted back through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String info = function.getRequest("https://yandex.com/time/sync.json?geo=54");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseData(0, "Yandex date", info);
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * tag selects the branch of the switch, and only 0 exists; inf only labels the log line. A
     * response equal to the error literal counts as a failed request: the form comes back with a
     * dialog, and no time, date or photo check.
     */
    private void parseData(int tag, String inf, String info){
        Log.w("Activity1Info - parseData(), " + inf, info);

        if (info.equals("Ошибка при выполнении гет запроса")){
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage("Ошибка работы с сервером", "Проблемы при выполнении запроса");
        }else {

            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

            switch (tag) {
                case 0:
                    try {
                        JSONObject jObject = new JSONObject(info);

                        // The "time" value is used as epoch milliseconds, since it goes straight
                        // to setTimeInMillis. A missing key or a non-numeric value throws and
                        // sends control to the catch block.
                        String timeUnix = jObject.getString("time");

                        long timestamp = Long.valueOf(timeUnix);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timestamp);

                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        String sDay;
                        // Each single-digit part is zero-padded, so 7 becomes "07". The month adds
                        // 1 because Calendar months start at 0: the first month is 0 and shows as
                        // "01".
                        if (day < 10) {
                            sDay = "0" + day;
                        } else {
                            sDay = "" + day;
                        }

                        int month = calendar.get(Calendar.MONTH) + 1;
                        String sMonth;
                        if (month < 10) {
                            sMonth = "0" + month;
                        } else {
                            sMonth = "" + month;
                        }

                        int year = calendar.get(Calendar.YEAR);

                        // Hours, minutes and seconds come from the Date in the default time zone,
                        // with hours from 0 to 23.
                        int hours = calendar.getTime().getHours();
                        String sHours;
                        if (hours < 10) {
                            sHours = "0" + hours;
                        } else {
                            sHours = "" + hours;
                        }

                        int minutes = calendar.getTime().getMinutes();
                        String sMinutes;
                        if (minutes < 10) {
                            sMinutes = "0" + minutes;
                        } else {
                            sMinutes = "" + minutes;
                        }

                        int seconds = calendar.getTime().getSeconds();
                        String sSeconds;
                        if (seconds < 10) {
                            sSeconds = "0" + seconds;
                        } else {
                            sSeconds = "" + seconds;
                        }

                        // For hours 9, minutes 5 and seconds 3 this gives "09:05:03". For day 7 of
                        // the third month, the date ends in "-03-07".
                        time = sHours + ":" + sMinutes + ":" + sSeconds;
                        date = year + "-" + sMonth + "-" + sDay;
                        etCreateTime.setText(time);
                        etCreateDate.setText(date);

                    } catch (Exception e) {
                        // Any exception while parsing falls back to the device clock with the same
                        // formatting, after the dialog tells the user.
                        e.printStackTrace();
                        showMessage("Ошибка работы с сервисом точного времени", "Проблемы при получении точного времени и даты, эти данные будут взяты с текущего устройства");

                        long timeIn = System.currentTimeMillis();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timeIn);

                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        String sDay;
                        if (day < 10) {
                            sDay = "0" + day;
                        } else {
                            sDay = "" + day;
                        }

                        int month = calendar.get(Calendar.MONTH) + 1;
                        String sMonth;
                        if (month < 10) {
                            sMonth = "0" + month;
                        } else {
                            sMonth = "" + month;
                        }

                        int year = calendar.get(Calendar.YEAR);

                        int hours = calendar.getTime().getHours();
                        String sHours;
                        if (hours < 10) {
                            sHours = "0" + hours;
                        } else {
                            sHours = "" + hours;
                        }

                        int minutes = calendar.getTime().getMinutes();
                        String sMinutes;
                        if (minutes < 10) {
                            sMinutes = "0" + minutes;
                        } else {
                            sMinutes = "" + minutes;
                        }

                        int seconds = calendar.getTime().getSeconds();
                        String sSeconds;
                        if (seconds < 10) {
                            sSeconds = "0" + seconds;
                        } else {
                            sSeconds = "" + seconds;
                        }

                        time = sHours + ":" + sMinutes + ":" + sSeconds;
                        date = year + "-" + sMonth + "-" + sDay;

                        etCreateTime.setText(time);
                        etCreateDate.setText(date);

                    }

                    // The photo check runs after both the success path and the fallback path, but
                    // only when the request did not return the error literal.
                    Log.w("api", Build.VERSION.SDK_INT + "");
                    File directory; // Get the directory for images
                    // Below Lollipop, photos live in a CarGuaranteePhoto folder under the public
                    // Pictures directory; from Lollipop on, they live in the app-specific Pictures
                    // directory.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

                        File subFolder = new File(directory, "CarGuaranteePhoto");
                        if (subFolder.exists()) { //есть папка
                            Log.w("AAA Старый", subFolder.list().length + "");
                            // More than 200 entries hides the form and shows the delete dialog;
                            // with exactly 200 entries the form stays usable.
                            if (subFolder.list().length > 200) {
                                llData.setVisibility(View.GONE);
                                showMessageBtnDeleteAllPhoto();
                            }
                        }

                    }else{
                        directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                        if (directory.exists()) { //есть папка
                            Log.w("AAA Новый", directory.list().length + "");
                            if (directory.list().length > 200) {
                                llData.setVisibility(View.GONE);
                                showMessageBtnDeleteAllPhoto();
                            }
                        }

                    }

                    break;

            }


        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llAddEventId:
                // Limits scanning to one-dimensional barcode formats; the scanned value comes back
                // through onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(Activity1Info.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                integrator.setPrompt("Что бы сканировать штрих-код, горизонтально поместите его в прмоугольник под красную линию");
                integrator.setBeepEnabled(true);
                integrator.initiateScan();
                break;
            case R.id.llBtnNext:
                // Time, date and event id must be non-empty in both branches; the VIN length
                // counts only when the credentials row is shown.
                if ((cmeLogin.equalsIgnoreCase("false")) || (cmePass.equalsIgnoreCase("false"))) {
                    if ((etCreateTime.getText().toString().length() > 0) &&(etCreateDate.getText().toString().length() > 0) && (etEventId.getText().toString().length() > 0)) {
                        saveData();

                        // The values are stored before finishing, so a later launch without
                        // isStart can restore them; RESULT_OK tells the caller the step was
                        // completed.
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        showMessage("Ошибка ввода данных", "Введены не все данные");
                    }
                }else {
                    if ((etCreateTime.getText().toString().length() > 0) &&(etCreateDate.getText().toString().length() > 0) && (etEventId.getText().toString().length() > 0)) {

                        // The two bounds together mean exactly 17 characters; with 16 the dialog
                        // reports 16 of 17.
                        if ((etCarVin.getText().toString().length() >= 17) && (etCarVin.getText().toString().length() <= 17)) {
                            saveData();

                            setResult(RESULT_OK);
                            finish();
                        }else {
                            showMessage("Ошибка ввода данных", "Неправильно уазан VIN: указано " + etCarVin.getText().toString().length() + " знаков из 17");
                        }
                    }else {
                        showMessage("Ошибка ввода данных", "Введены не все данные");
                    }
                }
                break;

        }
    }

    /**
     * Stores time, date and event id under fixed keys that setSaveData reads back; only these
     * three values are kept.
     */
    private void saveData(){
        Log.w("Activity1Info - saveData()", "");
        function.setStringResource(Activity1Info.this, "car_guarantee_key_time_create", etCreateTime.getText().toString());
        function.setStringResource(Activity1Info.this, "car_guarantee_key_date_create", etCreateDate.getText().toString());
        function.setStringResource(Activity1Info.this, "car_guarantee_key_event_id", etEventId.getText().toString());

        // Reads each key back right after writing it, for logging only.
        Log.w("Activity1Info - KEY_INFO_CREATE_TIME", function.getStringResource(Activity1Info.this, "car_guarantee_key_time_create"));
        Log.w("Activity1Info - KEY_INFO_CREATE_DATE", function.getStringResource(Activity1Info.this, "car_guarantee_key_date_create"));
        Log.w("Activity1Info - KEY_INFO_EVENT_ID", function.getStringResource(Activity1Info.this, "car_guarantee_key_event_id"));
    }

    private void setSaveData() {
        Log.w("Activity1Info - setSaveData()", "");
        etCreateTime.setText(function.getStringResource(Activity1Info.this, "car_guarantee_key_time_create"));
        etCreateDate.setText(function.getStringResource(Activity1Info.this, "car_guarantee_key_date_create"));
        etEventId.setText(function.getStringResource(Activity1Info.this, "car_guarantee_key_event_id"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not scans, and null contents mean
        // the scan was cancelled; in both cases the field keeps its text.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                etEventId.setText(result.getContents());
                if (etEventId.getText().toString().length() > 0) {
                    // Moves the cursor to the end of the scanned id.
                    etEventId.setSelection(etEventId.getText().toString().length());
                }
            }
        }
    }

    /**
     * setCancelable(false) keeps back presses and outside touches from closing this dialog, so it
     * closes only through its OK button.
     */
    public void showMessage(String title, String message){

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.alert_dialog_btn, null);

        alert.setCancelable(false);

        TextView tvTitle = dialogLayout.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        LinearLayout llBtnOk = dialogLayout.findViewById(R.id.btnOk);

        alert.setView(dialogLayout);

        final AlertDialog alertDialog = alert.create();

        llBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        alertDialog.show();

    }

    /**
     * Confirms leaving. The button held in llBtnOk, which is btnNo, only closes the dialog, while
     * btnYes sets result code 123 and finishes the activity.
     */
    public void showMessageBtn(){

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.alert_dialog_btns, null);

        alert.setCancelable(false);

        TextView tvTitle = dialogLayout.findViewById(R.id.tvTitle);
        tvTitle.setText("Завершение фотографирования");

        TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
        tvMessage.setText("Если вы хотите завершить фотографирование, то нажмите кнопку \"Завершить\", тогда данные по товару будут сохранены и вы сможете продолжить позже, а программа вернется в главное меню, если вы не хотите завершить, то нажмите кнопку \"Нет\"");

        LinearLayout llBtnOk = dialogLayout.findViewById(R.id.btnNo);
        LinearLayout llBtnYes = dialogLayout.findViewById(R.id.btnYes);

        alert.setView(dialogLayout);

        final AlertDialog alertDialog = alert.create();

        llBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        llBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(123);
                finish();
                alertDialog.cancel();
            }
        });

        alertDialog.show();

    }

    /**
     * Holds the screen until a choice is made. Declining sets result 123 and finishes, while
     * accepting runs deleteAllPhoto, which reports its outcome in a second dialog.
     */
    public void showMessageBtnDeleteAllPhoto(){

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.alert_dialog_btns, null);

        alert.setCancelable(false);

        TextView tvTitle = dialogLayout.findViewById(R.id.tvTitle);
        tvTitle.setText("Создано много фотографий");

        TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
        tvMessage.setText("Перед удалением всех фотографий выполните отправку данных и фотографий для созданных заявок, потому что после удаления их нельзя будет восстановить. Если вы хотите удалить, то нажмите \"Удалить все\", наче нажмите \"Нет\". После удаления, начните заявку заново.");

        LinearLayout llBtnNo = dialogLayout.findViewById(R.id.btnNo);
        LinearLayout llBtnYes = dialogLayout.findViewById(R.id.btnYes);

        TextView llBtnYesTv = dialogLayout.findViewById(R.id.tvLlBtnYes);
        llBtnYesTv.setText("Удалить все");

        alert.setView(dialogLayout);

        final AlertDialog alertDialog = alert.create();

        llBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setResult(123);
                finish();
                alertDialog.cancel();
            }
        });

        llBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAllPhoto();

                alertDialog.cancel();
            }
        });

        alertDialog.show();

    }

    /**
     * Empties the same folder that parseData counts, chosen by the same API-level test.
     */
    public void deleteAllPhoto(){

        Log.w("api", Build.VERSION.SDK_INT + "");
        File directory; // Get the directory for images
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            File subFolder = new File(directory, "CarGuaranteePhoto");
            if (subFolder.exists()) { //есть папка
                Log.w("AAA Старый", subFolder.list().length + "");

                // The listing is taken once, so each pass tries the next entry even if one fails.
                String[] entries = subFolder.list();
                int fileSize = entries.length;

                boolean deleted = true;
                for (int i = 0; i < fileSize; i++) {
                    // deleted stays true only if every delete returns true, so an empty folder
                    // reports success; File.delete returns false for a directory that still has
                    // contents.
                    deleted &= new File(subFolder, entries[i]).delete();
                }

                if (deleted)
                    showMessage("Удаление всех фотографий", "Все фотографии были успешно удалены, вы можете продолжить работу с приожением");
                else
                    showMessage("Удаление всех фотографий", "Не все фотографии удалось удалить");

            }

        }else{
            directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            if (directory.exists()) { //есть папка
                Log.w("AAA Новый", directory.list().length + "");

                // Same pattern as the older branch: one listing, each entry tried once.
                String[] entries = directory.list();
                int fileSize = entries.length;

                // Same rule as the older branch: one failed delete anywhere turns the result into
                // the partial-failure message.
                boolean deleted = true;
                for (int i = 0; i < fileSize; i++) {
                    deleted &= new File(directory, entries[i]).delete();
                }

                if (deleted)
                    showMessage("Удаление всех фотографий", "Все фотографии были успешно удалены, вы можете продолжить работу с приожением");
                else
                    showMessage("Удаление всех фотографий", "Не все фотографии удалось удалить");


            }

        }

    }

    /**
     * Returns the helper's connectivity answer and shows the offline dialog itself when the answer
     * is false, so callers only branch on the result.
     */
    private boolean CheckInternet() {
        if(function.isOnline(Activity1Info.this)){

            return true;
        }else {
            showMessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }

    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this screen closes
        // only through the next button or the dialogs that call finish.
        moveTaskToBack(true);
    }

}
