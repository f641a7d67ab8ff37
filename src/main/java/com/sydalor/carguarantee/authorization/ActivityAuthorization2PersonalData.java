/*
 * Lets the user either pick a saved user profile or enter a new one (last name, name, personal
 * code and optional CME login and password), and finishes with RESULT_OK once one is chosen or
 * accepted. The list of saved users is read from one stored string in onCreate via loadUsers, and
 * saveUsers writes it back after each add or delete. A new entry is first written to the
 * single-user keys. Its code is then sent to the server on a background thread, and the reply
 * returns on the UI thread to parseCheckPersonalCode, which adds the user only on the answer
 * ИСТИНА. While a request runs, llProgress is shown and back navigation is refused.
 */
package com.sydalor.carguarantee.authorization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.carguarantee.R;
import com.sydalor.carguarantee.adapters.AdapterItemUser;
import com.sydalor.carguarantee.api.Function;
import com.sydalor.carguarantee.api.Param;
import com.sydalor.carguarantee.items.ItemUser;

import java.util.ArrayList;

/**
 * Acts as the adapter's callback target, so taps on a row's data or delete control arrive here as
 * onItemDataClick or onItemDeleteClick with the row position.
 */
public class ActivityAuthorization2PersonalData extends AppCompatActivity implements AdapterItemUser.OnCallbackListener {

    private Function function = new Function();
    private InputMethodManager imm;

