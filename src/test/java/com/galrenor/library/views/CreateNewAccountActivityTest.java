/*
 * Drives the account-creation screen against a local AppServer whose base URL is written to shared
 * preferences before the activity is built, so the screen's requests reach it. Helpers type into
 * fields, pick a template from the server's list, and walk the registration flow through its
 * confirmation alert. The tests check the labels, the order of field validation, the offline
 * alert, the server-supplied templates, the successful path to the dashboard with the saved login,
 * user, project and account data, and the alerts for a taken name or a failed login.
 */
package com.galrenor.library.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galrenor.library.R;
import com.galrenor.library.manager.DatabaseManager;
import com.galrenor.library.manager.GalreNorSharedPreferences;
import com.galrenor.library.manager.daomodels.AccountInfo;
import com.galrenor.library.res.Labels;
import com.galrenor.library.views.dashboard.DashboardActivity;
import com.galrenor.server.AppServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CreateNewAccountActivityTest {

    private AppServer server;
    private CreateNewAccountActivity activity;
    private final Labels labels = Labels.instance();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and getBaseUrl is then used so the preference
        // matches it.
        server = new AppServer(0);
        // Written before setup, so every request the activity makes goes to this test's server.
        RuntimeEnvironment.getApplication().getSharedPreferences(GalreNorSharedPreferences.NAME, Context.MODE_PRIVATE)
                .edit().putString(GalreNorSharedPreferences.BASE_URL, server.getBaseUrl()).commit();
        activity = Robolectric.buildActivity(CreateNewAccountActivity.class).setup().get();
    }

    @After
    public void stop() {
        // Stopping after each test keeps one test's server from outliving it.
        server.stop();
    }

    /** Waits for the request thread and the main looper, as the app would. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 25 ms (about 5 s): the sleep gives request threads time to run, and
        // idling runs whatever they posted to the main thread. The condition is checked once more
        // after the loop so a timeout fails with a message instead of passing silently.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void click(int id) {
        // Moves the emulated clock three seconds ahead and runs due main-thread work before each
        // click, so clicks within a test are always seconds apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static AlertDialog latestAlert() {
        // Only the most recently shown dialog is returned, and it is cast to AlertDialog, so tests
        // read whichever alert appeared last.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String latestMessage() {
        return shadowOf(latestAlert()).getMessage().toString();
    }

    /**
     * The previous alert is captured so the wait ends only when a new dialog appears whose list
     * has been filled from the server.
     */
    private void chooseTemplate(int which) throws InterruptedException {
        AlertDialog before = latestAlert();
        click(R.id.relCategory);
        waitFor(() -> latestAlert() != before && latestAlert().getListView() != null && latestAlert().getListView().getCount() > 0);
        shadowOf(latestAlert()).clickOnItem(which);
        // Choosing an item alone is not enough; the positive button confirms it, and idling
        // applies the choice to the form.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills only username, password and company, which pass validation, and picks the item at
     * index 1, which the successful test later sees saved as the project "Employee Feedback".
     */
    private void register(String user) throws InterruptedException {
        type(R.id.etUsername, user);
        type(R.id.etPassword, "secret");
        type(R.id.etCompany, "Acme");
        chooseTemplate(1);
        click(R.id.relRegister);
        // The demo-template confirmation must appear first; only accepting it continues the
        // registration.
        assertEquals(labels.getRegisterDemoTemplateAlert(), latestMessage());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void labelsFillTheForm() {
        assertEquals(labels.getRegisterUsername(), ((EditText) activity.findViewById(R.id.etUsername)).getHint().toString());
        assertEquals(labels.getRegisterPhone(), ((EditText) activity.findViewById(R.id.etPhone)).getHint().toString());
        assertEquals(labels.getDemoTemplate(), ((TextView) activity.findViewById(R.id.txtCategory)).getText().toString());
        assertEquals(labels.getRegisterBtnRegister(), ((TextView) activity.findViewById(R.id.txtRegister)).getText().toString());
        assertEquals(labels.getRegisterBtnLogin(), ((TextView) activity.findViewById(R.id.btnCancel)).getText().toString());
    }

    @Test
    public void registerValidatesEachField() throws InterruptedException {
        // Each click reports only the first failing check, in this order: both credentials empty,
        // username, password, email format, then a missing template. Each step fixes the previous
        // failure to reach the next.
        click(R.id.relRegister);
        assertEquals(labels.getLoginAlertMessageusernamepassword(), latestMessage());
        type(R.id.etPassword, "secret");
        click(R.id.relRegister);
        assertEquals(labels.getLoginAlertMessageusername(), latestMessage());
        type(R.id.etUsername, "ann");
        type(R.id.etPassword, "");
        click(R.id.relRegister);
        assertEquals(labels.getLoginAlertMessagepassword(), latestMessage());
        type(R.id.etPassword, "secret");
        type(R.id.etEmail, "ann@");
        click(R.id.relRegister);
        assertEquals(labels.getRegisterAlertMessageemailvalidation(), latestMessage());
        type(R.id.etEmail, "ann@example.com");
        click(R.id.relRegister);
        assertEquals(labels.getSelectDemoTemplateAlert(), latestMessage());
    }

    @Test
    public void withoutInternetOnlyTheAlertShows() {
        // A null active network makes the screen treat the device as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.relRegister);
        assertEquals(labels.getUploaddataNointernet(), latestMessage());
        // Resetting clears the latest dialog, so the second assertion must come from a new alert
        // shown for the category tap.
        ShadowAlertDialog.reset();
        click(R.id.relCategory);
        assertEquals(labels.getUploaddataNointernet(), latestMessage());
    }

    @Test
    public void templateChosenFromTheServerList() throws InterruptedException {
        // The server's list has "Event Registration" at index 2, and the chosen name replaces the
        // category text.
        chooseTemplate(2);
        assertEquals("Event Registration", ((TextView) activity.findViewById(R.id.txtCategory)).getText().toString());
    }

    @Test
    public void registerCreatesTheAccountLogsInAndOpensTheDashboard() throws Exception {
        register("ann");
        // A successful registration and login finishes this screen; the wait covers the background
        // requests.
        waitFor(() -> activity.isFinishing());
        Intent dashboard = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue(dashboard.getBooleanExtra("isFromLogin", false));
        // The login response, the user, the project from the chosen template and the account with
        // the company name are all stored after success.
        assertEquals("ann", GalreNorSharedPreferences.getLoginRes().getUserName());
        DatabaseManager database = DatabaseManager.getInstance();
        assertEquals("ann", database.getUserInfo().getLoginName());
        assertEquals("Employee Feedback", database.getProjectInfo().getProjectName());
        assertEquals("Acme", database.getDao(AccountInfo.class).queryForAll().get(0).getAccountName());
    }

    @Test
    public void takenUserNameShowsTheServerError() throws Exception {
        // The first registration of the name succeeds and finishes the activity, so a fresh one is
        // built for the second attempt, whose server error text is shown verbatim and keeps the
        // screen open.
        register("bob");
        waitFor(() -> activity.isFinishing());
        activity = Robolectric.buildActivity(CreateNewAccountActivity.class).setup().get();
        register("bob");
        waitFor(() -> latestMessage().equals("The user name bob is already taken"));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void failedLoginWithoutDataShowsTheRequestFailed() throws Exception {
        // This loopback server answers any path ending in Login with Success false and every other
        // path with success and empty Data, so the registration call succeeds but the login that
        // follows fails.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().endsWith("Login") ? "{Response:{Success:false}}" : "{Response:{Success:true,Data:{}}}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        try {
            type(R.id.etUsername, "cy");
            type(R.id.etPassword, "secret");
            chooseTemplate(1);
            // The base URL is switched only after the template list was loaded, so templates still
            // come from AppServer and only the register and login calls reach the failing server.
            RuntimeEnvironment.getApplication().getSharedPreferences(GalreNorSharedPreferences.NAME, Context.MODE_PRIVATE)
                    .edit().putString(GalreNorSharedPreferences.BASE_URL, "http://localhost:" + failing.getAddress().getPort() + "/").commit();
            click(R.id.relRegister);
            // Accepting the demo-template confirmation sends the requests; the wait then expects
            // the generic request-failed message rather than a server text.
            latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> latestMessage().equals(labels.getErrorRequestFailed()));
            assertTrue(!activity.isFinishing());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            failing.stop(0);
        }
    }

    @Test
    public void cancelAndBackOpenLogin() {
        // Cancel opens LoginActivity and finishes; back on a second instance also starts an
        // activity and finishes, though its target class is not checked.
        click(R.id.btnCancel);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        CreateNewAccountActivity other = Robolectric.buildActivity(CreateNewAccountActivity.class).setup().get();
        other.onBackPressed();
        assertNotNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }
}
