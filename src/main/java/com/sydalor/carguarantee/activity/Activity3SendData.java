/*
 * Uploads the photos gathered earlier to a server, one HTTP request per photo, and shows the
 * progress and outcome on screen. onCreate loads the comma-separated photo list through setData.
 * Depending on the "status" extra, it then either starts sending at once or shows an offline
 * warning. sendData builds the parameters for the current photo and posts them on a background
 * thread, then hands the reply to parseData on the UI thread. parseData advances currentSendPhoto
 * and calls sendData again until the last photo succeeds, so the two methods share photosUris and
 * that index. Whether the Next button is visible doubles as the busy flag that onBackPressed
 * reads.
 */
package com.sydalor.carguarantee.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.sydalor.carguarantee.R;
import com.sydalor.carguarantee.api.Function;
import com.sydalor.carguarantee.api.Param;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class Activity3SendData extends AppCompatActivity {

    /**
     * Filled by the generated Activity3SendData_ViewBinding during ButterKnife.bind in onCreate;
     * they stay null until that call.
     */
    LinearLayout llProgress;
    LinearLayout llData;
    LinearLayout llBtnNext;
    CheckBox chBox1;
    CheckBox chBox2;
    ProgressBar progressBar1;
    ProgressBar progressBar2;
    TextView tvSend2;
    private TextView tvMessage;
    private ImageView ivBack, ivExit;
    /**
     * One helper instance serves every settings read and write, the connectivity check and the
     * server post in this activity.
     */
    private Function function = new Function();
    private String status, requestCount;
    /**
     * Photo URI strings from the stored list; an entry equal to "false" (any case) is sent without
     * a Picture parameter.
     */
    private String[] photosUris;
    /**
     * Index into photosUris of the photo currently being sent; Next resets it to 0 and parseData
     * advances it after each ok reply.
     */
    private int currentSendPhoto;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_3_send_data);
        // Must run before the listeners below touch llBtnNext, because the binding is what assigns
        // that field.
        ButterKnife.bind(this);
        Toolbar tool = findViewById(R.id.toolbar);
        setSupportActionBar(tool);
        TextView tvToolbar = tool.findViewById(R.id.tvTitle);
        tvToolbar.setText("3. Отправление данных");
        tvMessage = tool.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText("Выполните отправление собранных данных и фотографий");
        ivBack = tool.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ivExit = tool.findViewById(R.id.ivExit);
        ivExit.setVisibility(View.VISIBLE);
        ivExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessageBtn();
            }
        });
        // Next always restarts from the first photo, so a retry after an error re-sends every
        // photo.
        llBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSendPhoto = 0;
                sendData();
            }
        });
        function.setStringResource(Activity3SendData.this, "car_guarantee_key_last_screen", "2");
        // Must run before sendData, which indexes photosUris.
        setData();
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // A "status" of "true" starts the upload immediately and later lets a full success
            // finish with RESULT_OK without a dialog; any other value only warns that a connection
            // is needed.
            status = bundle.getString("status");
            if (status.equals("true"))
                sendData();
            else
                showMessage("Внимание, интернет", "Требуется перед отправкой данных войти в зону действия сети интернет");
            // Defaults to the string "false" when the extra is absent; any other value is appended
            // to the header text as the count of remaining requests.
            requestCount = bundle.getString("requestCount", "false");
            if (!requestCount.equals("false"))
                tvMessage.setText("Выполняется отправление собранных данных и фотографий, кроме отправляемой в данный момент заявки осталось еще: " + requestCount);
        }
    }

    public void setData() {
        String all_photos = function.getStringResource(Activity3SendData.this, "car_guarantee_key_all_photos");
        // The stored value is a single comma-separated string; for example "u1,u2,u3" gives three
        // entries and "u1,,u3" keeps an empty middle entry.
        photosUris = all_photos.split(",");
    }

    /**
     * Offline, it shows a dialog and shows Next, back and exit again. Otherwise it hides them until
     * parseData restores them, and onBackPressed uses that hidden state to refuse leaving.
     */
    public void sendData() {
        if (CheckInternet()) {
            chBox2.setChecked(false);
            // The label is 1-based; with currentSendPhoto 1 and three photos it reads (2/3).
            tvSend2.setText("2) Передача данных (" + (currentSendPhoto + 1) + "/" + photosUris.length + ")");
            // Hiding Next, back and exit marks the screen busy until parseData shows them again.
            llBtnNext.setVisibility(View.GONE);
            ivBack.setVisibility(View.GONE);
            ivExit.setVisibility(View.GONE);
            chBox2.setVisibility(View.GONE);
            progressBar2.setVisibility(View.VISIBLE);
            // Bitmap loading and the post run off the UI thread; every result returns through
            // runOnUiThread because parseData changes views.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Param> params = new ArrayList<>();
                    params.add(new Param("AddPicToDocBarcode", ""));
                    Log.w("Activity5SendDataPhoto - Barcode", function.getStringResource(Activity3SendData.this, "car_guarantee_key_event_id"));
                    Log.w("Activity5SendDataPhoto - NamePic", "Картинка");
                    Log.w("Activity5SendDataPhoto - Comment", "Нет комментария");
                    Log.w("Activity5SendDataPhoto - Picture", photosUris[currentSendPhoto]);
                    Log.w("Activity5SendDataPhoto - AutorisedUserID", function.getStringResource(Activity3SendData.this, "car_guarantee_key_personal_code"));
                    // The barcode sent is the stored event id.
                    String barcode = function.getStringResource(Activity3SendData.this, "car_guarantee_key_event_id");
                    params.add(new Param("Barcode", barcode));
                    params.add(new Param("DelAllPic", "0"));
                    params.add(new Param("NamePic", "Картинка"));
                    params.add(new Param("NotUnload", "0"));
                    params.add(new Param("Comment", "Нет комментария"));
                    String personalCode = function.getStringResource(Activity3SendData.this, "car_guarantee_key_personal_code");
                    params.add(new Param("AutorisedUserID", personalCode));
                    // For an entry equal to "false", only the metadata fields are posted.
                    if (!photosUris[currentSendPhoto].equalsIgnoreCase("false")) {
                        try {
                            // The photo is loaded, PNG-encoded and then Base64-encoded; PNG is
                            // lossless, so the quality argument 40 has no effect.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(photosUris[currentSendPhoto]));
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 40, stream);
                            String imageString = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                            // Safe to release here because the bytes are already in the stream.
                            bitmap.recycle();
                            params.add(new Param("Picture", imageString));
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    parseData("Picture", e.toString());
                                }
                            });
                            return;
                        }
                    }
                    // Blocking call; whatever string it returns is handed to parseData.
                    final String jsonAnswer = function.postRequest("https://app.company.example/api.php", params);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseData("All Data", jsonAnswer);
                        }
                    });
                }
            }).start();
        } else {
            // CheckInternet has already shown its dialog; this only brings the controls back so
            // the user can retry or leave.
            llBtnNext.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.VISIBLE);
            ivExit.setVisibility(View.VISIBLE);
            chBox2.setVisibility(View.VISIBLE);
            progressBar2.setVisibility(View.GONE);
        }
    }

    public void parseData(String name, String data) {
        final String TAG_STATUS = "Status";
        final String STATUS_OK = "ok";
        final String TAG_STATUS_FALSE = "false";
        final String TAG_COMMENT = "comment";
        // This local shadows the field; this.status below is the launch extra, not the server
        // reply.
        String status;
        Log.w("Activity3SendData - " + name, data);
        try {
            JSONObject jsonMain = new JSONObject(data);
            status = jsonMain.getString(TAG_STATUS);
            if (status.equalsIgnoreCase(STATUS_OK)) {
                // Photos are sent one request at a time; continue with the next one
                if (currentSendPhoto < photosUris.length - 1) {
                    currentSendPhoto++;
                    sendData();
                } else {
                    // The final label shows the full count, for example (3/3).
                    tvSend2.setText("2) Передача данных (" + (currentSendPhoto + 1) + "/" + photosUris.length + ")");
                    llBtnNext.setVisibility(View.VISIBLE);
                    ivBack.setVisibility(View.VISIBLE);
                    ivExit.setVisibility(View.VISIBLE);
                    chBox2.setVisibility(View.VISIBLE);
                    chBox2.setChecked(true);
                    progressBar2.setVisibility(View.GONE);
                    // Launched with status "true", the screen closes on its own; otherwise the
                    // success dialog's OK button closes it.
                    if (this.status.equals("true")) {
                        setResult(RESULT_OK);
                        finish();
                    } else
                        showMessageEnd("Успех", "Данные были успешно отправлены");
                }
            } else if (status.equalsIgnoreCase(TAG_STATUS_FALSE)) {
                // Error paths reset the label to (0/0) but leave currentSendPhoto unchanged; Next
                // sets it back to 0.
                tvSend2.setText("2) Передача данных (0/0)");
                llBtnNext.setVisibility(View.VISIBLE);
                ivBack.setVisibility(View.VISIBLE);
                ivExit.setVisibility(View.VISIBLE);
                chBox2.setVisibility(View.VISIBLE);
                chBox2.setChecked(false);
                progressBar2.setVisibility(View.GONE);
                // If the reply has no comment field, getString throws and the catch below shows
                // the generic error instead.
                data = jsonMain.getString(TAG_COMMENT);
                showMessage("Ошибка", data);
            }
        } catch (Exception e) {
            tvSend2.setText("2) Передача данных (0/0)");
            llBtnNext.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.VISIBLE);
            ivExit.setVisibility(View.VISIBLE);
            chBox2.setVisibility(View.VISIBLE);
            chBox2.setChecked(false);
            progressBar2.setVisibility(View.GONE);
            e.printStackTrace();
            showMessage("Ошибка работы с сервером", "Ошибка при отправлении данных");
        }
    }

    public void showMessage(String title, String message) {
        // Not cancelable, so only the OK button closes this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);
        TextView tvTitle1 = view.findViewById(R.id.tvTitle);
        TextView tvMessage1 = view.findViewById(R.id.tvMessage);
        tvTitle1.setText(title);
        tvMessage1.setText(message);
        LinearLayout btnOk = view.findViewById(R.id.btnOk);
        builder.setView(view);
        final AlertDialog finalAlert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * Same layout as showMessage, but OK also ends the activity with RESULT_OK.
     */
    public void showMessageEnd(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);
        TextView tvTitle1 = view.findViewById(R.id.tvTitle);
        TextView tvMessage1 = view.findViewById(R.id.tvMessage);
        tvTitle1.setText(title);
        tvMessage1.setText(message);
        LinearLayout btnOk = view.findViewById(R.id.btnOk);
        builder.setView(view);
        final AlertDialog finalAlert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * Yes finishes with result code 123, which differs from RESULT_OK and RESULT_CANCELED, so the
     * caller can tell this exit apart.
     */
    public void showMessageBtn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);
        builder.setCancelable(false);
        TextView tvTitle1 = view.findViewById(R.id.tvTitle);
        TextView tvMessage1 = view.findViewById(R.id.tvMessage);
        tvTitle1.setText("Завершение аренды");
        tvMessage1.setText("Если вы хотите завершить аренду, то нажмите кнопку \"Завершить\", тогда данные по аренде будут сохранены и вы сможете продолжить ее позже, а программа вернется в главное меню, если вы не хотите завершить аренду, то нажмите кнопку \"Нет\"");
        LinearLayout btnNo = view.findViewById(R.id.btnNo);
        LinearLayout btnYes = view.findViewById(R.id.btnYes);
        builder.setView(view);
        final AlertDialog finalAlert = builder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(123);
                finish();
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * Shows the offline dialog itself whenever it returns false, so callers only restore their
     * controls.
     */
    private boolean CheckInternet() {
        if (function.isOnline(Activity3SendData.this)) {
            return true;
        } else {
            showMessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // A visible Next button means no request is in progress; otherwise leaving is refused with
        // a short toast.
        if (llBtnNext.getVisibility() == View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        } else
            Toast.makeText(Activity3SendData.this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
    }
}
