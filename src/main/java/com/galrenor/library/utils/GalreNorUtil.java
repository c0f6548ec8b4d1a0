/*
 * Static helpers shared across the app: launching activities, filling {{name}} placeholders in
 * question text with stored survey answers, date formatter factories, resolving and caching a
 * device identifier, gating Firebase Analytics on the stored login response, JSON conversion,
 * evaluating Rhino expressions and logging. Placeholder filling first collects names with
 * getQuestionTextPlaceholders, then looks up each question and its answer through DatabaseManager,
 * keyed by identifiers read from SurveySession. The device and advertising identifiers are kept in
 * GalreNorSharedPreferences, so later calls return the stored value, and setCommonParams builds on
 * getDeviceUUID. Most helpers catch their own exceptions and report them through logE, which
 * writes to Logcat in debug builds and to Crashlytics otherwise.
 */
package com.galrenor.library.utils;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.galrenor.library.R;
import com.galrenor.library.constants.Constants;
import com.galrenor.library.manager.DatabaseManager;
import com.galrenor.library.manager.GalreNorSharedPreferences;
import com.galrenor.library.manager.daomodels.AllQuestionsTable;
import com.galrenor.library.manager.daomodels.AnswerTable;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.res.ApiResponse;
import com.galrenor.library.res.LoginRes;
import com.galrenor.library.service.BackgroundAudioService;
import com.galrenor.library.views.BaseActivity;
import com.ralvanix.application.TGApplication;
import com.ralvanix.service.TGParams;
import com.ralvanix.util.TGAndroidUtil;
import com.ralvanix.util.TGUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.mozilla.javascript.Scriptable;

/**
 * hasValue and getRandomUUID are used unqualified, so they come from the TGUtil hierarchy this
 * class extends.
 */
public class GalreNorUtil extends TGUtil {

