package com.galrenor.library.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;

import com.galrenor.library.req.GalreNorRequest;
import com.galrenor.library.res.Labels;
import com.galrenor.library.utils.GalreNorUtil;
import com.ralvanix.model.dialog.TGAlertDialog;
import com.ralvanix.model.dialog.TGProgressDialog;
import com.ralvanix.service.TGResponse;

/**
 * The library's screens: onCreate sets the content, then initView finds and fills the views.
 */
public abstract class BaseActivity extends Activity {

    private ProgressDialog progressDialog;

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
        if (isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(alert.getTitle())
                .setMessage(alert.getMessage())
                .setCancelable(alert.isCancelable())
                .setPositiveButton(alert.getPositiveText(), alert.getOnPositiveClick());
        if (GalreNorUtil.hasValue(alert.getNegativeButtonText())) {
            builder.setNegativeButton(alert.getNegativeButtonText(), alert.getOnNegativeClick());
        }
        builder.show();
    }

    public void showProgressDialog(TGProgressDialog progress) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, progress.getTitle(), progress.getMessage(), true, false);
    }

    public void dismissProgressDialog() {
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
}
