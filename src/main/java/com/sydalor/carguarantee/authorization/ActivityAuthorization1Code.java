/*
 * Asks for the access code on first start and checks it with the server on a worker thread. Next
 * passes a non-empty code to CheckAccessCode, which checks the network, swaps the form for the
 * progress view and posts the code. The answer comes back to the UI thread in
 * parseCheckAccessCode. While the progress view shows, back is refused with a toast, so the screen
 * cannot end during a request.
 */
package com.sydalor.carguarantee.authorization;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.carguarantee.R;
import com.sydalor.carguarantee.api.Function;
import com.sydalor.carguarantee.api.Param;

import java.util.ArrayList;

/**
 * First start only: the access code is checked with the server. Once it is accepted,
 * car_guarantee_key_is_first_start becomes "true" and the screen ends with RESULT_OK.
 */
public class ActivityAuthorization1Code extends AppCompatActivity {

    /**
     * Holds no state; it is used for the network check, the POST and the stored first-start flag.
     */
    private Function function = new Function();

    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.etCode) EditText etCode;
    @BindView(R.id.llBtnNext) LinearLayout llBtnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_1_code);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Код доступа");
        TextView tvMessage = toolbar.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText("При первом запуске приложения введите код доступа, выданный компанией");
        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        llBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, so any typed text, spaces included, goes to the
                // server.
                if (etCode.getText().toString().length() > 0)
                    CheckAccessCode();
                else
                    showMessage("Ошибка ввода данных", "Указаны не все данные");
            }
        });
    }

    public void CheckAccessCode() {
        // When offline, CheckInternet has already shown its dialog, nothing is sent and the form
        // stays visible.
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            // The code is read on the UI thread before the worker starts, so the worker never
            // touches the EditText.
            final String accessCode = etCode.getText().toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Param> inputParams = new ArrayList<>();
                    // The IsThisAccessCodeValid field with an empty value selects the check on the
                    // server, and the code itself goes as AccessCode.
                    inputParams.add(new Param("IsThisAccessCodeValid", ""));
                    inputParams.add(new Param("AccessCode", accessCode));

                    final String answerCheckAccessCode = function.postRequest("https://app.company.example/api.php", inputParams);
                    // parseCheckAccessCode changes views, so the answer is handed back to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseCheckAccessCode("Проверка кода доступа", answerCheckAccessCode);
                        }
                    });
                }
            }).start();
        }
    }

    public void parseCheckAccessCode(String nameService, String answerRequest) {
        Log.w("Парсинг", nameService);
        Log.w("Результат", answerRequest);
        // The form returns before the answer is examined. Any answer other than the error text,
        // ИСТИНА or ЛОЖЬ leaves the editable form with no message.
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
        // This is exactly the text postRequest returns on any exception, including an error status
        // from the server.
        if (answerRequest.equals("Ошибка при выполнении пост запроса")) {
            showMessage("Ошибка работы с сервером", "Проблемы при выполнении запроса");
        }
        else if (answerRequest.equalsIgnoreCase("ИСТИНА")) {
            // The flag goes into the app's preferences before RESULT_OK is set, so it outlives
            // this screen.
            function.setStringResource(this, "car_guarantee_key_is_first_start", "true");
            setResult(Activity.RESULT_OK);
            finish();
        }
        else if (answerRequest.equalsIgnoreCase("ЛОЖЬ")) {
            // Both ИСТИНА and ЛОЖЬ are compared ignoring case.
            showMessage("Ошибка кода доступа", "Введенный вами код доступа не найден, повторите ввод еще раз");
            // A rejected code is cleared so it is typed anew.
            etCode.setText("");
        }
    }

    /**
     * Builds a dialog from alert_dialog_btn that back and outside taps cannot dismiss because of
     * setCancelable(false); only its OK button closes it.
     */
    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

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
     * Returns false after showing the offline dialog, so callers need not report it themselves.
     */
    private boolean CheckInternet() {
        if (function.isOnline(this))
            return true;
        else {
            showMessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // A visible progress view means a request is running. Leaving is allowed only when it is
        // hidden, and then the screen ends with RESULT_CANCELED.
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        else
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
    }
}
