/*
 * Walks a request through its three steps as the main menu opens them. Step 1 takes the time from
 * the server and an event id, step 2 looks up the serial number and takes photos, and step 3
 * uploads them. Each screen is opened from the intent the previous one started, and results are
 * handed back with returnTo, so the tests drive the same chain of screens Android would. The
 * failure cases use a server that answers everything with one text, a dropped network, and a
 * folder holding too many photo files.
 */
package com.sydalor.carguarantee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sydalor.carguarantee.R;
import com.sydalor.carguarantee.ScreenTestBase;
import com.sydalor.carguarantee.items.ItemRequest;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class RequestStepsTest extends ScreenTestBase {

    @Before
    public void signedIn() {
        storeCurrentUser();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * setText still runs any text watcher of the field, which the VIN uppercasing check relies on.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The main menu's Create, then step 1 once its time request has answered. */
    private Activity1Info stepOne(Activity0Start menu) throws Exception {
        // Create starts step 1, whose time request runs on a worker; the progress view hides once
        // the answer is posted back.
        menu.findViewById(R.id.llBtnCreate).performClick();
        Activity1Info info = open(menu, Activity1Info.class);
        waitFor(() -> info.findViewById(R.id.llProgress).getVisibility() == View.GONE);
        return info;
    }

    @Test
    public void stepOneTakesTheServiceTimeAndAScannedEventId() throws Exception {
        // Starting an activity the manifest does not declare now fails, so every screen started
        // below must be registered.
        shadowOf(app).checkActivities(true);
        Activity0Start menu = MainMenuTest.menu();
        Activity1Info info = stepOne(menu);
        // The time must read as HH:MM:SS, and the date must be today's in yyyy-MM-dd.
        assertTrue(text(info, R.id.etCreateTime).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(info, R.id.etCreateDate));
        // llEt1 stays hidden while no cme login and password are stored.
        assertEquals(View.GONE, info.findViewById(R.id.llEt1).getVisibility());

        info.findViewById(R.id.llBtnNext).performClick();
        assertEquals("Ошибка ввода данных: Введены не все данные", dialogText());
        // The scanner is requested by its action with startActivityForResult, and its SCAN_RESULT
        // extra fills the event id.
        info.findViewById(R.id.llAddEventId).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(info).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4600000000017"));
        assertEquals("4600000000017", text(info, R.id.etEventId));

        info.findViewById(R.id.llBtnNext).performClick();
        assertEquals("4600000000017", get("car_guarantee_key_event_id"));
        returnTo(menu, info);
        Activity2DetailsList details = open(menu, Activity2DetailsList.class);
        // Back from step 2 returns to the menu, which reopens step 1 with the stored event id
        // still filled in.
        details.onBackPressed();
        returnTo(menu, details);
        info = open(menu, Activity1Info.class);
        assertEquals("4600000000017", text(info, R.id.etEventId));

        // Exit followed by Yes ends step 1 with result code 123. On receiving it, the menu resets
        // the event id, which then reads as the default "false".
        info.findViewById(R.id.ivExit).performClick();
        dialog().findViewById(R.id.btnYes).performClick();
        assertEquals(123, shadowOf(info).getResultCode());
        returnTo(menu, info);
        assertEquals("false", get("car_guarantee_key_event_id"));
    }

    @Test
    public void stepOneChecksTheVinWhenCmExpertCredentialsAreStored() throws Exception {
        set("car_guarantee_key_cme_login", "cme");
        set("car_guarantee_key_cme_password", "secret");
        Activity1Info info = stepOne(MainMenuTest.menu());
        // With cme credentials stored, the VIN field shows and Next requires 17 characters.
        assertEquals(View.VISIBLE, info.findViewById(R.id.llEt1).getVisibility());
        type(info, R.id.etEventId, "4600000000017");
        // substring(1) drops the first character, leaving 16 of 17.
        type(info, R.id.etCarVin, "xta21099012345678".substring(1));
        info.findViewById(R.id.llBtnNext).performClick();
        assertEquals("Ошибка ввода данных: Неправильно уазан VIN: указано 16 знаков из 17", dialogText());
        assertFalse(info.isFinishing());
        type(info, R.id.etCarVin, "xta21099012345678");
        // A VIN typed in lowercase is shown in uppercase.
        assertEquals("XTA21099012345678", text(info, R.id.etCarVin));
        info.findViewById(R.id.llBtnNext).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void stepOneFallsBackToTheDeviceClockOnABadAnswerAndReportsAFailedRequest() throws Exception {
        // Every request now gets <hr> as its answer, so step 1 reports the time service error and
        // falls back to the device date.
        HttpServer broken = answerAllWith("<hr>");
        Activity1Info info = stepOne(MainMenuTest.menu());
        // The property still points at the stopped server's port, so the second step 1's POST
        // fails, and the generic request error shows with an empty time.
        broken.stop(0);
        assertTrue(dialogText().startsWith("Ошибка работы с сервисом точного времени"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(info, R.id.etCreateDate));

        info = stepOne(MainMenuTest.menu());
        assertEquals("Ошибка работы с сервером: Проблемы при выполнении запроса", dialogText());
        assertEquals("", text(info, R.id.etCreateTime));
    }

    @Test
    public void stepOneAsksToDeleteOverTwoHundredPhotos() throws Exception {
        File folder = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // i runs from 0 through 200, making 201 files, one more than two hundred.
        for (int i = 0; i <= 200; i++) new File(folder, i + ".jpg").createNewFile();
        Activity1Info info = stepOne(MainMenuTest.menu());
        assertTrue(dialogText().startsWith("Создано много фотографий"));
        assertEquals(View.GONE, info.findViewById(R.id.llData).getVisibility());
        // Yes deletes every file in the folder, then a new dialog reports the deletion.
        dialog().findViewById(R.id.btnYes).performClick();
        assertEquals(0, folder.list().length);
        assertTrue(dialogText().startsWith("Удаление всех фотографий"));
    }

    /** The main menu with the request of this event id left at step 2. */
    private Activity0Start menuAtStepTwo(String eventId) {
        set("car_guarantee_key_event_id", eventId);
        set("car_guarantee_key_last_screen", "1");
        // With the event id stored and last screen 1, this menu starts step 2 as soon as it is
        // created.
        return MainMenuTest.menu();
    }

    /** Step 2 as the main menu reopens it, through the tips to Go. */
    private Activity2DetailsList stepTwo(Activity0Start menu) throws Exception {
        Activity2DetailsList details = open(menu, Activity2DetailsList.class);
        // Four taps page through the tips until their button hides; only then is Go pressed.
        for (int i = 0; i < 4; i++) details.findViewById(R.id.llBtnNextHelp).performClick();
        assertEquals(View.GONE, details.findViewById(R.id.llBtnNextHelp).getVisibility());
        details.findViewById(R.id.llBtnGo).performClick();
        // Go looks up the event id on the server; the progress view hides when the answer arrives.
        waitFor(() -> details.findViewById(R.id.llProgress).getVisibility() == View.GONE);
        return details;
    }

    /** Runs the photo screen that step 2 started: the camera writes a picture where it is told. */
    private static void takePhoto(Activity2DetailsList details, int cameraResult) throws Exception {
        ActivityAddDetailPhoto photo = open(details, ActivityAddDetailPhoto.class);
        ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent carries the output URI. A file of that last segment is written in the
        // picture folder that ActivityAddDetailPhoto chose.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File folder = details.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Files.write(new File(folder, output.getLastPathSegment()).toPath(), new byte[] {1, 2, 3});
        // The photo screen finishes with RESULT_OK and chooseUri, or with RESULT_CANCELED, and
        // returnTo hands that result on to step 2.
        shadowOf(photo).receiveResult(camera.intent, cameraResult, null);
        returnTo(details, photo);
    }

    @Test
    public void stepTwoLooksUpTheSerialNumberTakesPhotosAndExitKeepsThem() throws Exception {
        Activity0Start menu = menuAtStepTwo("4600000000017");
        Activity2DetailsList details = stepTwo(menu);
        // The server knows event 4600000000017 and answers with this serial number.
        assertEquals("SN-001-ALPHA", get("car_guarantee_key_serial_number"));
        details.findViewById(R.id.llBtnTalePhoto).performClick();
        takePhoto(details, Activity.RESULT_OK);
        takePhoto(details, Activity.RESULT_OK);
        // A cancelled shot adds nothing, so the counter shows two.
        takePhoto(details, Activity.RESULT_CANCELED);
        assertEquals("(2)", text(details, R.id.tvPhotoNumCount));

        // OK stores the photos comma-separated in car_guarantee_key_all_photos, and the last
        // segment of each URI names a file in the picture folder.
        details.findViewById(R.id.llBtnOk).performClick();
        String[] photos = get("car_guarantee_key_all_photos").split(",");
        assertEquals(2, photos.length);
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), Uri.parse(photos[1]).getLastPathSegment()).exists());
        returnTo(menu, details);
        Activity3SendData send = open(menu, Activity3SendData.class);
        // Back from step 3 returns to the menu, which reopens step 2 with both photos kept.
        send.onBackPressed();
        returnTo(menu, send);

        details = stepTwo(menu);
        assertEquals("(2)", text(details, R.id.tvPhotoNumCount));
        details.findViewById(R.id.llBtnTalePhoto).performClick();
        takePhoto(details, Activity.RESULT_OK);
        takePhoto(details, Activity.RESULT_CANCELED);
        details.findViewById(R.id.ivExit).performClick();
        dialog().findViewById(R.id.btnYes).performClick();
        returnTo(menu, details);
        // Exit followed by Yes saves the request with all three photos, two kept and one new. No
        // request was stored before, so the stored string parses as this single request.
        assertEquals("exit keeps all three", 3, new ItemRequest(get("car_guarantee_key_all_requests")).all_photos.split(",").length);
    }

    @Test
    public void stepTwoRefusesAnUnknownBarcodeAndExitSavesTheRequestUnsent() throws Exception {
        // The server does not know this barcode, so step 2 shows the error and hides the photo
        // button.
        Activity0Start menu = menuAtStepTwo("1111111111111");
        Activity2DetailsList details = stepTwo(menu);
        assertEquals("Внимание, ошибка: Не найдена номенклатура по штрихкоду", dialogText());
        assertEquals(View.GONE, details.findViewById(R.id.llBtnTalePhoto).getVisibility());

        details.findViewById(R.id.ivExit).performClick();
        dialog().findViewById(R.id.btnYes).performClick();
        returnTo(menu, details);
        // Exit still stores the request, marked unsent.
        assertEquals("Неотправлена", status("1111111111111"));
    }

    /** The main menu with a request of two photos left at step 3. */
    private Activity0Start menuAtStepThree() {
        set("car_guarantee_key_event_id", "4600000000024");
        set("car_guarantee_key_all_photos", "file:///a.png,file:///b.png");
        set("car_guarantee_key_last_screen", "2");
        return MainMenuTest.menu();
    }

    /** Step 3 as the main menu reopens it, then Next. */
    private Activity3SendData sendStepThree(Activity0Start menu) throws Exception {
        Activity3SendData send = open(menu, Activity3SendData.class);
        // Opening step 3 warns about the internet connection before anything is sent.
        assertTrue(dialogText().startsWith("Внимание, интернет"));
        send.findViewById(R.id.llBtnNext).performClick();
        // Next shows again once the upload ends, whether it succeeded or not.
        waitFor(() -> send.findViewById(R.id.llBtnNext).getVisibility() == View.VISIBLE);
        return send;
    }

    @Test
    public void stepThreeUploadsEachPhotoAndSavesTheRequestSent() throws Exception {
        Activity0Start menu = menuAtStepThree();
        Activity3SendData send = sendStepThree(menu);
        assertEquals("Успех: Данные были успешно отправлены", dialogText());
        assertEquals("2) Передача данных (2/2)", text(send, R.id.tvSend2));
        assertEquals(2, server.pictures("4600000000024").size());
        assertEquals('P', server.pictures("4600000000024").get(1)[1]);
        dialog().findViewById(R.id.btnOk).performClick();
        returnTo(menu, send);
        assertEquals("Отправлена", status("4600000000024"));
    }

    @Test
    public void stepThreeLetsTheUserLeaveWhenTheConnectionDropsBetweenPhotos() throws Exception {
        Activity3SendData send = open(menuAtStepThree(), Activity3SendData.class);
        send.findViewById(R.id.llBtnNext).performClick();
        // Going offline right after Next lets the first photo through; the check before the second
        // photo fails.
        goOffline();
        waitFor(() -> send.findViewById(R.id.llBtnNext).getVisibility() == View.VISIBLE);
        assertTrue(dialogText().startsWith("Отсутствует подключение к интернету"));
        assertEquals(1, server.pictures("4600000000024").size());
        // With the upload stopped, back finishes step 3.
        send.onBackPressed();
        assertTrue(send.isFinishing());
    }

    @Test
    public void stepThreeShowsTheServersRefusalAndBackReturnsToStepTwo() throws Exception {
        set("car_guarantee_key_personal_code", "999999");
        Activity0Start menu = menuAtStepThree();
        Activity3SendData send = sendStepThree(menu);
        // The unknown personal code is refused before any photo is uploaded.
        assertEquals("Ошибка: Сотрудник с таким персональным кодом не найден", dialogText());
        assertEquals(0, server.pictures("4600000000024").size());
        send.onBackPressed();
        returnTo(menu, send);
        // After a refusal, back makes the menu reopen step 2.
        assertEquals(Activity2DetailsList.class.getName(), nextScreen(menu));
    }
}
