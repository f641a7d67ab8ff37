package com.sydalor.carguarantee.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sydalor.carguarantee.R;
import com.sydalor.carguarantee.api.Function;
import com.sydalor.carguarantee.api.Param;

import java.util.ArrayList;

/**
 * Активность для фотографирования товара
 *
 */

public class Activity2DetailsList extends AppCompatActivity { // Создаем класс для второго окна
    /**
     * These fields are package-private so that Activity2DetailsList_ViewBinding, in the same
     * package, can assign them. They stay null until ButterKnife.bind runs.
     */
    LinearLayout llData;
    LinearLayout llProgress;

    LinearLayout llData2;
    LinearLayout llBtnTalePhoto;
    TextView tvPhotoNumCount;
    LinearLayout llBtnOk;

    TextView tvHelp0;
    TextView tvHelp1;
    TextView tvHelp2;
    TextView tvHelp3;
    TextView tvHelp4;
    ImageView ivHelp4;
    LinearLayout llBtnNextHelp;
    TextView tvBtnNextHelp;
    LinearLayout llBtnGo;

    /**
     * Request code for the photo screen. onActivityResult handles only results that carry this
     * code.
     */
    private final int START_ACTIVITY_ADD_PHOTO = 124;

    private Function function = new Function();

    /**
     * Photo paths in the order they were taken. setLastSaveData may replace this list with the
     * saved one.
     */
    private ArrayList<String> chooseUriPathes;

