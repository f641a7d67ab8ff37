/*
 * Main list screen that shows the current user's saved requests and drives a three-step chain of
 * screens (Activity1Info, Activity2DetailsList, Activity3SendData) through startActivityForResult.
 * The request being edited lives in keys read and written through function, while all requests are
 * kept as one joined string under car_guarantee_key_all_requests. startNew opens the step named by
 * the stored last screen. onActivityResult moves forward on RESULT_OK, back on RESULT_CANCELED,
 * and saves the request when a send completes or on result code 123. Each save is followed by
 * loadAllRequest, which rebuilds both lists and the adapter, then by clearSavedData, which resets
 * the current-request keys.
 */
package com.sydalor.carguarantee.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sydalor.carguarantee.R;
import com.sydalor.carguarantee.adapters.AdapterItemRequest;
import com.sydalor.carguarantee.api.Function;
import com.sydalor.carguarantee.items.ItemRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Receives clicks from the two bound buttons through onClick, and row actions from
 * AdapterItemRequest through onItemDataClick and onItemDeleteClick.
 */
public class Activity0Start extends AppCompatActivity implements View.OnClickListener, AdapterItemRequest.OnCallbackListener {
    /**
     * Package-private so Activity0Start_ViewBinding can assign these views when ButterKnife.bind
     * runs in onCreate.
     */
    ListView listView;
    LinearLayout llSendAll;
    LinearLayout llBtnCreate;

    /**
     * Distinct request codes that onActivityResult uses to tell which step returned;
     * START_ACTIVITY_3_SENDDATA_ALL_REQUEST marks the batch send started by sendAllRequest.
     */
    private final int START_ACTIVITY_1_INFO = 9562, START_ACTIVITY_2_DETAILSLIST = 8458, START_ACTIVITY_3_SENDDATA = 4624, START_ACTIVITY_3_SENDDATA_ALL_REQUEST = 1562;

