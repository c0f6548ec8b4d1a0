/*
 * Registers a new account and then signs in with it. Tapping the register row validates the form,
 * asks for confirmation, sends the create-account request and, on success, sends a login request
 * built from the same username and password. Tapping the category row fetches the template list
 * from the server and lets the user pick one into txtCategory. The fetched categories list is
 * shared state: validation accepts the category text only if it matches an entry from the latest
 * fetch. A successful login whose account has exactly one project stores the account data and
 * opens the dashboard.
 */
package com.galrenor.library.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrenor.library.R;
import com.galrenor.library.manager.DatabaseManager;
import com.galrenor.library.manager.GalreNorSharedPreferences;
import com.galrenor.library.model.Project;
import com.galrenor.library.req.GalreNorRequest;
import com.galrenor.library.res.ApiResponse;
import com.galrenor.library.res.Labels;
import com.galrenor.library.res.LoginRes;
import com.galrenor.library.service.ServiceApiCall;
import com.galrenor.library.service.WebService;
import com.galrenor.library.utils.DebouncedOnClickListener;
import com.galrenor.library.utils.GalreNorUtil;
import com.galrenor.library.utils.LocaleHelper;
import com.galrenor.library.views.dashboard.DashboardActivity;
import com.ralvanix.model.dialog.TGAlertDialog;
import com.ralvanix.model.dialog.TGProgressDialog;
import com.ralvanix.service.TGIResponseListener;
import com.ralvanix.service.TGParams;
import com.ralvanix.service.TGResponse;
import com.ralvanix.util.TGUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateNewAccountActivity extends BaseActivity {

    private TextView txtCategory, txtRegister;
    private EditText edtUserName, edtPass, edtEmail, edtName, edtCompany, edtPhone;
    /**
     * Each request is kept in a field so its error callback can hand the same request object to
     * errorMessage.
     */
    private GalreNorRequest getCategoriesRequest;
    private GalreNorRequest createAccountRequest;
    private GalreNorRequest loginRequest;
    /**
     * Filled only by a successful category fetch and cleared at the start of each fetch;
     * isCategorySelected compares against it, so it must be loaded and a pick made before
     * registration can pass validation.
     */
    private final List<String> categories = new ArrayList<>();
    /**
     * One progress dialog instance is reused by every request on this screen, and each success or
     * error callback dismisses it.
     */
    private TGProgressDialog tgProgressDialog;
    private boolean isCategoryClicked = true;
    private static final String DEVICEID = "DeviceId";

    @Override
    protected void setContentView(){
        setStatusBarTransparent();
        setContentView(R.layout.activity_new_account);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        edtUserName = findViewById(R.id.etUsername);
        edtPass = findViewById(R.id.etPassword);
        edtEmail = findViewById(R.id.etEmail);
        edtName = findViewById(R.id.etName);
        edtCompany = findViewById(R.id.etCompany);
        edtPhone = findViewById(R.id.etPhone);
        txtCategory = findViewById(R.id.txtCategory);
        txtRegister = findViewById(R.id.txtRegister);
        RelativeLayout relRegister = findViewById(R.id.relRegister);
        RelativeLayout relCategory = findViewById(R.id.relCategory);
        TextView btnCancel = findViewById(R.id.btnCancel);

        // All three listeners use the default 2000 ms debounce, so a second tap on the same view
        // within two seconds is dropped; taps at 0 ms and 1500 ms send one registration attempt,
        // while a tap at 2500 ms would send a second.
        relRegister.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (isInternetAvailable()) {
                    // A blank email is passed as an empty string, so validateAndConfirm treats the
                    // email as optional and skips the format check.
                    validateAndConfirm(edtUserName.getText().toString(), edtPass.getText().toString(), TGUtil.hasValue(edtEmail.getText().toString()) ? edtEmail.getText().toString() : "");
                } else {
                    showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), Labels.instance().getUploaddataNointernet(), Labels.instance().getOk()));
                }
            }
        });

        relCategory.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (isInternetAvailable()) {
                    getCategories();
                } else {
                    showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), Labels.instance().getUploaddataNointernet(), Labels.instance().getOk()));
                }
            }
        });

        btnCancel.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Cancel goes through onBackPressed, which also opens the login screen.
                onBackPressed();
            }
        });
        tgProgressDialog = new TGProgressDialog("", Labels.instance().getPleasewait());

        //label
        edtUserName.setHint(Labels.instance().getRegisterUsername());
        edtPass.setHint(Labels.instance().getRegisterPassword());
        edtEmail.setHint(Labels.instance().getRegisterEmail());
        edtName.setHint(Labels.instance().getRegisterName());
        edtCompany.setHint(Labels.instance().getRegisterCompany());
        edtPhone.setHint(Labels.instance().getRegisterPhone());
        txtCategory.setText(Labels.instance().getDemoTemplate());
        txtRegister.setText(Labels.instance().getRegisterBtnRegister());
        btnCancel.setText(Labels.instance().getRegisterBtnLogin());
        // setTextDirection exists from API 17 onward, so older devices keep the default; only the
        // password and phone fields follow the direction from LocaleHelper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int direction = LocaleHelper.getDirection();
            edtPass.setTextDirection(direction);
            edtPhone.setTextDirection(direction);
        }
    }

    /**
     * Builds the create-account parameters from the current field text, with empty strings for
     * blank optional fields and the category exactly as shown in txtCategory. The password goes
     * out as entered here; only the later login request sends it hashed.
     */
    private void createAccountCall(String userName, String password) {
        TGParams params = new TGParams();
        params.putParam("UserName", userName);
        params.putParam("Password", password);
        params.putParam("Email", TGUtil.hasValue(edtEmail.getText().toString()) ? edtEmail.getText().toString() : "");
        params.putParam("Name", TGUtil.hasValue(edtName.getText().toString()) ? edtName.getText().toString() : "");
        params.putParam("Company", TGUtil.hasValue(edtCompany.getText().toString()) ? edtCompany.getText().toString() : "");
        params.putParam("Phone", TGUtil.hasValue(edtPhone.getText().toString()) ? edtPhone.getText().toString() : "");
        params.putParam("Category", txtCategory.getText().toString());

        GalreNorUtil.setCommonParams(params, false);
        TGIResponseListener<ApiResponse<Object>> responseListener = new TGIResponseListener<ApiResponse<Object>>() {
            @Override
            public void onSuccessBackgroundThread(ApiResponse<Object> response) {
            }

            @Override
            public void onSuccessMainThread(ApiResponse<Object> response) {
                dismissProgressDialog();
                // On success the account is signed in at once, reading username and password from
                // the fields again rather than using this method's arguments.
                if (response.getRes().isSuccess()) {
                    loginService(edtUserName.getText().toString(), edtPass.getText().toString());
                } else {
                    // The server's error text is read from Response.Data.Error; optString gives an
                    // empty string when Error is missing, and a parse failure or a missing
                    // Response or Data object falls back to the generic request-failed message.
                    try {
                        JSONObject jsonObject = new JSONObject(response.getNetworkResponse());
                        JSONObject data = jsonObject.getJSONObject("Response").getJSONObject("Data");
                        String error = data.optString("Error");
                        showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), error, Labels.instance().getOk()));
                    } catch (Exception e) {
                        GalreNorUtil.logE("", e);
                        showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), Labels.instance().getErrorRequestFailed(), Labels.instance().getOk()));
                    }
                }
            }

            @Override
            public void onError(TGResponse response) {
                dismissProgressDialog();
                GalreNorUtil.putLog("createAccountCall Error: " + response.getError().getMessage());
                errorMessage(response, createAccountRequest, false, Labels.instance().getErrorRequestFailed());
            }
        };
        // The progress dialog is shown only while the activity is not finishing, so no dialog is
        // attached to a window that is closing.
        if (!isFinishing()) {
            showProgressDialog(tgProgressDialog);
        }
        // The field is assigned before the request starts so onError can pass this same request to
        // errorMessage.
        createAccountRequest = ServiceApiCall.createAccount(responseListener, params);
        WebService.performRequest(createAccountRequest);
    }

    private void getCategories() {
        // Clearing first means that while this fetch runs, or after it fails, isCategorySelected
        // returns false even for a category picked earlier.
        categories.clear();
        TGIResponseListener<ApiResponse<Object>> responseListener = new TGIResponseListener<ApiResponse<Object>>() {
            @Override
            public void onSuccessBackgroundThread(ApiResponse<Object> response) {
            }

            @Override
            public void onSuccessMainThread(ApiResponse<Object> response) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.getNetworkResponse());
                    JSONObject res = jsonObject.getJSONObject("Response");
                    // Response.Data must be a JSON array; each element becomes a string through
                    // toString, so ["A","B"] gives the entries A and B. If any step throws, the
                    // exception is only logged and no dialog opens.
                    JSONArray dataArray = res.getJSONArray("Data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        categories.add(dataArray.get(i).toString());
                    }
                    showCategoryDialog(categories);
                } catch (Exception e) {
                    GalreNorUtil.logE("", e);
                }
            }

            @Override
            public void onError(TGResponse response) {
                dismissProgressDialog();
                GalreNorUtil.putLog("Response Error: " + response.getError().getMessage());
                // Passes null as the fallback message, unlike the create-account and login
                // requests, which pass the request-failed label.
                errorMessage(response, getCategoriesRequest, false, null);
            }
        };
        if (!isFinishing()) {
            showProgressDialog(tgProgressDialog);
        }
        getCategoriesRequest = ServiceApiCall.getCategories(responseListener, new TGParams());
        WebService.performRequest(getCategoriesRequest);
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: both credentials blank,
     * then username, then password, then email format when an email was entered, then category. A
     * filled username, blank password and malformed email reports only the password message.
     */
    private void validateAndConfirm(String userName, String password, String email) {
        if (!GalreNorUtil.hasValue(userName) && !GalreNorUtil.hasValue(password)) {
            showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), Labels.instance().getLoginAlertMessageusernamepassword(), Labels.instance().getOk()));
        } else if (!GalreNorUtil.hasValue(userName)) {
            showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), Labels.instance().getLoginAlertMessageusername(), Labels.instance().getOk()));
        } else if (!GalreNorUtil.hasValue(password)) {
            showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), Labels.instance().getLoginAlertMessagepassword(), Labels.instance().getOk()));
        } else if (TGUtil.hasValue(email) && !GalreNorUtil.isValidEmail(email)) {
            showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), Labels.instance().getRegisterAlertMessageemailvalidation(), Labels.instance().getOk()));
        } else if (!isCategorySelected()) {
            showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), Labels.instance().getSelectDemoTemplateAlert(), Labels.instance().getOk()));
        } else {
            showDemTemplateAlertDialog(userName, password);
        }
    }

    /**
     * True only when the trimmed category text equals one of the fetched entries; before any fetch
     * the list is empty and this returns false, so the placeholder label does not pass unless a
     * fetched entry has the same text.
     */
    private boolean isCategorySelected() {
        boolean selected = false;
        if(categories.size() > 0){
            for (int i = 0; i < categories.size(); i++) {
                if(categories.get(i).equals(txtCategory.getText().toString().trim())){
                    selected = true;
                }
            }
        }
        return selected;
    }

    /**
     * The item listener parks the chosen index in the list view's tag and the OK button reads it
     * back; with -1 nothing starts checked, so OK without a tap finds a null tag and leaves
     * txtCategory as it was. Picking the third item stores 2 and OK shows choice[2].
     */
    private void showCategoryDialog(List<String> cat) {
        isCategoryClicked = true;
        // The array is a separate copy, so clearing categories later does not change the items of
        // an open dialog.
        final CharSequence[] choice = cat.toArray(new CharSequence[cat.size()]);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.alertDialog);
        alertDialogBuilder.setTitle(Labels.instance().getDemoTemplate());
        alertDialogBuilder.setSingleChoiceItems(choice, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AlertDialog) dialog).getListView().setTag(which);
            }
        });
        alertDialogBuilder.setPositiveButton(Labels.instance().getOk(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Integer selectedIndex = (Integer) ((AlertDialog) dialog).getListView().getTag();
                if (selectedIndex != null) {
                    txtCategory.setText(String.valueOf(choice[selectedIndex]));
                    // Raises the category text to full opacity once a real choice is shown.
                    txtCategory.setAlpha(1);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(Labels.instance().getCancel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Confirmation step before the create-account request: only OK calls createAccountCall, while
     * Cancel leaves the form as it is.
     */
    private void showDemTemplateAlertDialog(final String userName, final String password) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setMessage(Labels.instance().getRegisterDemoTemplateAlert());

        alertDialogBuilder.setPositiveButton(Labels.instance().getOk(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                createAccountCall(userName, password);
                dialogInterface.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(Labels.instance().getCancel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Reached after a successful account creation. The text is checked again, this time with
     * messages from string resources; when both values are present the progress dialog is shown
     * and the login request is sent.
     */
    private void loginService(String username, String password) {
        if (!GalreNorUtil.hasValue(username) && !GalreNorUtil.hasValue(password)) {
            showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), getString(R.string.msg_enter_username_pwd), Labels.instance().getOk()));
        } else if (!GalreNorUtil.hasValue(username)) {
            showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), getString(R.string.msg_enter_username), Labels.instance().getOk()));
        } else if (!GalreNorUtil.hasValue(password)) {
            showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), getString(R.string.msg_enter_pwd), Labels.instance().getOk()));
        } else {
            final TGParams params = getParamsForLoginService(username, password);
            if (!isFinishing()) {
                showProgressDialog(tgProgressDialog);
            }
            callLoginService(params);
        }
    }

    private void callLoginService(final TGParams params) {
        TGIResponseListener<ApiResponse<LoginRes>> responseListener = new TGIResponseListener<ApiResponse<LoginRes>>() {
            // Held in the listener, so each login request keeps its own list.
            List<Project> projects;
            @Override
            public void onSuccessBackgroundThread(ApiResponse<LoginRes> response) {
            }

            @Override
            public void onSuccessMainThread(ApiResponse<LoginRes> response) {
                dismissProgressDialog();
                GalreNorUtil.putLog("LoginRes Main: " + response.getNetworkResponse());
                if (response.getRes().isSuccess()) {
                    LoginRes data = response.getRes().getData();
                    if (data != null) {
                        projects = data.getProjects();
                    } else {
                        showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), Labels.instance().getErrorDataEmpty(), Labels.instance().getOk()));
                    }
                } else {
                    // On failure the server's message is used when data came back, otherwise the
                    // generic request-failed label.
                    String errorMessage = response.getRes().getData() != null ? response.getRes().getData().getErrorMessage() : Labels.instance().getErrorRequestFailed();
                    showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), errorMessage, Labels.instance().getOk()));
                }
                // Storing and navigation run in their own try block after the alerts above; any
                // exception thrown here is only logged and the screen stays open.
                try {
                    if (response.getRes().isSuccess()) {
                        GalreNorSharedPreferences.storeLoginRes(response.getRes().getData());
                        DatabaseManager.getInstance().insertUserInfo(response.getRes().getData());
                        DatabaseManager.getInstance().insertAccountInfo(response.getRes().getData());
                        projects = response.getRes().getData().getProjects();
                        // Only an account with exactly one project stores that project and opens
                        // the dashboard with isFromLogin set to true; with zero or several
                        // projects nothing further happens on this screen.
                        if (projects.size() == 1) {
                            DatabaseManager.getInstance().insertProjectInfo(projects.get(0));
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isFromLogin", true);
                            GalreNorUtil.startActivity(CreateNewAccountActivity.this, DashboardActivity.class, bundle);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    GalreNorUtil.logE("", e);
                }
            }

            @Override
            public void onError(TGResponse response) {
                GalreNorUtil.putLog("LoginRes Error: " + response.getError().getMessage());
                dismissProgressDialog();
                errorMessage(response, loginRequest, false, Labels.instance().getErrorRequestFailed());
            }
        };
        loginRequest = ServiceApiCall.loginRequest(responseListener, params);
        WebService.performRequest(loginRequest);
    }

    private TGParams getParamsForLoginService(final String username, final String password) {
        TGParams params = new TGParams();
        try {
            // The password is sent in the MD5 form from encryptToMD5; if hashing throws, the error
            // is logged and the request goes out with no Password parameter at all.
            params.putParam("Password", GalreNorUtil.encryptToMD5(password));
        } catch (Exception e) {
            GalreNorUtil.logE("", e);
            GalreNorUtil.putLog(e.toString());
        }
        params.putParam("UserName", username);
        GalreNorUtil.setCommonParams(params, false);
        return params;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling the login screen is started and this activity finished,
        // so leaving registration by back or Cancel lands on login.
        super.onBackPressed();
        GalreNorUtil.startActivity(this, LoginActivity.class, null);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isCategoryClicked = true;
    }

}