    /**
     * Backing list for adapterItemUser; loadUsers replaces this object, so the adapter must be
     * rebuilt whenever it is reassigned.
     */
    private ArrayList<ItemUser> itemUsers = new ArrayList<>();
    private AdapterItemUser adapterItemUser;

    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.llCmeData) LinearLayout llCmeData;
    @BindView(R.id.chbCme) CheckBox chbCme;

    @BindView(R.id.llListView) LinearLayout llListView;
    @BindView(R.id.scrollView) ScrollView scrollView;
    @BindView(R.id.etLastname) EditText etLastname;
    @BindView(R.id.etName) EditText etName;
    @BindView(R.id.etCode) EditText etCode;
    @BindView(R.id.etCmeLogin) EditText etCmeLogin;
    @BindView(R.id.etCmePassword) EditText etCmePassword;
    @BindView(R.id.llBtnNewUser) LinearLayout llBtnNewUser;
    @BindView(R.id.llBtnNext) LinearLayout llBtnNext;
    @BindView(R.id.listView) ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_2_personal_data);
        ButterKnife.bind(this);

        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Пользователи");
        TextView tvMessage = toolbar.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText("Если ранее вы уже указывали данные о себе, то выберите себя из исписка пользователей, иначе добавьте себя как нового пользователя");
        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard opened for the form before leaving, then goes through
                // onBackPressed so the in-progress guard still applies.
                imm.hideSoftInputFromWindow(etLastname.getWindowToken(), 0);
                onBackPressed();
            }
        });

        llBtnNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches from the saved-user list to the entry form and opens the keyboard on
                // the first field.
                llListView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                etLastname.requestFocus();
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        llBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: all three main fields non-empty, then the code length, then
                // the CME fields only when the box is checked; each failure shows a dialog and
                // stops.
                if (etLastname.getText().toString().length() > 0 && etName.getText().toString().length() > 0 && etCode.getText().toString().length() > 0) {
                    // The length must be exactly six characters: a five-character entry shows the
                    // error and empties etCode.
                    if (etCode.getText().toString().length() == 6) {
                        if (chbCme.isChecked()) {
                            if (etCmeLogin.getText().toString().length() > 0 && etCmePassword.getText().toString().length() > 0) {
                                String cmeLogin = etCmeLogin.getText().toString();
                                String cmePassword = etCmePassword.getText().toString();

                                // All five keys are written before the server check, so they hold
                                // the entered values even if the code is later rejected;
                                // parseCheckPersonalCode reads the CME pair back from these keys.
                                function.setStringResource(ActivityAuthorization2PersonalData.this, "car_guarantee_key_lastname", etLastname.getText().toString());
                                function.setStringResource(ActivityAuthorization2PersonalData.this, "car_guarantee_key_name", etName.getText().toString());
                                function.setStringResource(ActivityAuthorization2PersonalData.this, "car_guarantee_key_personal_code", etCode.getText().toString());
                                function.setStringResource(ActivityAuthorization2PersonalData.this, "car_guarantee_key_cme_login", cmeLogin);
                                function.setStringResource(ActivityAuthorization2PersonalData.this, "car_guarantee_key_cme_password", cmePassword);

                                CheckPersonalCode();
                            }
                            else
                                showMessage("Ошибка ввода данных CMExpert", "Указаны не все данные");
                        }
                        else {
                            function.setStringResource(ActivityAuthorization2PersonalData.this, "car_guarantee_key_lastname", etLastname.getText().toString());
                            function.setStringResource(ActivityAuthorization2PersonalData.this, "car_guarantee_key_name", etName.getText().toString());
                            function.setStringResource(ActivityAuthorization2PersonalData.this, "car_guarantee_key_personal_code", etCode.getText().toString());
                            // With the box unchecked, the text "false" is stored in place of the
                            // CME login and password.
                            function.setStringResource(ActivityAuthorization2PersonalData.this, "car_guarantee_key_cme_login", "false");
                            function.setStringResource(ActivityAuthorization2PersonalData.this, "car_guarantee_key_cme_password", "false");

                            CheckPersonalCode();
                        }
                    }
                    else {
                        showMessage("Ошибка ввода данных", "Персональный код состоит из 6 цифр");
                        etCode.setText("");
                    }
                }
                else
                    showMessage("Ошибка ввода данных", "Указаны не все данные");
            }
        });

        // The CME box and its block start hidden; when the box is unchecked, the login and
        // password fields are emptied so earlier input is not saved with the user.
        llCmeData.setVisibility(View.GONE);
        chbCme.setVisibility(View.GONE);
        chbCme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    llCmeData.setVisibility(View.VISIBLE);
                else {
                    llCmeData.setVisibility(View.GONE);
                    etCmeLogin.setText("");
                    etCmePassword.setText("");
                }
            }
        });

        // An empty list and adapter are attached first, so the ListView has an adapter even when
        // nothing is stored; loadUsers may replace both.
        itemUsers = new ArrayList<>();
        adapterItemUser = new AdapterItemUser(this, itemUsers);
        adapterItemUser.setCallbackListener(this);
        listView.setAdapter(adapterItemUser);

        loadUsers();
    }

    public void CheckPersonalCode() {
        // When offline, CheckInternet shows its dialog and nothing else happens: no request, and
        // the form stays visible.
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            // Hiding the form during the request stops a second Next tap, and the visible
            // llProgress makes onBackPressed refuse to leave.
            llData.setVisibility(View.GONE);

            // The POST runs off the UI thread; its answer is handed to parseCheckPersonalCode
            // through runOnUiThread because that method changes views.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Param> inputParams = new ArrayList<>();
                    // The request carries the key IsThisKeyCodeValid with an empty value plus the
                    // entered code as KeyUser.
                    inputParams.add(new Param("IsThisKeyCodeValid", ""));
                    inputParams.add(new Param("KeyUser", etCode.getText().toString()));

                    final String answerCheckPersonalCode = function.postRequest("https://app.service.example/api.php", inputParams);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseCheckPersonalCode("Проверка персонального кода", answerCheckPersonalCode);
                        }
                    });
                }
            });
            thread.start();
        }
    }

    public void parseCheckPersonalCode(String nameService, String answerRequest){
        Log.w("Парсинг", nameService);
        Log.w("Результат", answerRequest);
        // An answer equal to this text is treated as a failed request; unlike the other error
        // paths, this one keeps the entered code.
        if(!answerRequest.equals("Ошибка при выполнении пост запроса")){
            try {
                // On acceptance, the progress view is left showing because the activity finishes
                // straight away.
                if(answerRequest.equalsIgnoreCase("ИСТИНА")){
                    // The new user is kept only once the server has accepted the code.
                    itemUsers.add(new ItemUser(etLastname.getText().toString(), etName.getText().toString(), etCode.getText().toString(), function.getStringResource(this, "car_guarantee_key_cme_login"), function.getStringResource(this, "car_guarantee_key_cme_password")));
                    adapterItemUser.notifyDataSetChanged();
                    saveUsers();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                else if(answerRequest.equalsIgnoreCase("ЛОЖЬ")){
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMessage("Ошибка персонального кода", "Введенный вами персональный код не найден в базе, повторите ввод еще раз");
                    etCode.setText("");
                }
                else // any other answer is a server fault, handled as one below
                    throw new IllegalStateException(answerRequest);
            } catch (Exception e) {
                // Catches the exception thrown for unexpected answers as well as any failure while
                // adding or saving the user, then restores the form and clears the code.
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                showMessage("Ошибка работы с сервером", "Проблемы при проверке персонального кода");
                etCode.setText("");
            }
        }
        else{
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage("Ошибка работы с сервером", "Проблемы при выполнении запроса");
        }
    }

    @Override
    public void onItemDataClick(int pos) {
        // Copies the chosen user's five fields into the same keys that the Next path writes, then
        // finishes without any server check.
        function.setStringResource(this, "car_guarantee_key_lastname", itemUsers.get(pos).lastName);
        function.setStringResource(this, "car_guarantee_key_name", itemUsers.get(pos).name);
        function.setStringResource(this, "car_guarantee_key_personal_code", itemUsers.get(pos).personalCode);
        function.setStringResource(this, "car_guarantee_key_cme_login", itemUsers.get(pos).cmeLogin);
        function.setStringResource(this, "car_guarantee_key_cme_password", itemUsers.get(pos).cmePassword);

        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onItemDeleteClick(int pos) {
        // The removal is persisted at once; removing the last user makes saveUsers store "false".
        itemUsers.remove(pos);
        adapterItemUser.notifyDataSetChanged();
        saveUsers();
    }

    // All users are stored as one string, separated by '|'; "false" means no users
    private void saveUsers() {
        StringBuilder saver = new StringBuilder();
        if (itemUsers.size() > 0) {
            // With two users A and B, the loop writes "A|B", adding a separator only between
            // entries and none after the last.
            for (int i = 0; i < itemUsers.size(); i++) {
                saver.append(itemUsers.get(i).toString());
                if (i != itemUsers.size() - 1)
                    saver.append("|");
            }
            function.setStringResource(this, "car_guarantee_key_all_users", saver.toString());
        }
        else
            function.setStringResource(this, "car_guarantee_key_all_users", "false");
    }

    private void loadUsers() {
        String result = function.getStringResource(this, "car_guarantee_key_all_users");
        // The value "false" means no users are stored, so the empty list from onCreate stays in
        // place.
        if (!result.equals("false")) {
            // The pipe is escaped because split takes a regular expression, where a bare '|' would
            // split between every character.
            String[] res = result.split("\\|");
            itemUsers = new ArrayList<>();
            for (int i = 0; i < res.length; i++)
                itemUsers.add(new ItemUser(res[i]));

            // The adapter from onCreate was given the earlier list object, so a new adapter is
            // built over the new list; otherwise the ListView would keep showing the empty list.
            adapterItemUser = new AdapterItemUser(this, itemUsers);
            adapterItemUser.setCallbackListener(this);
            listView.setAdapter(adapterItemUser);
        }
    }

    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // The dialog cannot be dismissed by back or an outside tap; only the custom btnOk view
        // closes it.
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
        // While a request is in progress, back shows a toast instead of closing; otherwise the
        // screen finishes with RESULT_CANCELED.
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        else
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
    }
}
