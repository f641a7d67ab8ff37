/*
 * Drives the authorization screens through Robolectric: the start screen's links and version
 * check, the first-start access-code screen, the personal-data screen that adds, lists, chooses
 * and deletes stored users, and the permission step before the main menu. Each test builds fresh
 * activities, seeds or reads stored keys with set and get, and follows each step by checking the
 * next started activity's class, the dialog text or the stored values. The version and code checks
 * go to a server that the tests stop, give a different version, or replace with one that answers
 * badly, to reach the failure paths. After a start screen is built, tapStart is the step that
 * starts the check and waits for its answer.
 */
package com.sydalor.carguarantee.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sydalor.carguarantee.R;
import com.sydalor.carguarantee.ScreenTestBase;
import com.sydalor.carguarantee.activity.Activity0Start;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class AuthorizationTest extends ScreenTestBase {

    private ActivityAuthorization0Start start() {
        return Robolectric.buildActivity(ActivityAuthorization0Start.class).setup().get();
    }

    /** Taps Start and waits until the version check has answered. */
    private void tapStart(ActivityAuthorization0Start start) throws InterruptedException {
        start.findViewById(R.id.llBtnStart).performClick();
        // Either condition ends the wait: a passed check starts the next screen, and a refused or
        // failed one hides the progress. peek leaves the started intent in place for the test to
        // take.
        waitFor(() -> start.findViewById(R.id.llProgress).getVisibility() == View.GONE
                || shadowOf(start).peekNextStartedActivity() != null);
    }

    @Test
    public void startScreenLinksOpenTheBrowserAndTheDialer() {
        ActivityAuthorization0Start start = start();
        start.findViewById(R.id.llFirm).performClick();
        // getNextStartedActivity consumes each intent it returns, so every following assertion
        // sees only what the next tap started.
        assertEquals("http://company.example", shadowOf(start).getNextStartedActivity().getDataString());
        start.findViewById(R.id.llPolitica).performClick();
        assertEquals("http://company.example/pd-policy", shadowOf(start).getNextStartedActivity().getDataString());
        start.findViewById(R.id.llVersion).performClick();
        Intent store = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The version row opens a view intent for a store page identified by the app's package id.
        assertTrue(store.getDataString().contains("id=com.sydalor.carguarantee"));

        start.findViewById(R.id.llCallNext).performClick();
        // While nothing resolves the dial intent, the tap starts nothing; registering a resolver
        // for exactly this tel: intent below lets the second tap go through.
        assertNull("no dialer: the tap is ignored", shadowOf(start).getNextStartedActivity());
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:88000000000")), dialer);
        start.findViewById(R.id.llCallNext).performClick();
        Intent dial = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:88000000000", dial.getDataString());
    }

    @Test
    public void versionTwoGoesOnOtherVersionsAndFailuresStop() throws Exception {
        ActivityAuthorization0Start start = start();
        tapStart(start);
        // Without the first-start flag set to "true", a passed check leads to the access-code
        // screen; once the flag is "true", the same check goes to personal data instead.
        assertEquals(ActivityAuthorization1Code.class.getName(), nextScreen(start));

        set("car_guarantee_key_is_first_start", "true");
        start = start();
        tapStart(start);
        assertEquals(ActivityAuthorization2PersonalData.class.getName(), nextScreen(start));

        // A version answer of 3 brings up the outdated dialog, starts no screen and leaves the
        // data block visible.
        server.setVersion("3");
        start = start();
        tapStart(start);
        assertTrue(dialogText().startsWith("Приложение устарело"));
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(View.VISIBLE, start.findViewById(R.id.llData).getVisibility());

        // With the server stopped, the request fails and the dialog names a request problem. The
        // offline case below is checked right after the click, without waiting for a server
        // answer.
        server.stop();
        tapStart(start);
        assertEquals("Ошибка работы с сервером: Проблемы при выполнении запроса", dialogText());

        goOffline();
        start.findViewById(R.id.llBtnStart).performClick();
        assertTrue(dialogText().startsWith("Отсутствует подключение к интернету"));
        assertEquals(View.VISIBLE, start.findViewById(R.id.llData).getVisibility());
    }

    @Test
    public void firstStartCodeLeadsToPersonalDataAndIsAskedOnce() throws Exception {
        ActivityAuthorization0Start start = start();
        tapStart(start);
        ActivityAuthorization1Code code = open(start, ActivityAuthorization1Code.class);
        ((TextView) code.findViewById(R.id.etCode)).setText("CG-2024");
        code.findViewById(R.id.llBtnNext).performClick();
        // A listed access code finishes the code screen and stores "true" as the first-start flag.
        // That is why the return to start opens personal data, and why a later start screen skips
        // the code screen.
        waitFor(code::isFinishing);
        assertEquals("true", get("car_guarantee_key_is_first_start"));
        returnTo(start, code);
        assertEquals(ActivityAuthorization2PersonalData.class.getName(), nextScreen(start));

        ActivityAuthorization0Start next = start();
        tapStart(next);
        assertEquals(ActivityAuthorization2PersonalData.class.getName(), nextScreen(next));
    }

    @Test
    public void codeScreenRefusesUnknownAndEmptyCodesAndBackCancels() throws Exception {
        set("car_guarantee_key_is_first_start", "false");
        ActivityAuthorization0Start start = start();
        tapStart(start);
        ActivityAuthorization1Code code = open(start, ActivityAuthorization1Code.class);
        code.findViewById(R.id.llBtnNext).performClick();
        // An empty field is refused without waiting for a server answer, so the dialog is read at
        // once.
        assertEquals("Ошибка ввода данных: Указаны не все данные", dialogText());

        TextView etCode = code.findViewById(R.id.etCode);
        etCode.setText("WRONG");
        code.findViewById(R.id.llBtnNext).performClick();
        // A refused code clears the field, which is the signal used to wait for the server's
        // answer before reading the dialog.
        waitFor(() -> etCode.getText().length() == 0);
        assertTrue(dialogText().startsWith("Ошибка кода доступа"));
        assertFalse(code.isFinishing());
        assertEquals("false", get("car_guarantee_key_is_first_start"));

        code.findViewById(R.id.ivBack).performClick();
        // Back ends the code screen with RESULT_CANCELED, and the start screen shows its data
        // block again instead of moving on.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(code).getResultCode());
        returnTo(start, code);
        assertEquals(View.VISIBLE, start.findViewById(R.id.llData).getVisibility());
    }

    private ActivityAuthorization2PersonalData personalData() {
        return Robolectric.buildActivity(ActivityAuthorization2PersonalData.class).setup().get();
    }

    /**
     * Opens the new-user form, fills last name, name and personal code, then submits. Callers
     * either check the dialog or wait for the screen to finish.
     */
    private void addUser(ActivityAuthorization2PersonalData screen, String lastName, String name, String code) {
        screen.findViewById(R.id.llBtnNewUser).performClick();
        ((TextView) screen.findViewById(R.id.etLastname)).setText(lastName);
        ((TextView) screen.findViewById(R.id.etName)).setText(name);
        ((TextView) screen.findViewById(R.id.etCode)).setText(code);
        screen.findViewById(R.id.llBtnNext).performClick();
    }

    @Test
    public void newUserWithAListedCodeBecomesTheCurrentUser() throws Exception {
        ActivityAuthorization2PersonalData screen = personalData();
        addUser(screen, "Иванов", "Иван", "123456");
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // All users live in one string, each as lastname,name,code,login,password, here with
        // "false" in both login fields. The chosen user's fields are also copied into keys of
        // their own.
        assertEquals("Иванов,Иван,123456,false,false", get("car_guarantee_key_all_users"));
        assertEquals("Иванов", get("car_guarantee_key_lastname"));
        assertEquals("123456", get("car_guarantee_key_personal_code"));
    }

    @Test
    public void newUserIsRefusedForEmptyFieldsAWrongLengthAnUnlistedCodeAndAnOddAnswer() throws Exception {
        ActivityAuthorization2PersonalData screen = personalData();
        // An empty field and a code that isn't 6 digits, here 5, are each refused with their own
        // message.
        addUser(screen, "Иванов", "", "123456");
        assertEquals("Ошибка ввода данных: Указаны не все данные", dialogText());
        addUser(screen, "Иванов", "Иван", "12345");
        assertEquals("Ошибка ввода данных: Персональный код состоит из 6 цифр", dialogText());
        assertFalse(screen.isFinishing());

        addUser(screen, "Петров", "Пётр", "111111");
        TextView etCode = screen.findViewById(R.id.etCode);
        waitFor(() -> etCode.getText().length() == 0);
        assertTrue(dialogText().startsWith("Ошибка персонального кода"));
        assertFalse(screen.isFinishing());
        // An unlisted code clears the field and keeps nothing, so the users key still reads
        // "false".
        assertEquals("a refused user is not kept", "false", get("car_guarantee_key_all_users"));

        // A server that answers every request with an HTML fragment makes the answer unreadable.
        // The wait ends when the data block shows again, and this server is stopped before the
        // assertions so it serves only this attempt.
        HttpServer broken = answerAllWith("<hr>");
        addUser(screen, "Петров", "Пётр", "123456");
        waitFor(() -> screen.findViewById(R.id.llData).getVisibility() == View.VISIBLE);
        broken.stop(0);
        assertEquals("Ошибка работы с сервером: Проблемы при проверке персонального кода", dialogText());
        assertEquals("false", get("car_guarantee_key_all_users"));
    }

    @Test
    public void storedUsersAreListedChosenAndDeleted() {
        set("car_guarantee_key_all_users", "Иванов,Иван,123456,false,false|Петров,Пётр,654321,cme,secret");
        ActivityAuthorization2PersonalData screen = personalData();
        assertEquals("Петров Пётр (654321)", ((TextView) row(screen, 1).findViewById(R.id.tvUser)).getText().toString());
        // Deleting row 0 rewrites the users key without that user and leaves the list with one
        // row.
        row(screen, 0).findViewById(R.id.tvDelete).performClick();
        assertEquals("Петров,Пётр,654321,cme,secret", get("car_guarantee_key_all_users"));
        assertEquals(1, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());

        // Tapping a row chooses that user: the screen returns RESULT_OK and copies each field,
        // login and password included, into its own key.
        row(screen, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Петров", get("car_guarantee_key_lastname"));
        assertEquals("Пётр", get("car_guarantee_key_name"));
        assertEquals("654321", get("car_guarantee_key_personal_code"));
        assertEquals("cme", get("car_guarantee_key_cme_login"));
        assertEquals("secret", get("car_guarantee_key_cme_password"));

        row(screen, 0).findViewById(R.id.tvDelete).performClick();
        // Deleting the last user leaves "false" in the users key.
        assertEquals("false", get("car_guarantee_key_all_users"));
    }

    /** Start, the version check, then a stored user chosen on the personal-data screen. */
    private ActivityAuthorization0Start signIn() throws Exception {
        set("car_guarantee_key_is_first_start", "true");
        set("car_guarantee_key_all_users", "Иванов,Иван,123456,false,false");
        ActivityAuthorization0Start start = start();
        tapStart(start);
        // With the flag set to "true", the check opens personal data directly; returnTo then hands
        // control back to start so it can react to the chosen user.
        ActivityAuthorization2PersonalData screen = open(start, ActivityAuthorization2PersonalData.class);
        row(screen, 0).performClick();
        returnTo(start, screen);
        return start;
    }

    @Test
    public void chosenUserGoesToTheMainMenuOnceThePermissionsAreGranted() throws Exception {
        ActivityAuthorization0Start start = signIn();
        // After sign-in, start doesn't open the menu yet: it first shows a permissions dialog, and
        // its OK asks for three permissions.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertTrue(dialogText().startsWith("Разрешения"));
        dialog().findViewById(R.id.btnOk).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // With all three denied, start opens the system's permission-request action and keeps its
        // data block visible.
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        assertEquals("the system's request", PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(start).getNextStartedActivity().getAction());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(View.VISIBLE, start.findViewById(R.id.llData).getVisibility());

        // new int[3] is all zeros, which is PERMISSION_GRANTED for each entry, so this answer
        // opens the main menu.
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        assertEquals(Activity0Start.class.getName(), nextScreen(start));

        // Once the permissions are already granted, a fresh sign-in goes to the main menu without
        // a request being answered.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        start = signIn();
        assertEquals(Activity0Start.class.getName(), nextScreen(start));
    }
}