    private Function function = new Function();
    /**
     * itemsRequest holds every saved request, and itemsRequestShow holds only those whose
     * creatorFIO equals the current user's last name, name and personal code; adapter positions
     * refer to itemsRequestShow.
     */
    private ArrayList<ItemRequest> itemsRequest = new ArrayList<>(), itemsRequestShow = new ArrayList<>();
    private AdapterItemRequest adapterItemRequest;
    private AlertDialog alertList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_0_start);

        // Must run after setContentView so the bound views exist; llSendAll and llBtnCreate are
        // used just below.
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        CircleImageView ivPhoto = toolbar.findViewById(R.id.civPhoto);
        ivPhoto.setVisibility(View.VISIBLE);

        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Главное меню");
        TextView tvMessage = toolbar.findViewById(R.id.tvMessage);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(function.getStringResource(this, "car_guarantee_key_lastname") + " " + function.getStringResource(this, "car_guarantee_key_name"));

        // Hidden until loadAllRequest finds an unsent request that reached the last step.
        llSendAll.setVisibility(View.GONE);
        llSendAll.setOnClickListener(this);
        llBtnCreate.setOnClickListener(this);

        // An empty string or "false" means no request is in progress; only a stored step of "1" or
        // "2" resumes it at startup, while "0" just shows the list.
        String keyLastScreen = function.getStringResource(this, "car_guarantee_key_last_screen");
        if(!keyLastScreen.equalsIgnoreCase("") && !keyLastScreen.equalsIgnoreCase("false")) {
            if(keyLastScreen.equalsIgnoreCase("1") || keyLastScreen.equalsIgnoreCase("2")) {
                startNew();
            }
        }

        // Runs even when startNew has launched a step, so the list is ready when the user returns.
        loadAllRequest();
    }

    /**
     * Opens the step stored under car_guarantee_key_last_screen: 0 opens Activity1Info, 1 opens
     * Activity2DetailsList and 2 opens Activity3SendData; any other number opens nothing. When
     * car_guarantee_key_is_first_request reads "false", the flag is first set to "true" and the
     * step reset to "0", which overrides any step just copied by onItemDataClick.
     */
    private void startNew() {
        if(function.getStringResource(this, "car_guarantee_key_is_first_request").equalsIgnoreCase("false")) {
            Log.w("Activity0Start", "Первый запуск заявки");
            function.setStringResource(this, "car_guarantee_key_is_first_request", "true");
            function.setStringResource(this, "car_guarantee_key_last_screen", "0");
        }

        // Integer.valueOf throws NumberFormatException unless the stored step is a plain integer,
        // so every writer of this key must store digits.
        switch(Integer.valueOf(function.getStringResource(this, "car_guarantee_key_last_screen"))) {
            case 0:
                Intent intent1 = new Intent(Activity0Start.this, Activity1Info.class);
                intent1.putExtra("isStart", "true");
                startActivityForResult(intent1, START_ACTIVITY_1_INFO);
                break;
            case 1:
                Intent intent2 = new Intent(Activity0Start.this, Activity2DetailsList.class);
                intent2.putExtra("isStart", "true");
                startActivityForResult(intent2, START_ACTIVITY_2_DETAILSLIST);
                break;
            case 2:
                Intent intent3 = new Intent(Activity0Start.this, Activity3SendData.class);
                intent3.putExtra("isStart", "true");
                // status "false" marks a single send, while the batch send in sendAllRequest
                // passes "true".
                intent3.putExtra("status", "false");
                startActivityForResult(intent3, START_ACTIVITY_3_SENDDATA);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.llSendAll:
                sendAllRequest();
                break;
            case R.id.llBtnCreate:
                startNew();
                break;
        }
    }

    /**
     * Picks the first shown request that reached step "2" and is still "Неотправлена", copies its
     * fields into the current-request keys and opens Activity3SendData in batch mode; with no such
     * request nothing happens.
     */
    private void sendAllRequest() {
        ItemRequest itemRequest = null;

        for(int i = 0; i < itemsRequestShow.size(); i++) {
            if(itemsRequestShow.get(i).last_screen.equals("2") && itemsRequestShow.get(i).requestStatus.equals("Неотправлена")) {
                itemRequest = itemsRequestShow.get(i);
                break;
            }
        }

        if(itemRequest != null) {
            function.setStringResource(this, "car_guarantee_key_last_screen", itemRequest.last_screen);
            function.setStringResource(this, "car_guarantee_key_event_id", itemRequest.event_id);
            function.setStringResource(this, "car_guarantee_key_time_create", itemRequest.create_time);
            function.setStringResource(this, "car_guarantee_key_date_create", itemRequest.create_date);
            function.setStringResource(this, "car_guarantee_key_serial_number", itemRequest.serial_number);
            function.setStringResource(this, "car_guarantee_key_all_photos", itemRequest .all_photos);

            Intent intent = new Intent(Activity0Start.this, Activity3SendData.class);
            intent.putExtra("isStart", "true");
            intent.putExtra("status", "true");
            // The chosen request is itself a match, so this is the number of matches left after
            // it; with three unsent requests the extra is "2".
            intent.putExtra("requestCount", getNoSendRequest());
            startActivityForResult(intent, START_ACTIVITY_3_SENDDATA_ALL_REQUEST);
        }
    }

    @Override
    public void onItemDataClick(int index) {
        // index is a position in itemsRequestShow, the list the adapter was built from, not in
        // itemsRequest.
        ItemRequest itemRequest = itemsRequestShow.get(index);

        // Loads the tapped request into the current-request keys so that startNew reopens it at
        // its stored step.
        function.setStringResource(this, "car_guarantee_key_last_screen", itemRequest.last_screen);
        function.setStringResource(this, "car_guarantee_key_event_id", itemRequest.event_id);
        function.setStringResource(this, "car_guarantee_key_time_create", itemRequest.create_time);
        function.setStringResource(this, "car_guarantee_key_date_create", itemRequest.create_date);
        function.setStringResource(this, "car_guarantee_key_serial_number", itemRequest.serial_number);
        function.setStringResource(this, "car_guarantee_key_all_photos", itemRequest.all_photos);

        startNew();
    }

    @Override
    public void onItemDeleteClick(int index) {
        // Finds the entry by event_id because itemsRequest also holds other users' requests, so
        // its positions differ; only the first match is removed.
        for(int i = 0; i < itemsRequest.size(); i++) {
            if(itemsRequest.get(i).event_id.equals(itemsRequestShow.get(index).event_id)) {
                itemsRequest.remove(i);
                break;
            }
        }

        // Saving must come before loading, because loadAllRequest rebuilds both lists from the
        // stored string and an unsaved removal would reappear.
        saveAllRequest();
        loadAllRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Parsed once for all branches, under the same integer rule as in startNew.
        int lastScreen = Integer.valueOf(function.getStringResource(this, "car_guarantee_key_last_screen"));
        switch(requestCode) {
            case START_ACTIVITY_1_INFO: {
                if (resultCode == RESULT_OK) { // Переходим на следующую вкладку
                    Intent intent = new Intent(Activity0Start.this, Activity2DetailsList.class);
                    // With lastScreen 0 or 1 the details step is new and gets isStart "true"; with
                    // 2 the request has already passed it, so it gets "false".
                    if(lastScreen <= 1) {
                        intent.putExtra("isStart", "true");
                    } else if(lastScreen > 1) {
                        intent.putExtra("isStart", "false");
                    }
                    startActivityForResult(intent, START_ACTIVITY_2_DETAILSLIST);
                } else if(resultCode == 123) {
                    // Code 123 from the first step discards the current-request keys without
                    // saving anything.
                    clearSavedData();
                }
                break;
            }
            case START_ACTIVITY_2_DETAILSLIST: {
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(Activity0Start.this, Activity3SendData.class);
                    // Same rule one step later: a stored step of 2 or lower gives isStart "true",
                    // and 3 or higher gives "false".
                    if(lastScreen <= 2) {
                        intent.putExtra("isStart", "true");
                    } else if(lastScreen > 2) {
                        intent.putExtra("isStart", "false");
                    }
                    intent.putExtra("status", "false");
                    startActivityForResult(intent, START_ACTIVITY_3_SENDDATA);
                } else if (resultCode == RESULT_CANCELED) { // Возврат на 1 вкладку
                    Intent intent = new Intent(Activity0Start.this, Activity1Info.class);
                    intent.putExtra("isStart", "false");
                    startActivityForResult(intent, START_ACTIVITY_1_INFO);
                } else if(resultCode == 123) {
                    // Order matters: saveNewRequest reads the current-request keys, so
                    // clearSavedData must come after it, and loadAllRequest refreshes the list
                    // with the saved entry.
                    saveNewRequest("Неотправлена");
                    loadAllRequest();
                    clearSavedData();
                }
                break;
            }
            case START_ACTIVITY_3_SENDDATA: {
                if (resultCode == RESULT_OK) {
                    // A completed send stores the request as "Отправлена", with the same save,
                    // reload and clear order as above.
                    saveNewRequest("Отправлена");
                    loadAllRequest();
                    clearSavedData();
                } else if (resultCode == RESULT_CANCELED) { // Возврат на 2 вкладку
                    Intent intent = new Intent(Activity0Start.this, Activity2DetailsList.class);
                    intent.putExtra("isStart", "false");
                    startActivityForResult(intent, START_ACTIVITY_2_DETAILSLIST);
                } else if(resultCode == 123) {
                    saveNewRequest("Неотправлена");
                    loadAllRequest();
                    clearSavedData();
                }
                break;
            }
            case START_ACTIVITY_3_SENDDATA_ALL_REQUEST: {
                // On success the sent request is stored as "Отправлена"; code 123 stores it as
                // "Неотправлена" and ends the batch, and any other result ends it without saving.
                if (resultCode == RESULT_OK) {
                    saveNewRequest("Отправлена");
                    loadAllRequest();
                    clearSavedData();

                    // Must follow loadAllRequest. The just-sent request is now "Отправлена" in
                    // itemsRequestShow, so this call picks a different one or stops.
                    sendAllRequest();
                } else if(resultCode == 123) {
                    saveNewRequest("Неотправлена");
                    loadAllRequest();
                    clearSavedData();
                }
                break;
            }
        }
    }

    /**
     * Builds an ItemRequest from the current-request keys and the user's name and personal code,
     * drops the first stored request with the same event_id, appends the new one and saves the
     * whole list, so a resaved request moves to the end.
     */
    private void saveNewRequest(String status) {
        // This string must match the filter in loadAllRequest exactly, or the request is hidden
        // from its creator.
        String fio = function.getStringResource(this, "car_guarantee_key_lastname") + " " + function.getStringResource(this, "car_guarantee_key_name") + " " + function.getStringResource(this, "car_guarantee_key_personal_code");   // Запоминаем ФИО сотрудника
        String last_screen = function.getStringResource(this, "car_guarantee_key_last_screen");
        String event_id = function.getStringResource(this, "car_guarantee_key_event_id");
        String create_time = function.getStringResource(this, "car_guarantee_key_time_create");
        String create_date = function.getStringResource(this, "car_guarantee_key_date_create");
        String serial_number = function.getStringResource(this, "car_guarantee_key_serial_number");
        String all_photos = function.getStringResource(this, "car_guarantee_key_all_photos");
        ItemRequest itemRequest = new ItemRequest(status, fio, last_screen, event_id, create_time, create_date, serial_number, all_photos);

        for(int i = 0; i < itemsRequest.size(); i++) { // Удаляем заявку с тем же event_id, если она уже есть в списке
            if(itemsRequest.get(i).event_id.equals(itemRequest.event_id)) {
                itemsRequest.remove(i);
                break;
            }
        }

        itemsRequest.add(itemRequest);
        saveAllRequest();
    }

    /**
     * Joins every request's toString with the separator "***Заявка" and stores the result under
     * car_guarantee_key_all_requests; loadAllRequest splits on the same text, so both must change
     * together. An empty list stores an empty string, which loadAllRequest treats as no requests.
     */
    private void saveAllRequest() {
        StringBuilder stringBuilder = new StringBuilder();

        for(int i = 0; i < itemsRequest.size(); i++) {
            stringBuilder.append(itemsRequest.get(i).toString());
            // The separator is skipped after the last item, so the joined text holds one separator
            // fewer than there are requests.
            if(i != itemsRequest.size() - 1) {
                stringBuilder.append("***Заявка");
            }
        }
        function.setStringResource(this, "car_guarantee_key_all_requests", stringBuilder.toString());

        Log.w("Activity0Start", "Проверка после сохранения всех заявок");
        Log.w("KEY_ALL_REQUESTS", function.getStringResource(this, "car_guarantee_key_all_requests"));
    }

    /**
     * Rebuilds both lists from the stored string, keeps only the current user's entries and
     * installs a fresh adapter over itemsRequestShow; the list objects are replaced, so any
     * reference to the old lists goes stale.
     */
    private void loadAllRequest() {
        itemsRequest = new ArrayList<>();
        itemsRequestShow = new ArrayList<>();

        // Читаем все заявки, которые были сохранены
        if(!function.getStringResource(this, "car_guarantee_key_all_requests").equals("") && !function.getStringResource(this, "car_guarantee_key_all_requests").equals("false")) {
            // The asterisks are escaped because split takes a regular expression.
            String[] requestList = function.getStringResource(this, "car_guarantee_key_all_requests").split("\\*\\*\\*Заявка");
            for (int i = 0; i < requestList.length; i++) {
                itemsRequest.add(new ItemRequest(requestList[i]));
            }
        }

        for(int i = 0; i < itemsRequest.size(); i++) {  // Выбираем только свои заявки
            // Other users' requests stay in itemsRequest, so later saves keep them in the stored
            // string.
            if(itemsRequest.get(i).creatorFIO.equals(function.getStringResource(this, "car_guarantee_key_lastname") + " " + function.getStringResource(this, "car_guarantee_key_name") + " " + function.getStringResource(this, "car_guarantee_key_personal_code"))) {
                itemsRequestShow.add(itemsRequest.get(i));
            }
        }

        adapterItemRequest = new AdapterItemRequest(this, itemsRequestShow);
        adapterItemRequest.setCallbackListener(this);
        listView.setAdapter(adapterItemRequest);

        // Reset first so the button reflects only the reloaded data.
        llSendAll.setVisibility(View.GONE);
        if(itemsRequestShow.size() > 0) {
            for(int i = 0; i < itemsRequestShow.size(); i++) {  // Ищем неотправленные заявки
                if(itemsRequestShow.get(i).last_screen.equals("2") && itemsRequestShow.get(i).requestStatus.equals("Неотправлена")) {
                    llSendAll.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            llSendAll.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the current-request keys to step "0" and the "false" marker, which onCreate reads as
     * nothing to resume; car_guarantee_key_is_first_request and the stored request list are left
     * unchanged.
     */
    private void clearSavedData() {
        function.setStringResource(this, "car_guarantee_key_last_screen", "0");
        function.setStringResource(this, "car_guarantee_key_event_id", "false");
        function.setStringResource(this, "car_guarantee_key_time_create", "false");
        function.setStringResource(this, "car_guarantee_key_date_create", "false");
        function.setStringResource(this, "car_guarantee_key_serial_number", "false");
        function.setStringResource(this, "car_guarantee_key_all_photos", "false");
    }

    /**
     * Shows a non-cancelable dialog built from alert_dialog_btn; only its OK view closes it.
     */
    private void showMessage(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        alert.setCancelable(false);
        TextView tvTitle = mView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = mView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        LinearLayout btnOk = mView.findViewById(R.id.btnOk);

        alert.setView(mView);

        final AlertDialog alertDialog = alert.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Counts shown requests at step "2" with status "Неотправлена", starting from -1, so the
     * result is one less than the number of matches: three matches give "2" and one gives "0".
     */
    private String getNoSendRequest() {
        int number = -1;
        for(int i = 0; i < itemsRequestShow.size(); i++) {
            if(itemsRequestShow.get(i).last_screen.equals("2") && itemsRequestShow.get(i).requestStatus.equals("Неотправлена")) {
                number++;
            }
        }

        return "" + number;
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so the back key never closes this
        // list screen.
        moveTaskToBack(true);
    }
}
