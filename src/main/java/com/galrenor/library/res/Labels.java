/*
 * Supplies the UI's fixed English strings through one shared instance, with each getter returning
 * a constant literal. Callers reach it through instance(), though the implicit public constructor
 * still allows other instances. Nothing is loaded or translated at run time, so changing a label
 * means changing its literal here.
 */
package com.galrenor.library.res;

/**
 * The UI's labels, in English.
 */
public class Labels {

    /**
     * Created eagerly when the class loads, so instance() needs no locking and never returns null.
     */
    private static final Labels INSTANCE = new Labels();

    public static Labels instance() {
        return INSTANCE;
    }

    public String getAlert() {
        return "Alert";
    }

    public String getOk() {
        return "OK";
    }

    public String getCancel() {
        return "Cancel";
    }

    public String getClear() {
        return "Clear";
    }

    public String getUploaddataNointernet() {
        return "No internet connection. Please try again when you are online.";
    }

    public String getPleasewait() {
        return "Please wait...";
    }

    public String getRegisterUsername() {
        return "User name";
    }

    public String getRegisterPassword() {
        return "Password";
    }

    public String getRegisterEmail() {
        return "Email";
    }

    public String getRegisterName() {
        return "Name";
    }

    public String getRegisterCompany() {
        return "Company";
    }

    public String getRegisterPhone() {
        return "Phone";
    }

    public String getDemoTemplate() {
        return "Demo template";
    }

    public String getRegisterBtnRegister() {
        return "Register";
    }

    public String getRegisterBtnLogin() {
        return "Login";
    }

    public String getErrorRequestFailed() {
        return "The request failed. Please try again.";
    }

    public String getLoginAlertMessageusernamepassword() {
        return "Please enter user name and password";
    }

    public String getLoginAlertMessageusername() {
        return "Please enter user name";
    }

    public String getLoginAlertMessagepassword() {
        return "Please enter password";
    }

    public String getRegisterAlertMessageemailvalidation() {
        return "Please enter a valid email";
    }

    public String getSelectDemoTemplateAlert() {
        return "Please select a demo template";
    }

    /**
     * Worded as a yes-or-no question, so it fits a dialog offering both confirm and cancel.
     */
    public String getRegisterDemoTemplateAlert() {
        return "A demo survey of the chosen template will be created in your account. Continue?";
    }

    public String getErrorDataEmpty() {
        return "No data received";
    }

    public String getBackGroundLocationSavingData() {
        return "Getting location, saving data...";
    }

    public String getFiltersBtnContinue() {
        return "Continue";
    }

    /**
     * {0} and {1} are placeholders the caller must fill; with 2 and 5 the text reads "Please
     * answer at least 2 questions of 5".
     */
    public String getTemplateMinVal() {
        return "Please answer at least {0} questions of {1}";
    }

    public String getLocationLoader() {
        return "Getting location...";
    }
}
