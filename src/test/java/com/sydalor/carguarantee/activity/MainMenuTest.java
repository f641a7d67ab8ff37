/*
 * Checks the main menu, Activity0Start, against requests stored as one preference string joined by
 * ***Заявка. Each test first stores a signed-in user, whose full name ME must equal a request's
 * creator for the menu to list it. request builds a stored request through ItemRequest with a
 * fixed time, date and serial number, so only status, creator, last screen, event id and photos
 * vary.
 */
package com.sydalor.carguarantee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.carguarantee.R;
import com.sydalor.carguarantee.ScreenTestBase;
import com.sydalor.carguarantee.items.ItemRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainMenuTest extends ScreenTestBase {

    /**
     * Last name, name and personal code as storeCurrentUser saves them, in the form the creator
     * field holds.
     */
    static final String ME = "Иванов Иван 123456";

    static String request(String status, String creator, String lastScreen, String eventId, String photos) {
        return new ItemRequest(status, creator, lastScreen, eventId, "10:00:00", "2026-12-01", "SN", photos).toString();
    }

    @Before
    public void signedIn() {
        storeCurrentUser();
    }

    /**
     * Each call builds a fresh menu, which reads the preferences set just before.
     */
    static Activity0Start menu() {
        return Robolectric.buildActivity(Activity0Start.class).setup().get();
    }

    @Test
    public void menuListsOwnRequestsToOpenAndDelete() {
        set("car_guarantee_key_all_requests", request("Неотправлена", ME, "2", "A", "file:///a.png")
                + "***Заявка" + request("Неотправлена", "Петров Пётр 654321", "2", "B", "false")
                + "***Заявка" + request("Отправлена", ME, "2", "C", "false"));
        Activity0Start menu = menu();
        assertEquals("Иванов Иван", ((TextView) menu.findViewById(R.id.tvMessage)).getText().toString());
        // There are two rows, not three, because the request with the other creator is left out.
        assertEquals(2, ((ListView) menu.findViewById(R.id.listView)).getAdapter().getCount());
        // Row 1 is C, so the list keeps the stored order and shows sent requests too.
        assertEquals("Отправлена", ((TextView) row(menu, 1).findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llSendAll).getVisibility());

        // Opening a request copies its event id and photos into the current-request keys. It goes
        // to step 3 because its last screen is 2.
        row(menu, 0).performClick();
        assertEquals(Activity3SendData.class.getName(), nextScreen(menu));
        assertEquals("A", get("car_guarantee_key_event_id"));
        assertEquals("file:///a.png", get("car_guarantee_key_all_photos"));

        row(menu, 0).findViewById(R.id.tvDelete).performClick();
        String stored = get("car_guarantee_key_all_requests");
        // The stored text holds each event id as *Элемент followed by the id and *, which lets
        // contains find it.
        assertFalse(stored.contains("*ЭлементA*"));
        assertTrue(stored.contains("*ЭлементB*") && stored.contains("*ЭлементC*"));
        assertEquals(1, ((ListView) menu.findViewById(R.id.listView)).getAdapter().getCount());
        // Only C remains, and it is already sent, so Send all hides.
        assertEquals(View.GONE, menu.findViewById(R.id.llSendAll).getVisibility());
    }

    @Test
    public void requestLeftAtStepTwoOrThreeReopensThere() {
        set("car_guarantee_key_last_screen", "1");
        // Last screen 1 reopens step 2, 2 reopens step 3, and 0 starts nothing.
        assertEquals(Activity2DetailsList.class.getName(), nextScreen(menu()));
        set("car_guarantee_key_last_screen", "2");
        assertEquals(Activity3SendData.class.getName(), nextScreen(menu()));
        set("car_guarantee_key_last_screen", "0");
        assertNull(shadowOf(menu()).getNextStartedActivity());
    }

    @Test
    public void sendAllUploadsEveryOwnUnsentRequestAtStepThree() throws Exception {
        set("car_guarantee_key_all_requests", request("Неотправлена", ME, "2", "4600000000017", "file:///a.png")
                + "***Заявка" + request("Неотправлена", ME, "1", "4600000000031", "false")
                + "***Заявка" + request("Неотправлена", ME, "2", "4600000000024", "file:///b.png,file:///c.png"));
        Activity0Start menu = menu();
        menu.findViewById(R.id.llSendAll).performClick();
        // Two rounds run, one step-3 screen after the other, because only the two unsent requests
        // left at step 3 are sent; the one at step 1 is skipped.
        for (int i = 0; i < 2; i++) {
            Activity3SendData send = open(menu, Activity3SendData.class);
            waitFor(send::isFinishing);
            returnTo(menu, send);
        }
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(1, server.pictures("4600000000017").size());
        assertEquals(2, server.pictures("4600000000024").size());
        assertEquals("Отправлена", status("4600000000017"));
        assertEquals("Отправлена", status("4600000000024"));
        assertEquals("Неотправлена", status("4600000000031"));
        assertEquals(View.GONE, menu.findViewById(R.id.llSendAll).getVisibility());
    }
}
