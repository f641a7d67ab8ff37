package com.sydalor.carguarantee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sydalor.carguarantee.api.Function;
import com.sydalor.carguarantee.items.ItemRequest;

import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.CompanyServer;

/** Starts the stand-in server for each test and points the app at it; joins screens as Android does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected CompanyServer server;
    protected Application app;
    protected final Function function = new Function();

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new CompanyServer(0, Paths.get("stubs"));
        System.setProperty("carguarantee.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("carguarantee.server");
    }

    protected void set(String key, String value) {
        function.setStringResource(app, key, value);
    }

    protected String get(String key) {
        return function.getStringResource(app, key);
    }

    /** Points the app at a server that answers every request with this text; stop it after use. */
    protected static HttpServer answerAllWith(String text) throws Exception {
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, text.getBytes().length);
            exchange.getResponseBody().write(text.getBytes());
            exchange.close();
        });
        broken.start();
        System.setProperty("carguarantee.server", "http://127.0.0.1:" + broken.getAddress().getPort());
        return broken;
    }

    protected void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds: the screens' workers post back to it. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("the screen did not get there in time");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Creates the screen that parent started last, with the intent it was started with. */
    protected static <T extends Activity> T open(Activity parent, Class<T> screen) {
        Intent intent = shadowOf(parent).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The class name of the screen that parent started last. */
    protected static String nextScreen(Activity parent) {
        return shadowOf(parent).getNextStartedActivity().getComponent().getClassName();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void returnTo(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The list row at this position, laid out as the ListView shows it. */
    protected static View row(Activity screen, int position) {
        ListView listView = screen.findViewById(R.id.listView);
        shadowOf(listView).populateItems();
        return listView.getChildAt(position);
    }

    /** Stores a signed-in user who has created requests before. */
    protected void storeCurrentUser() {
        set("car_guarantee_key_lastname", "Иванов");
        set("car_guarantee_key_name", "Иван");
        set("car_guarantee_key_personal_code", "123456");
        set("car_guarantee_key_is_first_request", "true");
        set("car_guarantee_key_last_screen", "0");
    }

    /** The stored status of the request with this event id. */
    protected String status(String eventId) {
        for (String stored : get("car_guarantee_key_all_requests").split("\\*\\*\\*Заявка")) {
            ItemRequest item = new ItemRequest(stored);
            if (item.event_id.equals(eventId)) return item.requestStatus;
        }
        return null;
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The title and message of the last dialog shown, as "title: message". */
    protected static String dialogText() {
        AlertDialog dialog = dialog();
        return dialog == null ? "" : ((TextView) dialog.findViewById(R.id.tvTitle)).getText() + ": "
                + ((TextView) dialog.findViewById(R.id.tvMessage)).getText();
    }
}
