/*
 * Robolectric tests of the shared utility class. They cover placeholder filling from stored
 * answers, expression and text parsing helpers, how the device id is chosen and kept, common
 * request parameters, analytics tied to the stored login, launching activities and the background
 * audio service, device and view helpers, and where log lines go. Several tests write to the
 * singleton database, survey session or shared preferences, and later steps in the same test
 * depend on those writes. Constants.IS_DEBUG is a static switch that some tests turn on; release()
 * turns it off again after every test.
 */
package com.galrenor.library.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrenor.library.constants.Constants;
import com.galrenor.library.manager.DatabaseManager;
import com.galrenor.library.manager.GalreNorSharedPreferences;
import com.galrenor.library.manager.daomodels.AllQuestionsTable;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.manager.daomodels.SectionsTable;
import com.galrenor.library.manager.daomodels.SurveyAnswerMaster;
import com.galrenor.library.res.ApiResponse;
import com.galrenor.library.res.LoginRes;
import com.galrenor.library.service.BackgroundAudioService;
import com.galrenor.library.views.BaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvanix.service.TGParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GalreNorUtilTest {

    /**
     * The Robolectric application, rebuilt for each test and used as the Context for preferences,
     * intents and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void release() {
        // IS_DEBUG is static, so a test that leaves it on would change family, token and logging
        // behaviour in the tests that run after it.
        Constants.IS_DEBUG = false;
    }

    static SurveyAnswerMaster master(String surveyUUID, String formUUID) {
        // Only the survey and form UUIDs are set; answers are stored and looked up under them.
        SurveyAnswerMaster master = new SurveyAnswerMaster();
        master.setSurveyUUID(surveyUUID);
        master.setFormUUID(formUUID);
        return master;
    }

    private void question(int id, String variable, int type, String answer) throws Exception {
        // Stores a question in form 10 with the given variable name and answer type. Its answer
        // goes under the session's current answer master with form number 1 and section 10, so the
        // session has to be set up before the call.
        DatabaseManager.getInstance().getDao(QuestionTable.class).create(new Gson().fromJson(
                "{questionId:" + id + ",formId:10,variableName:'" + variable + "',answerTypeCodeId:" + type + "}", QuestionTable.class));
        DatabaseManager.getInstance().insertAnswerIntoDatabase(id, answer, null, SurveySession.instance().getSurveyAnswerMaster(), 1, 10);
    }

    @Test
    public void placeholdersTakeTheStoredAnswers() throws Exception {
        SurveySession session = SurveySession.instance();
        // These session values must be in place before question() runs, because it takes the
        // answer master from the session.
        session.setSectionsTable(new SectionsTable(10, 1));
        session.setSurveyAnswerMaster(master("s1", "f1"));
        session.setFormNo(1);
        question(1, "name", 3, "Ann");
        question(2, "color", 5, "Other<OTH>Teal");
        question(3, "car", 5, "Car<OTH>");
        question(4, "dob", 17, "2024-03-05");
        question(5, "when", 35, "2024-03-05 14:30");
        question(6, "odd", 3, "a<OTH>b<OTH>c");
        SurveyAnswerMaster parent = master("p1", "pf1");
        // Sets the parent context to survey "p1", form number 2 and section 20, which is where
        // PARENT.city is looked up.
        session.setParent(parent, 2, new SectionsTable(20, 1));
        // The parent's question is kept in AllQuestionsTable rather than QuestionTable, and its
        // answer is saved under the parent master.
        DatabaseManager.getInstance().getDao(AllQuestionsTable.class).create(new Gson().fromJson("{questionId:100,formId:20,variableName:'city'}", AllQuestionsTable.class));
        DatabaseManager.getInstance().insertAnswerIntoDatabase(100, "Paris", null, parent, 2, 20);

        // Trace: a text answer appears as stored. "Other<OTH>Teal" shows the typed Teal, and
        // "Car<OTH>" with nothing typed shows Car. A type 17 date prints with the month name, and
        // type 35 adds hours and minutes. An answer with two <OTH> markers and an unknown variable
        // leave their placeholders as written.
        assertEquals("Ann likes Teal, drives Car, born 05-Mar-2024, seen 05-Mar-2024 14:30 in Paris; {{odd}} {{nobody}}",
                GalreNorUtil.replacePlaceholders("{{name}} likes {{color}}, drives {{car}}, born {{dob}}, seen {{when}} in {{PARENT.city}}; {{odd}} {{nobody}}"));
        // The HTML variant drops the markup, so bold text comes back as plain text.
        assertEquals("Ann Ann", GalreNorUtil.replacePlaceholdersHtml("<b>{{name}}</b> {{name}}").toString());
        assertNull(GalreNorUtil.replacePlaceholders(null));
        // Placeholders come back in order with duplicates kept. The PARENT. and COUNT() forms
        // count, while names with spaces and single-brace names do not.
        assertEquals(Arrays.asList("a", "a", "PARENT.b", "COUNT(c)"),
                GalreNorUtil.getQuestionTextPlaceholders("{{a}} {{a}} {{PARENT.b}} {{COUNT(c)}} {{first name}} {a}"));
        assertTrue(GalreNorUtil.hasVariableDefined("x {{a}}"));
        assertFalse(GalreNorUtil.hasVariableDefined("{{first name}}"));
        assertFalse(GalreNorUtil.hasVariableDefined(null));
    }

    @Test
    public void expressionsAndText() throws Exception {
        // eval returns its result as a string, giving 2.5 for 10/4 and null for an incomplete or
        // empty expression.
        assertEquals("2.5", GalreNorUtil.eval("10/4"));
        assertEquals("true", GalreNorUtil.eval("3 > 2 && 'a' == 'a'"));
        assertNull(GalreNorUtil.eval("10/"));
        assertNull(GalreNorUtil.eval(""));
        // patternNotMatched searches rather than matching the whole text, so "[0-9]+" finds 12
        // inside "a12a"; an invalid or empty pattern counts as matched.
        assertTrue(GalreNorUtil.patternNotMatched("^[0-9]+$", "12a"));
        assertFalse(GalreNorUtil.patternNotMatched("[0-9]+", "a12a"));
        assertFalse(GalreNorUtil.patternNotMatched("([", "x"));
        assertFalse(GalreNorUtil.patternNotMatched("", "x"));
        // getOthersText returns the text after <OTH>: empty when nothing follows, and null when
        // the marker is absent.
        assertEquals("Bike", GalreNorUtil.getOthersText("Other<OTH>Bike"));
        assertEquals("", GalreNorUtil.getOthersText("Other<OTH>"));
        assertNull(GalreNorUtil.getOthersText("Other"));
        assertEquals("[\"Red\",\"Blue\"]", GalreNorUtil.convertOptionsSeparatedStringToJsonString("Red|@*Blue"));
        assertEquals("[]", GalreNorUtil.convertOptionsSeparatedStringToJsonString(""));
        // Numbers and booleans in the array come back as their text. Malformed JSON gives an empty
        // list here, but null from fromJson.
        assertEquals(Arrays.asList("1", "a", "true"), GalreNorUtil.jsonArrayToStringList("[1,\"a\",true]"));
        assertEquals(Collections.emptyList(), GalreNorUtil.jsonArrayToStringList("[1,"));
        List<String> list = (List<String>) GalreNorUtil.fromJson(GalreNorUtil.json(Arrays.asList("x", "y")), new TypeToken<List<String>>() {}.getType());
        assertEquals(Arrays.asList("x", "y"), list);
        assertNull(GalreNorUtil.fromJson("{", new TypeToken<List<String>>() {}.getType()));
        // parseInt does not trim, so " 5" falls back to the default 7; parseDouble trims and reads
        // exponents, so " 1e3 " gives 1000.
        assertEquals(5, GalreNorUtil.parseInt("5", 0));
        assertEquals(7, GalreNorUtil.parseInt(" 5", 7));
        assertEquals(1000.0, GalreNorUtil.parseDouble(" 1e3 ", null), 0);
        assertNull(GalreNorUtil.parseDouble("x", null));
        assertEquals(42, GalreNorUtil.convertStringToInteger("42"));
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so the conversion yields 0.
        assertEquals(0, GalreNorUtil.convertStringToInteger("3000000000"));
        // Expected: "12a" counts as alpha while all digits do not; type 9 counts as an options
        // type and type 3 does not.
        assertTrue(GalreNorUtil.isAlpha("12a"));
        assertFalse(GalreNorUtil.isAlpha("123"));
        assertTrue(GalreNorUtil.isValidEmail("ann@example.com"));
        assertFalse(GalreNorUtil.isValidEmail("ann@"));
        assertTrue(GalreNorUtil.isWithOptions(9));
        assertFalse(GalreNorUtil.isWithOptions(3));
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", GalreNorUtil.encryptToMD5("abc"));
        assertEquals(Color.RED, GalreNorUtil.getColorFromString("#FF0000"));
        // A string that does not parse as a colour falls back to black.
        assertEquals(Color.BLACK, GalreNorUtil.getColorFromString("red-ish"));
        // Server dates read as year-month-day and print as day, short month name and year; server
        // date-times print as day/month/year with hours and minutes.
        assertEquals("05-Mar-2024", GalreNorUtil.getDateFormatWithMonthName().format(GalreNorUtil.getServerDateFormater().parse("2024-03-05")));
        assertEquals("05/03/2024 14:30", GalreNorUtil.getAppDateTimeFormater().format(GalreNorUtil.getServerDateTimeFormater().parse("2024-03-05 14:30")));
        long now = System.currentTimeMillis();
        // An hour in the past is within one day; two days ahead is more than one.
        assertFalse(GalreNorUtil.isDiffMoreThanOneDay(now - 3600000));
        assertTrue(GalreNorUtil.isDiffMoreThanOneDay(now + 2 * 86400000L));
        // The expected form is local date and time joined by T, with seconds and no zone or
        // milliseconds.
        assertTrue(GalreNorUtil.currentDateTime().matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void deviceIdIsChosenOnceAndKept() {
        // The first call creates and stores an id, and later calls return the same one.
        String random = GalreNorUtil.getDeviceUUID(app);
        assertNotNull(random);
        assertEquals(random, GalreNorUtil.getDeviceUUID(app));

        // With no stored id, a stored advertising id is taken as the device id and then kept, so
        // changing the advertising id afterwards has no effect.
        GalreNorSharedPreferences.storeDeviceUUID(null);
        GalreNorSharedPreferences.storeAdvertisingId("advert-1");
        assertEquals("advert-1", GalreNorUtil.getDeviceUUID(app));
        GalreNorSharedPreferences.storeAdvertisingId("advert-2");
        assertEquals("advert-1", GalreNorUtil.getDeviceUUID(app));
    }

    @Test
    public void advertisingIdIsNotStoredWithoutPlayServices() {
        // Runs AsyncTask work on the calling thread so the background lookup finishes inside this
        // test; idling the looper then runs its main-thread completion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GalreNorUtil.storeAdvertIdAsDeviceUUID(app);
        shadowOf(Looper.getMainLooper()).idle();
        // No advertising id is found in this environment, so nothing is stored.
        assertNull(GalreNorSharedPreferences.getAdvertisingId());
    }

    @Test
    public void commonParamsAndAppVersion() {
        TGParams params = new TGParams();
        // DeviceId and ESN both carry the device UUID, and the second argument decides whether
        // lang is added.
        GalreNorUtil.setCommonParams(params, true);
        Map<String, String> map = params.getParams();
        assertEquals(GalreNorUtil.getDeviceUUID(app), map.get("DeviceId"));
        assertEquals(map.get("DeviceId"), map.get("ESN"));
        assertEquals("Android", map.get("Caller"));
        assertEquals("en", map.get("lang"));
        // A default-sized screen with IS_DEBUG off reports Phone.
        assertEquals("Phone", map.get("Family"));
        assertEquals("1.0", map.get("GoSurveryAppVersion"));
        assertEquals("com.ralvanix.galrenor", map.get("PackageId"));
        TGParams noLang = new TGParams();
        GalreNorUtil.setCommonParams(noLang, false);
        assertFalse(noLang.getParams().containsKey("lang"));

        // Once APP_VERSION is stored in preferences, getAppVersionName returns that value, here
        // 2.3.
        app.getSharedPreferences(GalreNorSharedPreferences.NAME, Context.MODE_PRIVATE).edit().putString(GalreNorSharedPreferences.APP_VERSION, "2.3").commit();
        assertEquals("2.3", GalreNorUtil.getAppVersionName(app));
    }

    /**
     * The large qualifier alone makes the family Tablet.
     */
    @Test
    @Config(qualifiers = "large")
    public void familyIsTabletOnLargeScreensAndInDebugBuilds() {
        assertEquals("Tablet", GalreNorUtil.getFamily());
    }

    @Test
    public void debugBuildsReportTabletAndForceTheToken() {
        // With IS_DEBUG off the token stays unset. Once IS_DEBUG is on, the family is Tablet even
        // on this phone-sized screen and forceExpireToken stores a token.
        GalreNorUtil.forceExpireToken();
        assertEquals("Phone", GalreNorUtil.getFamily());
        assertNull(app.getSharedPreferences(GalreNorSharedPreferences.NAME, Context.MODE_PRIVATE).getString(GalreNorSharedPreferences.TOKEN, null));
        Constants.IS_DEBUG = true;
        assertEquals("Tablet", GalreNorUtil.getFamily());
        GalreNorUtil.forceExpireToken();
        assertNotNull(app.getSharedPreferences(GalreNorSharedPreferences.NAME, Context.MODE_PRIVATE).getString(GalreNorSharedPreferences.TOKEN, null));
    }

    @Test
    public void analyticsFollowTheLogin() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        // Without a stored login, collection stays off and no analytics instance is handed out.
        GalreNorUtil.initFirebaseAnalytics(app);
        assertFalse(analytics.collectionEnabled);
        assertNull(GalreNorUtil.getFirebaseAnalytics());

        // A stored login with EnableAnalytics false still yields no instance.
        GalreNorSharedPreferences.storeLoginRes(new Gson().fromJson("{\"UserId\":7,\"EnableAnalytics\":false}", LoginRes.class));
        assertNull(GalreNorUtil.getFirebaseAnalytics());

        GalreNorSharedPreferences.storeLoginRes(new Gson().fromJson("{\"UserId\":7,\"EnableAnalytics\":true}", LoginRes.class));
        // After a login that enables analytics, init has to run again. It then hands out the
        // instance, turns collection on, sets the user id from UserId and sets the environment to
        // prod while IS_DEBUG is off.
        GalreNorUtil.initFirebaseAnalytics(app);
        assertEquals(analytics, GalreNorUtil.getFirebaseAnalytics());
        assertTrue(analytics.collectionEnabled);
        assertEquals("7", analytics.userId);
        assertEquals("prod", analytics.userProperties.get("environment"));
    }

    @Test
    public void successIsReadFromTheResponse() {
        // Success needs a Response object whose Success flag is true; null, or a response without
        // Response, counts as failure.
        assertFalse(GalreNorUtil.isSuccess(null));
        assertFalse(GalreNorUtil.isSuccess(new ApiResponse<Object>()));
        assertTrue(GalreNorUtil.isSuccess(new Gson().fromJson("{\"Response\":{\"Success\":true}}", ApiResponse.class)));
        assertFalse(GalreNorUtil.isSuccess(new Gson().fromJson("{\"Response\":{\"Success\":false}}", ApiResponse.class)));
    }

    /**
     * A minimal BaseActivity with empty hooks, so tests can build a real activity from it.
     */
    public static class Screen extends BaseActivity {
        @Override
        protected void setContentView() {
        }

        @Override
        protected void initView(Bundle savedInstanceState) {
        }
    }

    @Test
    public void screensAndIntents() throws Exception {
        Activity activity = Robolectric.buildActivity(Screen.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        // Extras are passed through and FLAG_ACTIVITY_CLEAR_TOP is added.
        GalreNorUtil.startActivity(activity, Screen.class, extras);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Screen.class.getName(), started.getComponent().getClassName());
        assertEquals("v", started.getStringExtra("k"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Starting from the application context sets exactly NEW_TASK and CLEAR_TOP, since Android
        // requires a new task when the context is not an activity.
        GalreNorUtil.startLoginActivity(app, Screen.class, null);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());

        // Question 5 is flagged for background audio. Without RECORD_AUDIO no service starts; with
        // it, question 6, which has no row, still starts none, and question 5 starts
        // BackgroundAudioService with QUESTION_ID 5. The activity starts in every case.
        DatabaseManager.getInstance().getDao(QuestionTable.class).create(new Gson().fromJson("{questionId:5,audioBackground:true}", QuestionTable.class));
        GalreNorUtil.startActivity(activity, Screen.class, null, 5);
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GalreNorUtil.startActivity(activity, Screen.class, null, 6);
        assertNull(shadowOf(app).getNextStartedService());
        GalreNorUtil.startActivity(activity, Screen.class, null, 5);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundAudioService.class.getName(), service.getComponent().getClassName());
        assertEquals(5, service.getIntExtra(BackgroundAudioService.QUESTION_ID, 0));
    }

    @Test
    public void deviceAndViewHelpers() throws Exception {
        assertTrue(GalreNorUtil.isInternetAvailable(app));
        // With the active network cleared, the check reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(GalreNorUtil.isInternetAvailable(app));

        GalreNorUtil.createNotificationChannel(app, "uploads", "Uploads", "Survey uploads", NotificationManager.IMPORTANCE_HIGH);
        assertEquals("Survey uploads", app.getSystemService(NotificationManager.class).getNotificationChannel("uploads").getDescription());

        GalreNorUtil.showToast("Saved", Toast.LENGTH_SHORT);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // Tinting from a colour string puts a ColorMatrixColorFilter on the drawable.
        assertTrue(GalreNorUtil.getDrawableFromColor("#FF8000", android.R.drawable.ic_delete).getColorFilter() instanceof ColorMatrixColorFilter);

        Screen activity = Robolectric.buildActivity(Screen.class).setup().get();
        // Expected result is 10 times the integer part of the display density; with a null context
        // the value comes back unchanged.
        assertEquals(10 * (int) app.getResources().getDisplayMetrics().density, GalreNorUtil.dpToPixel(activity, 10));
        assertEquals(10, GalreNorUtil.dpToPixel(null, 10));

        LinearLayout outer = new LinearLayout(app);
        LinearLayout inner = new LinearLayout(app);
        TextView text = new TextView(app);
        inner.addView(text);
        outer.addView(inner);
        // Disabling walks nested groups and turns off enabled and clickable on every descendant;
        // enabling restores both.
        GalreNorUtil.disableEnableControls(false, outer);
        assertFalse(outer.isEnabled() || inner.isEnabled() || text.isEnabled() || text.isClickable());
        GalreNorUtil.disableEnableControls(true, outer);
        assertTrue(text.isEnabled() && text.isClickable());

        File file = new File(app.getFilesDir(), "bytes.bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // Reads the whole file; a missing file gives an empty array rather than null.
        assertArrayEquals(new byte[]{1, 2, 3}, GalreNorUtil.readBytesFromFile(file.getPath()));
        assertArrayEquals(new byte[0], GalreNorUtil.readBytesFromFile(new File(app.getFilesDir(), "none").getPath()));
    }

    @Test
    public void logsGoToCrashlyticsInReleaseAndLogcatInDebug() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.logs.clear();
        crashlytics.exceptions.clear();
        IllegalStateException failure = new IllegalStateException("x");
        // With IS_DEBUG off, each line goes to Crashlytics prefixed with its level and the
        // GalreNor tag, and logE records its exception, or null when none is given.
        GalreNorUtil.logD("hello");
        GalreNorUtil.logE("broken", failure);
        GalreNorUtil.logE("no exception");
        assertEquals(Arrays.asList("D/GalreNor: hello", "E/GalreNor: broken", "E/GalreNor: no exception"), crashlytics.logs);
        assertEquals(Arrays.asList(failure, null), crashlytics.exceptions);

        Constants.IS_DEBUG = true;
        // With IS_DEBUG on, logD writes to logcat under GalreNor and adds nothing to Crashlytics,
        // so the count stays at 3.
        GalreNorUtil.logD("debug line");
        assertEquals(3, crashlytics.logs.size());
        assertTrue(ShadowLog.getLogsForTag("GalreNor").stream().anyMatch(log -> log.msg.equals("debug line")));
    }
}
