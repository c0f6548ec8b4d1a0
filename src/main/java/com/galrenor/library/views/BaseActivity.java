/*
 * Gives every screen that extends it shared tools: one progress dialog at a time, alerts built
 * from TGAlertDialog models or from a server's error body, and rules that compare a survey answer
 * with an expected value. It also forwards location fixes to registered listeners and offers file
 * helpers for picked images. onCreate runs the two abstract steps in order, so a subclass's layout
 * is in place before initView looks up its views. Fixes flow only after connectGoogleApiClient,
 * and stopLocationUpdates or disconnectGoogleApiClient ends them.
 */
package com.galrenor.library.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.galrenor.library.customlistener.CustomLocationListener;
import com.galrenor.library.model.GalreNorAlertModel;
import com.galrenor.library.req.GalreNorRequest;
import com.galrenor.library.res.ApiResponse;
import com.galrenor.library.res.Labels;
import com.galrenor.library.utils.GalreNorUtil;
import com.ralvanix.model.dialog.TGAlertDialog;
import com.ralvanix.model.dialog.TGProgressDialog;
import com.ralvanix.service.TGResponse;
import com.ralvanix.session.TGSession;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The library's screens: onCreate sets the content, then initView finds and fills the views.
 */
public abstract class BaseActivity extends Activity {