    /**
     * Index of the tip currently shown, from 0 to 4. At 4 the "next" button is hidden, so it stops
     * increasing.
     */
    private int helpCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_2_details_list);

        // Must run after setContentView. The binding looks the views up in the window, which has
        // them only once the layout is set.
        ButterKnife.bind(this);

        // Вывод кнопки в Toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Получаем макет в Toolbar
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle); // Получаем строку "Название окна"
        tvTitle.setText("2. Фотографии");

        TextView tvMessage = toolbar.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText("Создайте фотографии");

        // Задаем кнопку Назад
        ImageView btnNazad = toolbar.findViewById(R.id.ivBack);
        btnNazad.setVisibility(View.VISIBLE);
        btnNazad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed(); // Закрываем текущее окно
            }
        });

        // Задаем кнопку Выход
        ImageView btnExit = toolbar.findViewById(R.id.ivExit);
        btnExit.setVisibility(View.VISIBLE);
        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showMessageBtn(); // Вызываем окно с выбором действия
            }
        });

        // Start with an empty list, so counting and saving work even when nothing is restored.
        chooseUriPathes = new ArrayList<>();

        llBtnTalePhoto.setOnClickListener(new View.OnClickListener() { // При нажатии на кнопку "Сделать фото"
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity2DetailsList.this, ActivityAddDetailPhoto.class); // Создаем окно ActivityAddDetailPhoto
                startActivityForResult(intent, START_ACTIVITY_ADD_PHOTO); //Переходим на это окно
            }
        });
        llBtnOk.setOnClickListener(new View.OnClickListener() { // При нажатии на кнопку подтверждения
            @Override
            public void onClick(View view) {
                saveData();
                setResult(RESULT_OK);
                finish();
            }
        });

        // Initial state: the tips panel is visible with tip 0, and the photo panel and the "go"
        // button are hidden.
        llData.setVisibility(View.GONE);
        llData2.setVisibility(View.VISIBLE);
        tvHelp0.setVisibility(View.VISIBLE);
        tvHelp1.setVisibility(View.GONE);
        tvHelp2.setVisibility(View.GONE);
        tvHelp3.setVisibility(View.GONE);
        tvHelp4.setVisibility(View.GONE);
        ivHelp4.setVisibility(View.GONE);
        llBtnGo.setVisibility(View.GONE);

        llBtnNextHelp.setOnClickListener(new View.OnClickListener() { // При нажатии на кнопку "Далее" показываем следующий совет
            @Override
            public void onClick(View view) {
                helpCount++;
                // Each step hides the previous tip and shows the next one. Step 4 swaps the "next"
                // button for the "go" button, which ends the sequence.
                switch (helpCount){
                    case 1:
                        tvHelp0.setVisibility(View.GONE);
                        tvHelp1.setVisibility(View.VISIBLE);
                        tvBtnNextHelp.setText("Далее (Совет 2 из 5)");
                        break;
                    case 2:
                        tvHelp1.setVisibility(View.GONE);
                        tvHelp2.setVisibility(View.VISIBLE);
                        tvBtnNextHelp.setText("Далее (Совет 3 из 5)");
                        break;
                    case 3:
                        tvHelp2.setVisibility(View.GONE);
                        tvHelp3.setVisibility(View.VISIBLE);
                        tvBtnNextHelp.setText("Далее (Совет 4 из 5)");
                        break;
                    case 4:
                        tvHelp3.setVisibility(View.GONE);
                        tvHelp4.setVisibility(View.VISIBLE);
                        ivHelp4.setVisibility(View.VISIBLE);
                        llBtnNextHelp.setVisibility(View.GONE);
                        llBtnGo.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        llBtnGo.setOnClickListener(new View.OnClickListener() { // При нажатии на кнопку перехода к фотографированию
            @Override
            public void onClick(View view) {
                // Offline, CheckInternet shows its own dialog and the tips panel stays.
                if (CheckInternet()){
                    llData2.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    llBtnTalePhoto.setVisibility(View.VISIBLE);
                    llBtnOk.setVisibility(View.VISIBLE);
                    getData();
                }
            }
        });

        if (getIntent() != null) { // Получаем данные
            String startTag = getIntent().getExtras().getString("isStart"); // Получаем строку "isStart"
            // Boolean.valueOf(String) gives true only for "true" in any letter case. A missing or
            // other value counts as false.
            Boolean isStart = Boolean.valueOf(startTag); // Преобразуем её в значение типа boolean
            if (isStart){ // Получаем метку того, что это стартовое окно
                function.setStringResource(this,
                        "car_guarantee_key_last_screen",
                        "1"); // Метка запуска 1 окна
            }else { // Получаем метку того, что это другое окно, значит что переход был выполнен
                // A screen that is not the starting one restores the photo paths saved by
                // saveData.
                setLastSaveData();
            }
        }


    }

    /**
     * Sends the stored event id as the barcode. It updates the views only on the main thread,
     * after the request returns on the worker thread.
     */
    public void getData(){
        if (CheckInternet()){//Если есть интернет
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Param> params = new ArrayList<>(); // Создаем массив из названия и значения
                    params.add(new Param("GetArtByBarcode", "")); // Добавление элемента (GetArtByBarcode, "")
                    String eventId = function.getStringResource(Activity2DetailsList.this, "car_guarantee_key_event_id");
                    params.add(new Param("Barcode", eventId)); // Добавление элемента (Barcode, eventId)
                    final String answerJson = function.postRequest("https://app.example/api.php", params);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llProgress.setVisibility(View.GONE);
                            llData.setVisibility(View.VISIBLE);
                            // Отбрасываем первый и последний символ ответа
                            StringBuilder stringBuilder = new StringBuilder();
                            // Keeps everything except the first and last character. A 10-character
                            // answer gives 8 characters. An answer shorter than 2 characters gives
                            // an empty string.
                            for (int i = 1; i < answerJson.length() - 1; i++) {
                                stringBuilder.append(answerJson.charAt(i));
                            }
                            function.setStringResource(Activity2DetailsList.this,
                                    "car_guarantee_key_serial_number",
                                    stringBuilder.toString()); // Сохранили серийный номер
                            Log.w("Serial number", stringBuilder.toString());

                            // A "not found" answer hides both buttons, so the user cannot take or
                            // confirm photos for this item.
                            if (stringBuilder.toString().contains("Не найдена номенклатура по штрихкоду")){
                                showMessage("Внимание, ошибка", "Не найдена номенклатура по штрихкоду");
                                llBtnTalePhoto.setVisibility(View.GONE);
                                llBtnOk.setVisibility(View.GONE);
                            }else{
                                llBtnTalePhoto.setVisibility(View.VISIBLE);
                                llBtnOk.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each confirmed photo adds its path and then reopens the photo screen. Shooting continues
        // until that screen returns something other than RESULT_OK.
        if (requestCode == START_ACTIVITY_ADD_PHOTO && resultCode == RESULT_OK && data != null){ // Если мы пришли из активности, в которой осуществлялось фотографирование
            String chooseUri = data.getExtras().getString("chooseUri"); // Получаем путь к фотографии в памяти

            chooseUriPathes.add(chooseUri);
            tvPhotoNumCount.setText("(" + chooseUriPathes.size() + ")");

            if (chooseUriPathes.size() > 0){
                llBtnOk.setVisibility(View.VISIBLE);
            }

            Intent intent = new Intent(Activity2DetailsList.this, ActivityAddDetailPhoto.class); // Создаем окно ActivityAddDetailPhoto
            startActivityForResult(intent, START_ACTIVITY_ADD_PHOTO); //Переходим на это окно


        }
    }

    /** Сохранение путей всех фотографий об объекте
     *
     */
    public void saveData(){
        // Запишем в KEY_ALL_PHOTOS путь до всех фотографий
            StringBuilder stringBuilder = new StringBuilder();
            // Joins the paths with commas and no trailing comma, so ["a", "b"] becomes "a,b".
            // setLastSaveData splits on the same comma. A path that contains a comma would come
            // back as two entries.
            for (int i = 0; i < chooseUriPathes.size(); i++) {
                stringBuilder.append(chooseUriPathes.get(i));
                if (i != chooseUriPathes.size() - 1){
                    stringBuilder.append(",");
                }
            }


            function.setStringResource(this,
                    "car_guarantee_key_all_photos",
                    stringBuilder.toString()); // Сохранили пути к фотографиям
            Log.w("Activity2AllPhotos - saveData()", "Сохранение путей фотографий");
            Log.w("Activity2AllPhotos - KEY_ALL_PHOTOS", function.getStringResource(this, "car_guarantee_key_all_photos"));
    }

    /**
     * Restores the list written by saveData. An empty value and "false" both mean nothing was
     * stored, and the current list is kept.
     */
    public void setLastSaveData(){
        String arrayKeyAllPhotos = function.getStringResource(this,
                "car_guarantee_key_all_photos");
        if (!arrayKeyAllPhotos.equalsIgnoreCase("")
                && !arrayKeyAllPhotos.equalsIgnoreCase("false")) {
            // Если существуют сохраненные фотографии этого изделия, то загружаем их
            String[] arr = arrayKeyAllPhotos.split(",");
            chooseUriPathes = new ArrayList<>();

            for (int i = 0; i < arr.length; i++) {
                chooseUriPathes.add(arr[i]);
            }

            tvPhotoNumCount.setText("(" + chooseUriPathes.size() + ")");
            if (chooseUriPathes.size() > 0){
                llBtnOk.setVisibility(View.VISIBLE);
            }
            Log.w("Activity2AllPhotos - setLastSaveData()", "Загрузка сохраненных путей фотографий");
            Log.w("Activity2AllPhotos - chooseUriPathes", chooseUriPathes.toString());
        }
    }

    /**
        Функция запуска диалогового окна с сообщением
     * @param title         - Заголовок окна
     * @param message       - Сообщение в теле окна
     */
    public void showMessage(String title,String message){
        AlertDialog.Builder alert = new AlertDialog.Builder(this); // Создаем диалог alert из класса AlertDialog.Builder
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_dialog_btn, null); // Получаем параметры диалога из макета alert_dialog_btn
        // Not cancelable, so the back key does not close the dialog. Only the OK button does.
        alert.setCancelable(false);
        TextView tvTitle = view.findViewById(R.id.tvTitle); // Получаем строку "Название окна"
        tvTitle.setText(title); // Задаем текст заголовка окна
        TextView tvMessage = view.findViewById(R.id.tvMessage); // Получаем строку "Сообщение в окне"
        tvMessage.setText(message); // Задаем текст сообщения

        LinearLayout btnOk = view.findViewById(R.id.btnOk); // Получаем переменные и присваиваем к ним id для кнопки LinearLayout btnOk
        alert.setView(view); // Устанавливаем все значения из макета в диалоговое окно
        final AlertDialog finalAlert = alert.create(); // Создаем экземпляр диалогового окне

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAlert.cancel(); // При нажатии на кнопку закрываем диалоговое окно
            }
        });
        finalAlert.show(); // Показываем диалоговое окно
    }


    /**
        Функция запуска диалогового окна с сообщением и кнопками Да Нет
     */
    public void showMessageBtn() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this); // Создаем диалог alert из класса AlertDialog.Builder
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_dialog_btns, null); // Получаем параметры диалога из макета alert_dialog_btns
        // Only the two buttons can close this dialog.
        alert.setCancelable(false);
        TextView tvTitle = view.findViewById(R.id.tvTitle); // Получаем строку "Название окна"
        tvTitle.setText("Завершение фотографирования");
        TextView tvMessage = view.findViewById(R.id.tvMessage); // Получаем строку "Сообщение в окне"
        tvMessage.setText("Если вы хотите завершить фотографирование, то нажмите кнопку \"Завершить\", тогда данные по товару будут сохранены и вы сможете продолжить позже, а программа вернется в главное меню, если вы не хотите завершить, то нажмите кнопку \"Нет\"");

        LinearLayout btnNo = view.findViewById(R.id.btnNo); // Получаем переменные и присваиваем к ним id для кнопки 1 LinearLayout btnNo
        LinearLayout btnYes = view.findViewById(R.id.btnYes); // Получаем переменные и присваиваем к ним id для кнопки 2 LinearLayout btnYes
        alert.setView(view); // Устанавливаем все значения из макета в диалоговое окно

        final AlertDialog finalAlert = alert.create(); // Создаем экземпляр диалогового окне
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAlert.cancel(); // При нажатии на кнопку закрываем диалоговое окно
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData(); // the dialog promises that the photos taken so far are kept
                // A distinct result code, 123, that is neither RESULT_OK nor RESULT_CANCELED, so
                // the caller can tell an exit apart from confirm and back.
                setResult(123); // Устанавливаем результат активности
                finish(); // Завершаем актитвность
                finalAlert.cancel(); // При нажатии на кнопку закрываем диалоговое окно
            }
        });
        finalAlert.show(); // Показываем диалоговое окно
    }

    /**
     * Проверка на наличие интернета
     */
    private boolean CheckInternet() { // Если есть интернет, то возвращаем true
        if (function.isOnline(this)) { // Если интернет подключен, то выполняется проверка
            return  true;
        }else{
            showMessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
        }
        return false;
    }


    /**
     * Does not call super. The screen always closes with RESULT_CANCELED and does not save the
     * collected paths.
     */
    public void onBackPressed() { // Кнопка назад
            this.setResult(RESULT_CANCELED); // Устанавливаем результат активности
            finish(); // Закрываем окно
    }

}