    /**
     * Cached analytics instance, shared by initFirebaseAnalytics and getFirebaseAnalytics. It
     * stays null until setUpFirebaseAnalytics runs, which happens only when the stored login
     * response enables analytics.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of the target in
     * the task and brings that instance forward. A null context returns silently, and any launch
     * failure is logged rather than thrown.
     */
    public static void startActivity(Context context, Class<?> activityClass, Bundle extras) {
        try {
            if (context == null) return;
            Intent intent = new Intent(context, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (hasValue(extras)) {
                intent.putExtras(extras);
            }
            context.startActivity(intent);
        } catch (Exception exception) {
            logE("startActivity: ", exception);
        }
    }

    public static boolean isAlpha(String name) {

        return name != null && name.matches(".*[a-zA-Z]+.*");
    }

    /**
     * Differs from startActivity only by adding FLAG_ACTIVITY_NEW_TASK, which lets a non-activity
     * context such as the application context start the activity.
     */
    public static void startLoginActivity(Context context, Class<?> activityClass, Bundle extras) {
        try {
            if (context == null) return;
            Intent intent = new Intent(context, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (hasValue(extras)) {
                intent.putExtras(extras);
            }
            context.startActivity(intent);
        } catch (Exception exception) {
            logE("startActivity: ", exception);
        }
    }

    /**
     * Before launching, it starts the background audio service for the question only when a
     * background-audio question exists for questionId and record-audio permission is granted. The
     * whole body sits in one try, so an exception from the lookup or the service start also skips
     * the launch.
     */
    public static void startActivity(Context context, Class<?> activityClass, Bundle extras, Integer questionId) {
        try {
            QuestionTable questionTable = DatabaseManager.getInstance().getAudioBackgroundQuestion(questionId);
            if (questionTable != null && ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                BackgroundAudioService.instance().start(questionTable);
            }
            if (context == null) return;
            Intent intent = new Intent(context, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (hasValue(extras)) {
                intent.putExtras(extras);
            }
            context.startActivity(intent);
        } catch (Exception exception) {
            logE("startActivity: ", exception);
        }
    }

    public static String currentDateTime() {
        // Formats local device time with a literal T between date and time and no zone suffix.
        // Locale.US keeps the digits ASCII on any device.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    public static Spanned replacePlaceholdersHtml(String text) {
        // Placeholders are substituted before HTML parsing, so markup inside a stored answer is
        // rendered as HTML too.
        return Html.fromHtml(replacePlaceholders(text));
    }

    /**
     * True when at least one {{...}} token is found. Null text or any exception gives false.
     */
    public static boolean hasVariableDefined(String text) {
        if (text == null) {
            return false;
        }
        try {
            return getQuestionTextPlaceholders(text).size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Two opening braces, then one or more letters, digits, dots, hyphens or parentheses, then two
     * closing braces. "{{PARENT.age}}" matches because the dot is allowed; "{{my var}}" does not,
     * because a space is not in the set.
     */
    private static Pattern placeholderPattern = Pattern.compile("[{]{2}[\\(\\).a-zA-Z0-9-]+[}]{2}");

    /**
     * Placeholders containing "PARENT." are answered from the parent form's session identifiers
     * and the rest from the current form's. Only SQLException is caught here; other runtime
     * exceptions reach the caller, and text already replaced at that point is lost.
     */
    public static String replacePlaceholders(String text) {
        if (text == null) {
            return null;
        }
        try {
            List<String> placeholders = getQuestionTextPlaceholders(text);
            for (String placeholder : placeholders) {
                // contains, not startsWith, selects this branch, and replace strips every
                // occurrence of the prefix from the name.
                if (placeholder.contains("PARENT.")) {
                    String variableName = placeholder.replace("PARENT.", "");
                    AllQuestionsTable questionTable = DatabaseManager.getInstance().getQuestionWithPlaceHolder(variableName, SurveySession.instance().getParentSectionsTable().getFormId());
                    if (questionTable != null) {
                        AnswerTable answerTable = DatabaseManager.getInstance().getAnswerForQuestionId(questionTable.getQuestionId(), SurveySession.instance().getParentSurveyAnswerMaster().getSurveyUUID(), SurveySession.instance().getParentFormUUID(), SurveySession.instance().getParentFormNo(), SurveySession.instance().getParentSectionsTable().getFormId());
                        if (answerTable != null && answerTable.getAnswer() != null) {
                            String answer = answerTable.getAnswer();
                            // An answer with free "other" text is stored as "choice<OTH>text".
                            // "Other<OTH>Bicycle" becomes "Bicycle". "Other<OTH>" splits to just
                            // ["Other"], because split drops trailing empty strings. With three or
                            // more parts the raw stored answer is kept.
                            String answerSplit[] = answerTable.getAnswer().split("<OTH>");
                            if (answerSplit.length == 1) {
                                answer = answerSplit[0];
                            } else if (answerSplit.length == 2) {
                                if (hasValue(answerSplit[1]))
                                    answer = answerSplit[1];
                                else
                                    answer = answerSplit[0];
                            }
                            // The token is rebuilt from the prefix and the variable name.
                            // String.replace swaps every occurrence, so when a name appears twice
                            // in the list, the second pass finds nothing left to replace.
                            text = text.replace("{{" + "PARENT." + variableName + "}}", answer);
                        }
                    }
                } else {
                    QuestionTable questionTable = DatabaseManager.getInstance().getQuestionWithPlaceHolder(placeholder, false);
                    // The empty default means an unknown or unanswered question leaves its
                    // {{token}} in the text, because of the check below.
                    String answer = "";
                    if (questionTable != null) {
                        AnswerTable answerTable = DatabaseManager.getInstance().getAnswerForQuestionId(questionTable.getQuestionId(), SurveySession.instance().getSurveyUUID(), SurveySession.instance().getFormUUID(), SurveySession.instance().getFormNo(), SurveySession.instance().getFormId());
                        if (answerTable != null && answerTable.getAnswer() != null) {
                            String answerSplit[] = answerTable.getAnswer().split("<OTH>");
                            if (answerSplit.length == 1) {
                                answer = answerSplit[0];
                            } else if (answerSplit.length == 2) {
                                if (hasValue(answerSplit[1]))
                                    answer = answerSplit[1];
                                else
                                    answer = answerSplit[0];
                            }
                            // Converts the stored server format to a month-name form, for example
                            // yyyy-MM-dd to dd-MMM-yyyy, or yyyy-MM-dd HH:mm to dd-MMM-yyyy HH:mm.
                            // If parsing fails, the trace is printed and the raw answer is used.
                            try {
                                // 17: date answer, 35: date-time answer
                                if (questionTable.getAnswerTypeCodeId() == 17) {
                                    Date date = GalreNorUtil.getServerDateFormater().parse(answer);
                                    answer = GalreNorUtil.getDateFormatWithMonthName().format(date);
                                } else if (questionTable.getAnswerTypeCodeId() == 35) {
                                    Date date = GalreNorUtil.getServerDateTimeFormater().parse(answer);
                                    answer = GalreNorUtil.getDateTimeFormatWithMonthName().format(date);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (!answer.equals("")) {
                        text = text.replace("{{" + placeholder + "}}", answer);
                    }
                }
            }
        } catch (SQLException e) {
            logE("GalreNorUtil replacePlaceholders: ", e);
        }
        return text;
    }

    /**
     * Returns names without their braces, in match order, with duplicates kept. For example,
     * "{{age}}" yields "age". Null text throws from matcher, so callers here check for null first.
     */
    public static List<String> getQuestionTextPlaceholders(String text) {
        List<String> result = new ArrayList<>();
        Matcher matcher = placeholderPattern.matcher(text);
        while (matcher.find()) {
            String match = matcher.group();
            if (match.length() > 4) {
                match = match.substring(2, match.length() - 2);
                result.add(match);
            } else {
                result.add(matcher.group());
            }
        }
        return result;
    }


    /**
     * Uses the application context, so no activity is needed, but like any Toast it must be shown
     * from a thread with a Looper, normally the main thread.
     */
    public static void showToast(String message, int toastLength) {
        Toast.makeText(TGApplication.getContext(), message, toastLength).show();
    }

    /**
     * The matrix scales each RGB channel by the target color's channel fraction and leaves alpha
     * as is, so white pixels take the target color and black stays black. For #FF8000, r=1,
     * g≈0.502 and b=0, so a white pixel becomes about (255,128,0).
     */
    private static Drawable getColoredDrawable(int color, int drawableRes) {
        float r = Color.red(color) / 255F;
        float g = Color.green(color) / 255F;
        float b = Color.blue(color) / 255F;
        ColorMatrix cm = new ColorMatrix(new float[]{
                r, 0, 0, 0, 0,
                0, g, 0, 0, 0,
                0, 0, b, 0, 0,
                0, 0, 0, 1, 0
        });
        Drawable drawable = TGApplication.getContext().getResources().getDrawable(drawableRes);
        drawable.setColorFilter(new ColorMatrixColorFilter(cm));
        return drawable;
    }

    /**
     * An unparseable color string falls back to black, which zeroes every RGB channel and keeps
     * only the drawable's alpha.
     */
    public static Drawable getDrawableFromColor(String colorString, int drawableRes) {
        int color = getColorFromString(colorString);
        return getColoredDrawable(color, drawableRes);
    }


    /**
     * Does nothing below API 26, where notification channels do not exist. The vibration pattern
     * {0, 600} means no delay, then 600 ms of vibration.
     */
    public static void createNotificationChannel(Context context, String CHANNEL_ID,
                                                 String channelName, String channelDesc, int importance) {
        if (context == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            logD("createNotificationChannel() called with: context = [" + context + "], channelID = [" + CHANNEL_ID + "], channelName = [" + channelName + "], channelDesc = [" + channelDesc + "], importance = [" + importance + "]");
            // Create the NotificationChannel
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            channel.setDescription(channelDesc);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{0, 600});
            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns a Base64-encoded MD5 digest, 24 characters for the 16-byte hash. ISO-8859-1 encodes
     * one byte per character, so input.length() equals the byte count. Characters outside that
     * charset become '?' before hashing, and null input throws.
     */
    public static String encryptToMD5(String input) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("MD5");
        md.update(input.getBytes("iso-8859-1"), 0, input.length());
        byte[] bytes = md.digest();
        return new String(Base64.encodeBase64(bytes));
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of color names. Null or invalid input
     * yields opaque black.
     */
    public static int getColorFromString(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception ignored) {

        }
        return Color.BLACK;
    }

    public static void putLog(String log) {
        logD(log);
    }

    /**
     * The whole sequence must match the platform's email pattern, not just a substring of it.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Each of these factories returns a fresh SimpleDateFormat, which is not thread-safe, so
     * callers never share one instance. Locale.US fixes the digits, and month names such as "Jan"
     * in the MMM patterns.
     */
    public static SimpleDateFormat getAppDateFormater() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    }

    public static SimpleDateFormat getServerDateFormater() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    public static SimpleDateFormat getAppDateTimeFormater() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
    }

    public static SimpleDateFormat getTimeFormatter() {
        return new SimpleDateFormat("HH:mm", Locale.US);
    }

    public static SimpleDateFormat getServerDateTimeFormater() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    }

    public static SimpleDateFormat getDateFormate() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    }

    public static SimpleDateFormat getDateTimeFormatWithMonthName() {
        return new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
    }

    public static SimpleDateFormat getDateFormatWithMonthName() {
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    }

    /**
     * Uses the absolute difference, so a timestamp more than a day in the future also returns
     * true. Exactly 86,400,000 ms returns false, because the test is strictly greater.
     */
    public static boolean isDiffMoreThanOneDay(long timeInMillis) {
        long diff = System.currentTimeMillis() - timeInMillis;
        return Math.abs(diff) > ONE_DAY;
    }

    public static SimpleDateFormat getLogDateTimeFormater() {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    }

    public static SimpleDateFormat getLogDisplayDateTimeFormater() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    }

    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private static final long ONE_DAY = 86400000;

    /**
     * Returns at once if an id is already stored. The blocking AdvertisingIdClient call runs in
     * doInBackground, and the result is saved in onPostExecute. A failure stores nothing, so the
     * next call tries again. getDeviceUUID may run before this finishes and then falls back to a
     * random id, which it keeps.
     */
    public static void storeAdvertIdAsDeviceUUID(final Context context) {
        if (GalreNorSharedPreferences.getAdvertisingId() != null)
            return;

        //Initializing the AsyncTask
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String advertId = null;
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null)
                        advertId = adInfo.getId();
                } catch (Exception e) {
                    logE(e.toString(), null);
                }
                return advertId;
            }

            @Override
            protected void onPostExecute(String advertId) {
                logE("Access token retrieved:" + advertId);
                if (advertId != null) {
                    GalreNorSharedPreferences.storeAdvertisingId(advertId);
                }
            }
        }.execute();

    }