    /** The location was asked for to stamp an image. */
    boolean isForImage;
    /** The last coordinates. */
    double latitude, longitude;
    /**
     * The dialog now shown, or null; keeping it lets a later dismiss close it.
     */
    private ProgressDialog progressDialog;
    /**
     * Each listener is held once, since addCustomLocationListener skips one already present.
     */
    private final List<CustomLocationListener> locationListeners = new ArrayList<>();
    /**
     * Set by connectGoogleApiClient and cleared by disconnectGoogleApiClient.
     */
    private LocationManager locationManager;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Loops over a copy, so a listener may add or remove listeners inside its callback
            // without breaking the iteration.
            for (CustomLocationListener listener : new ArrayList<>(locationListeners)) {
                listener.onLocationUpdate(location);
            }
        }
    };

    protected abstract void setContentView();

    protected abstract void initView(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        initView(savedInstanceState);
    }

    public void setStatusBarTransparent() {
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public boolean isInternetAvailable() {
        return GalreNorUtil.isInternetAvailable(this);
    }

    public void showAlertDialog(TGAlertDialog alert) {
        // A finishing screen gets no dialog, since its window is on its way out.
        if (isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(alert.getTitle())
                .setMessage(alert.getMessage())
                .setCancelable(alert.isCancelable())
                .setPositiveButton(alert.getPositiveText(), alert.getOnPositiveClick());
        // The negative button is added only when its text has a value, while the positive one is
        // always added.
        if (GalreNorUtil.hasValue(alert.getNegativeButtonText())) {
            builder.setNegativeButton(alert.getNegativeButtonText(), alert.getOnNegativeClick());
        }
        builder.show();
    }

    public void showGSAlertDialog(GalreNorAlertModel alert) {
        showAlertDialog(alert);
    }

    public void showProgress() {
        showLoadingProgress(Labels.instance().getPleasewait());
    }

    public void dismissProgress() {
        dismissProgressDialog();
    }

    public void showLoadingProgress(String message) {
        showProgressDialog(new TGProgressDialog("", message));
    }

    public void dismissLoadingProgress() {
        dismissProgressDialog();
    }

    public void showProgressDialog(TGProgressDialog progress) {
        // Dismissing first keeps a single progress dialog on screen; the new one is indeterminate
        // and cannot be cancelled by the user.
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, progress.getTitle(), progress.getMessage(), true, false);
    }

    public void dismissProgressDialog() {
        // With nothing shown this does nothing, and clearing the field makes a second call do
        // nothing too.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows why the request failed: the error's message, else the given default (none when that is
     * null too).
     */
    public void errorMessage(TGResponse response, GalreNorRequest<?> request, boolean retry, String defaultMessage) {
        String message = response.getError() != null && GalreNorUtil.hasValue(response.getError().getMessage())
                ? response.getError().getMessage() : defaultMessage;
        if (message != null) {
            showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), message, Labels.instance().getOk()));
        }
    }

    /**
     * Shows the server's error message from the response (its Data's ErrorMessage or Error), else
     * the request-failed label.
     */
    public void alertErrorMessage(boolean cancelable, ApiResponse<?> response, String title, boolean useServerMessage, DialogInterface.OnClickListener onOk) {
        String message = null;
        try {
            // Expects a body shaped {"Response":{"Data":{...}}}; any other shape lands in the
            // catch, and the request-failed label is shown instead.
            JSONObject data = new JSONObject(response.getNetworkResponse()).getJSONObject("Response").getJSONObject("Data");
            // With useServerMessage false the message stays null even when the body carries one.
            // Example: Data {"Error":"Quota full"} with no ErrorMessage gives "Quota full".
            message = useServerMessage ? data.optString("ErrorMessage", data.optString("Error", null)) : null;
        } catch (Exception e) {
            GalreNorUtil.logE("alertErrorMessage: ", e);
        }
        GalreNorAlertModel alert = new GalreNorAlertModel(cancelable, title != null ? title : Labels.instance().getAlert(),
                GalreNorUtil.hasValue(message) ? message : Labels.instance().getErrorRequestFailed(), Labels.instance().getOk());
        alert.setOnPositiveClick(onOk);
        showAlertDialog(alert);
    }

    /**
     * Compares an answer with a rule's value. Operators: "=" and "!=" (an answer of several
     * options, "|@*"-joined, equals the value when one of them does; "Option<OTH>text" counts as
     * its option), "contains", and ">", ">=", "<", "<=" on numbers. A null answer equals nothing.
     */
    public boolean checkAnswer(String actual, String operator, String expected) {
        // A null answer or operator gives true only for the exact operator "!=", so a missing
        // answer never equals anything and always differs.
        if (actual == null || operator == null) return "!=".equals(operator);
        switch (operator.trim()) {
            case "=":
                return anyOptionEquals(actual, expected);
            case "!=":
                return !anyOptionEquals(actual, expected);
            case "contains":
                return expected != null && actual.contains(expected);
            default:
                // Any other operator goes to a numeric comparison, which is false if either side
                // does not parse as a number. Example: "5" ">=" "3" gives 5.0 compareTo 3.0 = 1,
                // which ">=" accepts.
                Double answer = GalreNorUtil.parseDouble(actual, null), value = GalreNorUtil.parseDouble(expected, null);
                return answer != null && value != null && compare(answer.compareTo(value), operator.trim());
        }
    }

    private static boolean anyOptionEquals(String actual, String expected) {
        // "|@#" is turned into "|@*" first, so both separators split the answer alike. Example:
        // "A|@*Other<OTH>blue" against "other" yields the parts "A" and "Other<OTH>blue". The
        // second, cut at "<OTH>", is "Other", which matches ignoring case.
        for (String part : actual.replace("|@#", "|@*").split(Pattern.quote("|@*"))) {
            // A null expected compares as the empty string, so only an empty part matches it.
            if (part.split("<OTH>", 2)[0].equalsIgnoreCase(expected == null ? "" : expected)) return true;
        }
        return false;
    }

    /**
     * Turns a compareTo result into the operator's answer; an unknown operator gives false.
     */
    private static boolean compare(int order, String operator) {
        switch (operator) {
            case ">":
                return order > 0;
            case ">=":
                return order >= 0;
            case "<":
                return order < 0;
            case "<=":
                return order <= 0;
            default:
                return false;
        }
    }

    /**
     * checkAnswer's operators on dates (yyyy-MM-dd); an answer that is not a date fails.
     */
    public boolean checkAnswerForDateControl(String actual, String operator, String expected) {
        if (actual == null || operator == null) return "!=".equals(operator);
        try {
            Date answer = GalreNorUtil.getServerDateFormater().parse(actual);
            Date value = GalreNorUtil.getServerDateFormater().parse(expected);
            int order = answer.compareTo(value);
            // "=" and "!=" are checked here because compare knows only the four ordering
            // operators.
            return "=".equals(operator.trim()) ? order == 0 : "!=".equals(operator.trim()) ? order != 0 : compare(order, operator.trim());
        } catch (ParseException | NullPointerException e) {
            // A date that fails to parse ends in false, even for "!=".
            return false;
        }
    }

    public void addCustomLocationListener(CustomLocationListener listener) {
        if (!locationListeners.contains(listener)) locationListeners.add(listener);
    }

    public void removeCustomLocationListener(CustomLocationListener listener) {
        locationListeners.remove(listener);
    }

    /**
     * Asks the device's location service for fixes from each enabled provider; they go to the
     * custom location listeners.
     */
    public void connectGoogleApiClient() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only the providers enabled now are asked. Zero time and distance limits ask for
            // every fix, and the main looper delivers them on the main thread.
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Without location permission the request throws, and providers asked before the
            // failure stay registered.
            GalreNorUtil.logE("connectGoogleApiClient: ", e);
        }
    }

    public void stopLocationUpdates() {
        if (locationManager != null) locationManager.removeUpdates(locationListener);
    }

    public void disconnectGoogleApiClient() {
        stopLocationUpdates();
        locationManager = null;
    }

    /**
     * Writes the coordinates into the pending image's EXIF (the image path the session holds).
     */
    public void timeStampItAndSave() {
        try {
            // Writes into the image file at the session's path in place; an I/O failure is only
            // logged.
            ExifInterface exif = new ExifInterface((String) TGSession.instance().get("1016", ""));
            exif.setLatLong(latitude, longitude);
            exif.saveAttributes();
        } catch (IOException e) {
            GalreNorUtil.logE("timeStampItAndSave: ", e);
        }
    }

    /**
     * The file path of a picked file's Uri.
     */
    public String getPath(Context context, Uri uri) {
        // A "file" Uri already carries the path. Any other Uri is looked up through the content
        // resolver's DATA column, and null comes back when no row is found.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public boolean copyFile(File source, File destination) throws IOException {
        File folder = destination.getParentFile();
        // Creates missing parent folders and returns false only when they cannot be made; read or
        // write failures throw instead.
        if (folder != null && !folder.exists() && !folder.mkdirs()) return false;
        // The destination is opened fresh, so an existing file there is overwritten, and both
        // streams close even when copying fails.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }
}