    /**
     * Resolution order: the stored id; then the IMEI, below API 29 with READ_PHONE_STATE granted;
     * then the stored advertising id; then a random UUID. Whatever is chosen is persisted, so an
     * advertising id that arrives later does not replace an id already stored.
     */
    public static String getDeviceUUID(Context context) {
        try {
            String deviceUUID = GalreNorSharedPreferences.getDeviceUUID();
            if (deviceUUID != null)
                return deviceUUID;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                deviceUUID = TGAndroidUtil.getIMEI();
            } else {
                deviceUUID = GalreNorSharedPreferences.getAdvertisingId();
                if (!hasValue(deviceUUID))
                    deviceUUID = getRandomUUID();
            }
            GalreNorSharedPreferences.storeDeviceUUID(deviceUUID);
            return deviceUUID;
        } catch (Exception e) {
            logE("getDeviceUUID: ", e);
            if (Constants.IS_DEBUG)
                Toast.makeText(context, "Exception in fetching device Id", Toast.LENGTH_SHORT).show();
            String deviceUUID = getRandomUUID();
            GalreNorSharedPreferences.storeDeviceUUID(deviceUUID);
            return deviceUUID;
        }
    }

    public static String getAppVersionName(Context context) {
        // Passes the bundled version-name string resource to the preferences lookup.
        return GalreNorSharedPreferences.getAppVersion(context.getString(R.string.app_version_name));
    }


    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available. A missing active network gives
        // false.
        return hasValue(activeNetworkInfo) && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Sends each entry through logD, so in non-debug builds keys and values go to the Crashlytics
     * log. A null map throws.
     */
    public static void logParams(Map<String, String> params) {
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            logD("Key = " + entry.getKey() + ", Value = " + entry.getValue());
        }
    }

    /**
     * Creates the shared instance once, only when the stored login response enables analytics.
     * With no stored login, or analytics turned off, collection is disabled on the default
     * instance. Collection is turned back on later by getFirebaseAnalytics.
     */
    public static void initFirebaseAnalytics(Context context) {
        LoginRes loginRes = GalreNorSharedPreferences.getLoginRes();
        if (loginRes != null && loginRes.getEnableAnalytics()) {
            if (firebaseAnalytics == null)
                setUpFirebaseAnalytics(context, loginRes);
        } else
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false);
    }

    private static void setUpFirebaseAnalytics(Context context, LoginRes loginRes) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // Appending "" turns the user id into a String whatever its declared type.
        firebaseAnalytics.setUserId(loginRes.getUserId() + "");

        firebaseAnalytics.setUserProperty("environment", "prod");
    }

    /**
     * Returns null whenever analytics is not enabled in the stored login response, so callers must
     * check for null. Each call sets collection enabled, which undoes the disable applied by
     * initFirebaseAnalytics.
     */
    public static FirebaseAnalytics getFirebaseAnalytics() {
        LoginRes loginRes = GalreNorSharedPreferences.getLoginRes();
        if (loginRes == null || !loginRes.getEnableAnalytics()) {
            return null;
        }
        if (firebaseAnalytics == null) {
            setUpFirebaseAnalytics(UIApplication.getContext(), loginRes);
        }
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        return firebaseAnalytics;

    }

    /**
     * The pixel value is dp × density, truncated toward zero: 16 dp at density 2.75 gives 44, and
     * 15 dp gives 41.25, so 41. On failure the dp value is returned unscaled.
     */
    public static int dpToPixel(BaseActivity activity, int dpValue) {
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            float dp = dpValue;
            float density = displaymetrics.density;
            return (int) (dp * density);
        } catch (Exception e) {
            logE("GalreNorUtil dpToPixel: ", e);
        }
        return dpValue;
    }

    /**
     * Each element goes through toString, so 3 becomes "3" and a nested object becomes its JSON
     * text. Null, empty or invalid JSON gives an empty list, because the JSONArray constructor
     * throws before any element is added.
     */
    public static List<String> jsonArrayToStringList(String jsonArray) {
        List<String> array = new ArrayList<>();
        if (TGUtil.hasValue(jsonArray)) {
            try {
                JSONArray jsonarray = new JSONArray(jsonArray);
                for (int i = 0; i < jsonarray.length(); i++) {
                    array.add(jsonarray.get(i).toString());
                }
            } catch (JSONException e) {
                logE("", e);
            }
        }
        return array;
    }

    public static String getFamily() {
        // Debug builds always report "Tablet"; other builds report "Phone" unless
        // TGAndroidUtil.isTablet says otherwise.
        return (!Constants.IS_DEBUG && !TGAndroidUtil.isTablet()) ? "Phone" : "Tablet";
    }


    /**
     * Scales the loaded bitmap down to the view's max height and keeps the aspect ratio. With max
     * height 300, an 800×600 bitmap becomes 400×300, and a 200×100 bitmap stays as it is.
     * ImageView's max height defaults to Integer.MAX_VALUE, so a view without one shows images at
     * natural size.
     */
    public static void loadImage(Context context, final String media, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        try {
            GlideApp.with(context).asBitmap()
                    .load(media)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            int width = bitmap.getWidth();
                            if (imageView.getMaxHeight() <= bitmap.getHeight() && bitmap.getHeight() != 0)
                                width = bitmap.getWidth() * imageView.getMaxHeight() / bitmap.getHeight();
                            int maxHeight = imageView.getMaxHeight() <= bitmap.getHeight() ? imageView.getMaxHeight() : bitmap.getHeight();
                            imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, maxHeight, true));
                        }
                    });
        } catch (Exception e) {
            logE("", e);
        }
    }

    /**
     * Null, non-numeric or out-of-int-range input returns defaultValue.
     */
    public static int parseInt(String intValue, int defaultValue) {
        try {
            return Integer.parseInt(intValue);
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    /**
     * Double.parseDouble trims whitespace and accepts forms such as "1e3" and "NaN". Null input
     * throws NullPointerException, which is caught, so defValue is returned; defValue itself may
     * be null.
     */
    public static Double parseDouble(String value, Double defValue) {
        try {
            return Double.parseDouble(value);
        } catch (Exception ignored) {
        }
        return defValue;
    }

    // Answer type codes whose questions come with a list of options
    public static boolean isWithOptions(Integer answerTypeId) {
        // == unboxes answerTypeId against int literals, so a null id throws NullPointerException.
        return answerTypeId == 6
                || answerTypeId == 10
                || answerTypeId == 20
                || answerTypeId == 7
                || answerTypeId == 9
                || answerTypeId == 5
                || answerTypeId == 8
                ;
    }

    /**
     * Pattern.quote makes "|@*" a literal separator instead of regex syntax. "Red|@*Green|@*Blue"
     * becomes ["Red","Green","Blue"]. Null or empty input gives "[]", and split drops trailing
     * empty options.
     */
    public static String convertOptionsSeparatedStringToJsonString(String optionsSeparatedBy) {
        if (optionsSeparatedBy == null) {
            return "[]";
        }
        String options[] = optionsSeparatedBy.split(Pattern.quote("|@*"));
        if (options.length == 1 && options[0].equals("")) {
            return "[]";
        }
        return new Gson().toJson(options);
    }


    /**
     * Returns null for null JSON or any parse failure. The caller casts the result to the type it
     * asked for.
     */
    public static Object fromJson(String json, Type typeToken) {
        try {
            if (json != null)
                return new Gson().fromJson(json, typeToken);
        } catch (Exception e) {
            logE("fromJson " + json, e);
        }
        return null;
    }

    public static String json(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * Optimization level -1 runs Rhino in interpreted mode, without generating JVM bytecode at
     * runtime. The result is turned into JavaScript's string form: "2+3" gives "5" and "1/0" gives
     * "Infinity". Null, empty or failing expressions return null, and exit in finally pairs with
     * enter.
     */
    public static Object eval(String expression) {
        try {
            logD("GalreNorUtil eval: " + expression);
            if (expression == null || expression.isEmpty()) {
                return null;
            }
            org.mozilla.javascript.Context rhino = org.mozilla.javascript.Context.enter();
            try {
                rhino.setOptimizationLevel(-1);
                Scriptable scope = rhino.initStandardObjects();
                Object result = rhino.evaluateString(scope, expression, "formula", 1, null);
                return org.mozilla.javascript.Context.toString(result);
            } finally {
                org.mozilla.javascript.Context.exit();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * True only when a non-empty pattern finds no match anywhere in text; find, not a full match,
     * is used. For example, pattern "^\d+$" with text "12a" gives true. An empty pattern, an
     * invalid regex or null text gives false.
     */
    public static boolean patternNotMatched(String pattern, String text) {
        try {
            if (hasValue(pattern)) {
                Pattern r = Pattern.compile(pattern);
                return !r.matcher(text).find();
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Returns everything after the first "<OTH>" marker, whose length is 5: "Other<OTH>Bike" gives
     * "Bike". Null input, or input without the marker, gives null.
     */
    public static String getOthersText(String option) {
        if (option == null) {
            return null;
        }
        int index = option.indexOf("<OTH>");
        if (index >= 0) {
            return option.substring(index + 5);
        }
        return null;
    }

    /**
     * True only when the response, its result object and that result's success flag are all
     * present and true.
     */
    public static boolean isSuccess(ApiResponse apiResponse) {
        return apiResponse != null && apiResponse.getRes() != null && apiResponse.getRes().isSuccess();
    }

    /**
     * Only in debug builds, overwrites the stored token with the fixed value below; other builds
     * leave it untouched.
     */
    public static void forceExpireToken() {
        if (Constants.IS_DEBUG) {
            String dirtyEncToken = "ZXlKaGJHY2lPaUpCTWpVMlMxY2lMQ0psYm1NaU9pSkJNalUyUjBOTkluMC5HRFRTVmdSWmZlbjF0ZllqeGxYZVQ5X2JHS2FIeWxsQmVqaW1PSHZhWkZLdkRMM2xaSXAyM3cudVRDU1FsX0duanh6NEVrUC5Oc2FyOWhHRmc5Tkx4ajBxc0MyN2VEMWhuTkVOSk5wa0VHRGN0NUJpOUM2T3Q5blZ6UHBKNWM2dHFxaVJ6LUR5MkUzZDVVNjhSXy01QzFOYUUteHBNUHFuRzVOZEwwWUcwSlB1OEJCbFdOYnBwa1p5TGdlVWVTS1dvTGc2SG81b1V4NWV2OWMwWXdEMTVpbkZKQmJmS3RLeW00cGFSbnBUWmhOamt5eFM0WDJSeU01NnozT2JWbnNnSmI4dVd5RUtOV1QzOXB4TzBBYVNKWmtneUVxbDlGNXJrTDYwby13QWpyNGR6TllmVWNVM2tPWl94N2dTZlEucUNyYUJYa1RnSHpoWG9qdW1qMEk0QQ==";
            GalreNorSharedPreferences.storeToken(dirtyEncToken);
        }
    }

    /**
     * Recurses depth-first, so a nested group is updated before its own children are visited.
     * Clickable is set to match enable, so re-enabling makes every descendant clickable, including
     * views that were not clickable before.
     */
    public static void disableEnableControls(boolean enable, ViewGroup vg) {
        vg.setEnabled(enable);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            child.setClickable(enable);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    /**
     * DeviceId and ESN carry the same value. The first call may generate and persist that id
     * through getDeviceUUID. Release and Brand are always sent empty, and lang is added only when
     * needUserLang is true.
     */
    public static void setCommonParams(TGParams params, boolean needUserLang) {
        String deviceId = GalreNorUtil.getDeviceUUID(UIApplication.getContext());
        params.putParam("DeviceId", deviceId);
        params.putParam("ESN", deviceId);
        params.putParam("Version", GalreNorSharedPreferences.getAppVersionCode());
        params.putParam("Caller", "Android");
        if (needUserLang)
            params.putParam("lang", LocaleHelper.getSelectedLocaleCodeLanguage());
        params.putParam("Release", "");
        params.putParam("Brand", "");
        params.putParam("Manufacturer", Build.MANUFACTURER);
        params.putParam("DeviceSerialNo", Build.SERIAL);
        params.putParam("Model", Build.MODEL);
        params.putParam("Family", GalreNorUtil.getFamily());
        params.putParam("DeviceName", Build.DEVICE);
        params.putParam("OSVersion", GalreNorUtil.getAndroidVersion());
        params.putParam("GoSurveryAppVersion", GalreNorUtil.getAppVersionName(UIApplication.getContext()));
        params.putParam("PackageId", UIApplication.getContext().getPackageName());
    }

    /**
     * The array is sized to the file's length and filled with one read call. A missing file has
     * length 0, so an empty array is returned after the open error is logged. The stream is closed
     * in finally whether or not the read succeeded.
     */
    public static byte[] readBytesFromFile(String filePath) {
        FileInputStream fileInputStream = null;
        byte[] bytesArray = null;
        try {
            File file = new File(filePath);
            bytesArray = new byte[(int) file.length()];
            //read file into bytes[]
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(bytesArray);
        } catch (IOException e) {
            logE("", e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    logE("", e);
                }
            }
        }
        return bytesArray;
    }

    /**
     * Unlike the other helpers this is an instance method. It scans the legacy Camera API list and
     * returns true on the first front-facing camera.
     */
    public boolean isFrontCameraPresent() {
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null, empty or non-integer text, such as "12.5", returns 0, so a result of 0 does not show
     * whether the input was "0".
     */
    public static int convertStringToInteger(String text) {
        if (!hasValue(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException nfe) {
            //Not an integer
            return 0;
        }
    }

    /**
     * Non-debug builds add the message to the Crashlytics log with a "D/" prefix; debug builds
     * write it to Logcat under Constants.TAG.
     */
    public static void logD(String message) {
        if (!Constants.IS_DEBUG) {
            FirebaseCrashlytics.getInstance().log("D/" + Constants.TAG + ": " + message);
        } else {
            Log.d(Constants.TAG, message);
        }
    }

    public static void logE(String message) {
        logE(message, null);
    }

    public static void logE(Throwable throwable) {
        logE("", throwable);
    }

    /**
     * Non-debug builds log the message with an "E/" prefix and record the throwable as a non-fatal
     * Crashlytics exception; debug builds write both to Logcat.
     */
    public static void logE(String message, Throwable throwable) {
        if (!Constants.IS_DEBUG) {
            FirebaseCrashlytics.getInstance().log("E/" + Constants.TAG + ": " + message);
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } else {
            Log.e(Constants.TAG, message, throwable);
        }
    }

    /**
     * Always returns true.
     */
    public static boolean isType2Compatible() {
        return true;
    }

}
