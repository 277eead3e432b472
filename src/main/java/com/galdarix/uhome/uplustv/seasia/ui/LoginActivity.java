package com.galdarix.uhome.uplustv.seasia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.adapter.CountryDropdownAdapter;
import com.galdarix.uhome.uplustv.seasia.application.UplusApplication;
import com.galdarix.uhome.uplustv.seasia.data.ErrorType;
import com.galdarix.uhome.uplustv.seasia.data.HDError;
import com.galdarix.uhome.uplustv.seasia.data.UplusResult;
import com.galdarix.uhome.uplustv.seasia.manager.NetManager;
import com.galdarix.uhome.uplustv.seasia.manager.ResultHandler;
import com.galdarix.uhome.uplustv.seasia.manager.UserManager;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;
import com.galdarix.uhome.uplustv.seasia.widget.MProgressDialog;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;
import com.galdarix.uhome.uplustv.seasia.widget.ProgressHandler;

import java.util.ArrayList;

public class LoginActivity extends FragmentActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent is parsed before the views exist because it only sets isAction. The three
        // init calls run last because they write into views that must already be found and wired.
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_login);
        parseIntentData();
        editCountry = (EditText) findViewById(R.id.edit_country);
        editAccount = (EditText) findViewById(R.id.edit_account);
        editPassword = (EditText) findViewById(R.id.edit_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        editCountry.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        listDropdown = (RecyclerView) findViewById(R.id.list_dropdown);
        chkPrivacyCheckbox = (CheckBox) findViewById(R.id.chk_privacy_checkbox);
        txtPrivacyPolicy = (TextView) findViewById(R.id.txt_privacy_policy);
        txtPrivacyPolicy.setOnClickListener(this);
        txtTermsConditions = (TextView) findViewById(R.id.txt_terms_and_conditions);
        txtTermsConditions.setOnClickListener(this);
        netManager = NetManager.getInstance(this);
        // The return value is ignored here; only the toast it may raise on open matters.
        // inputVerification uses the same call and treats true as "no network".
        netManager.toastNetworkUnavailable();
        userManager = UserManager.getInstance(mContext);
        loginHandler = new LoginHandler(this);
        editAccount.setOnFocusChangeListener(this);
        editPassword.setOnFocusChangeListener(this);
        initCountry();
        initAccountPassword();
        initCheckbox();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open dropdown first and gives focus back to the form. Only a second press
        // leaves the screen and calls releaseUI with null.
        if (listDropdown.getVisibility() == View.VISIBLE) {
            listDropdown.setVisibility(View.GONE);
            setViewFocusable();
        } else {
            super.onBackPressed();
            ((UplusApplication)getApplicationContext()).releaseUI(null);
        }
    }

    // A "uplustv://data/..." intent means the login was started by an action, so no main screen afterwards
    private void parseIntentData() {
        final String data = getIntent().getDataString();
        if (!TextUtils.isEmpty(data)) {
            final String postUrl = data.trim();
            Log.d(TAG, "parseIntentData data=" + postUrl);
            if (postUrl.startsWith("uplustv://data/") && postUrl.length() > "uplustv://data/".length()) {
                isAction = true;
            } else {
                isAction = false;
            }
        }
    }

    private void initCountry() {
        initEditCountry();
        // The list is cleared first so repeated calls do not add the same countries twice.
        arrCountry.clear();
        // China is listed only when this stored flag is true, which moves the other countries down
        // one position. For that reason the click handler reads the clicked view's text rather
        // than trusting the index.
        if (PreferencesUtils.getInstance().getBoolean("secret_gray", false)) {
            arrCountry.add(getString(R.string.country_china));
        }
        arrCountry.add(getString(R.string.country_india));
        arrCountry.add(getString(R.string.country_thailand));
        arrCountry.add(getString(R.string.country_pakistan));
        // The adapter, its click listener and the layout manager are set up only once; later calls
        // just refresh the shared arrCountry list.
        if (dropdownAdapter == null) {
            dropdownAdapter = new CountryDropdownAdapter(this, arrCountry);
            dropdownAdapter.setOnItemClickListener(new CountryDropdownAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Log.d(TAG, "onItemClick position=" + position);
                    final String country = ((TextView) view).getText().toString();
                    if (!TextUtils.isEmpty(country)) {
                        editCountry.setText(country);
                        // The code is saved only when the name maps to a non-empty code; otherwise
                        // the field still shows the name but the preference keeps its old value.
                        final String countryCode = UIUtil.getCountryCode(country);
                        if (!TextUtils.isEmpty(countryCode)) {
                            PreferencesUtils.getInstance().putString("country_code", countryCode);
                        }
                    }
                    // Any item click closes the list and restores focus, even when the clicked
                    // text was empty.
                    listDropdown.setVisibility(View.GONE);
                    setViewFocusable();
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    Log.d(TAG, "onItemLongClick position=" + position);
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listDropdown.setLayoutManager(linearLayoutManager);
            listDropdown.setAdapter(dropdownAdapter);
        } else {
            dropdownAdapter.notifyDataSetChanged();
        }
    }

    private void initEditCountry() {
        String country = "";
        final String countryCode = PreferencesUtils.getInstance().getString("country_code", "");
        if (!TextUtils.isEmpty(countryCode)) {
            // A stored code is shown as its country name, so "91" shows the India string. An
            // unknown code falls to the default branch and is shown raw. An empty code leaves the
            // field as the layout set it.
            switch (countryCode) {
                case "86":
                    country = getString(R.string.country_china);
                    break;
                case "91":
                    country = getString(R.string.country_india);
                    break;
                case "66":
                    country = getString(R.string.country_thailand);
                    break;
                case "92":
                    country = getString(R.string.country_pakistan);
                    break;
                default:
                    country = countryCode;
                    break;
            }
            editCountry.setText(country);
        }
    }

    private void initAccountPassword() {
        // No default is passed here, unlike the other reads. The fields are filled only when the
        // stored values are non-empty.
        final String account = PreferencesUtils.getInstance().getString("mobile");
        final String password = PreferencesUtils.getInstance().getString("password");
        if (!TextUtils.isEmpty(account)) {
            editAccount.setText(account);
            // This puts the cursor after the prefilled account text.
            editAccount.setSelection(account.length());
        }
        if (!TextUtils.isEmpty(password)) {
            editPassword.setText(password);
        }
        checkPasswordUpdated();
    }

    private void checkPasswordUpdated() {
        final boolean isPasswordUpdated = PreferencesUtils.getInstance().getBoolean("is_password_updated", false);
        // The flag is only read here and is not reset by this class, so the toast repeats on every
        // open while the stored value stays true.
        if (isPasswordUpdated) {
            MToast.makeToast(R.string.toast_password_updated);
        }
    }

    private void initCheckbox() {
        // The default is true, so on a first login the privacy checkbox starts unchecked and must
        // be ticked by hand.
        final boolean isFirstLogin = PreferencesUtils.getInstance().getBoolean("is_first_login", true);
        chkPrivacyCheckbox.setChecked(!isFirstLogin);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // This cast holds only because the listener is registered on the account and password
        // EditTexts alone.
        EditText editText = (EditText) view;
        if (hasFocus) {
            editText.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            editText.setTextColor(mContext.getResources().getColor(R.color.login_text_color));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String country = editCountry.getText().toString();
                final String account = editAccount.getText().toString();
                final String password = editPassword.getText().toString();
                // Nothing is sent unless every check in inputVerification passes, and each failed
                // check shows its own toast.
                if (inputVerification(country, account, password)) {
                    showNetDialog();
                    // Auto-login is switched off before this manual attempt.
                    userManager.setAutoLogin(false);
                    // The shown name is turned into a code only after validation has already
                    // rejected an empty country field.
                    country = UIUtil.getCountryCode(country);
                    userManager.login(country, account, password, loginHandler);
                }
                break;
            case R.id.edit_country:
                // The same click toggles the dropdown, and focus is moved to the list or back to
                // the form to match.
                if (listDropdown.getVisibility() == View.GONE) {
                    listDropdown.setVisibility(View.VISIBLE);
                    setViewUnFocusable();
                } else {
                    listDropdown.setVisibility(View.GONE);
                    setViewFocusable();
                }
                break;
            case R.id.txt_privacy_policy:
                // Both policy links need a chosen country, because the URL is built from that
                // country's code.
                if (countryVerification()) {
                    final Intent intent = new Intent(this, AppServiceTermsActivity.class);
                    String country2 = editCountry.getText().toString();
                    intent.putExtra("url", UIUtil.getPrivacyPolicyUrl(UIUtil.getCountryCode(country2)));
                    startActivity(intent);
                }
                break;
            case R.id.txt_terms_and_conditions:
                if (countryVerification()) {
                    final Intent intentTerms = new Intent(this, AppServiceTermsActivity.class);
                    String country3 = editCountry.getText().toString();
                    intentTerms.putExtra("url", UIUtil.getTermsConditionsUrl(UIUtil.getCountryCode(country3)));
                    startActivity(intentTerms);
                }
                break;
        }
    }

    /**
     * This exactly mirrors setViewUnFocusable, so each of the seven form widgets and the list swap
     * focusability in one step.
     */
    private void setViewFocusable() {
        editCountry.setFocusable(true);
        editAccount.setFocusable(true);
        editPassword.setFocusable(true);
        btnLogin.setFocusable(true);
        chkPrivacyCheckbox.setFocusable(true);
        txtPrivacyPolicy.setFocusable(true);
        txtTermsConditions.setFocusable(true);
        listDropdown.setFocusable(false);
    }

    private void setViewUnFocusable() {
        editCountry.setFocusable(false);
        editAccount.setFocusable(false);
        editPassword.setFocusable(false);
        btnLogin.setFocusable(false);
        chkPrivacyCheckbox.setFocusable(false);
        txtPrivacyPolicy.setFocusable(false);
        txtTermsConditions.setFocusable(false);
        listDropdown.setFocusable(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before parsing, or parseIntentData would read the old intent through
        // getIntent().
        setIntent(intent);
        parseIntentData();
    }

    /**
     * The handler reaches the activity only through get() from ResultHandler, and each callback
     * returns at once when get() gives null.
     */
    private static class LoginHandler extends ResultHandler<UplusResult>{
        private LoginHandler(LoginActivity loginActivity) {
            super(loginActivity);
        }

        @Override
        public void onSuccess(UplusResult result) {
            if (get() == null) {
                return;
            }
            LoginActivity loginActivity = (LoginActivity) get();
            Intent intent = new Intent("com.galdarix.uhome.uplustv.seasia.action.login.FIRST_SEND_UTOKEN");
            // The token is read from preferences at the moment of the broadcast, with "" when none
            // is stored.
            intent.putExtra("uhome_access_token", PreferencesUtils.getInstance().getString("accessToken", ""));
            loginActivity.sendBroadcast(intent);
            Log.d(TAG , "login onSuccess");
            // Unless the login came from an action intent, MainActivity is opened. In both cases
            // this screen then finishes.
            if (!loginActivity.isAction) {
                final Intent mainIntent = new Intent(loginActivity, MainActivity.class);
                loginActivity.startActivity(mainIntent);
            }
            loginActivity.finish();
        }

        @Override
        public void onFailure(HDError error, UplusResult result) {
            if (get() == null) {
                return;
            }
            LoginActivity loginActivity = (LoginActivity) get();
            // The dialog is dismissed before any message so the toast is not hidden behind it.
            loginActivity.dismissDialog();
            Log.e(TAG , "login onFailure");
            if (error.getErrorType() == ErrorType.UHOME_PROTOCOL_ERROR) {
                String code = error.getCode();
                Log.e(TAG, "login Error! code=" + code + ",info=" + error.getInfo());
                // Both of these codes give the wrong-credentials toast, clear the password and put
                // focus back on it. The null check covers the case where onDestroy has already
                // cleared the field.
                if ("30019".equals(code) || "30033".equals(code)) {
                    MToast.makeToast(R.string.error_account_password);
                    if (loginActivity.editPassword != null) {
                        loginActivity.editPassword.setText("");
                        loginActivity.editPassword.requestFocus();
                    }
                } else if ("30018".equals(code)) {
                    MToast.makeToast(R.string.account_locked);
                } else if ("30032".equals(code)) {
                    MToast.makeToast(R.string.user_not_exist);
                } else {
                    // Any other protocol code shows the info text from the error itself.
                    MToast.makeToast(error.getInfo());
                }
            } else if (error.getErrorType() == ErrorType.HTTP_ERROR) {
                MToast.makeToast(R.string.network_none);
            } else if (error.getErrorType() == ErrorType.DATABASE_ERROR) {
                MToast.makeToast(R.string.database_error);
            } else {
                MToast.makeToast(R.string.login_failure);
            }
        }
    }

    @Override
    public void onDestroy() {
        // cancelDialog also drops the dialog reference, unlike dismissDialog.
        cancelDialog();
        editAccount = null;
        editPassword = null;
        btnLogin.setOnClickListener(null);
        btnLogin = null;
        netManager = null;
        userManager = null;
        loginHandler = null;
        super.onDestroy();
    }

    private boolean countryVerification() {
        if (TextUtils.isEmpty(editCountry.getText())) {
            MToast.makeToast(R.string.not_select_country);
            return false;
        }
        return true;
    }

    private boolean inputVerification(String country, String account, String password) {
        // The network check comes first, so when offline no field messages appear.
        if (netManager.toastNetworkUnavailable()) {
            return false;
        }
        if (TextUtils.isEmpty(country)) {
            MToast.makeToast(R.string.not_select_country);
            return false;
        }
        if (TextUtils.isEmpty(account)) {
            MToast.makeToast(R.string.none_input_account);
            editAccount.setFocusable(true);
            editAccount.setFocusableInTouchMode(true);
            editAccount.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(password)){
            MToast.makeToast(R.string.none_password);
            editPassword.setFocusable(true);
            editPassword.setFocusableInTouchMode(true);
            editPassword.requestFocus();
            return false;
        }
        // A non-empty password shorter than six characters, for example "12345", gets the same
        // toast as wrong credentials and the field is cleared.
        if (password.length() < 6) {
            MToast.makeToast(R.string.error_account_password);
            editPassword.setText("");
            editPassword.requestFocus();
            return false;
        }
        // The privacy checkbox is checked last, so a missing tick is only reported when every
        // field is valid.
        if (!chkPrivacyCheckbox.isChecked()) {
            MToast.makeToast(R.string.not_select_privacy);
            return false;
        }
        return true;
    }

    private void showNetDialog() {
        // The flag stops a second dialog from opening if login is clicked again while a request is
        // running.
        if (isDialogShowing) {
            return;
        }
        isDialogShowing = true;
        progressDialog = MProgressDialog.show(this, R.string.empty, false, new ProgressHandler() {
            @Override
            public void onTimeOut() {
                // A timeout resets the flag and shows a toast, but keeps the dialog reference.
                isDialogShowing = false;
                MToast.makeToast(R.string.network_time_out);
            }
        });
    }

    private void cancelDialog() {
        isDialogShowing = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The reference is kept here, so onDestroy's cancelDialog can still dismiss and release the
     * same dialog.
     */
    private void dismissDialog() {
        isDialogShowing = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private EditText editCountry;
    private EditText editAccount;
    private EditText editPassword;
    private Button btnLogin;
    private RecyclerView listDropdown;
    /**
     * The dropdown adapter is built on this exact list object, so initCountry fills it in place
     * instead of replacing it.
     */
    private ArrayList<String> arrCountry = new ArrayList<>();
    private CountryDropdownAdapter dropdownAdapter;
    private CheckBox chkPrivacyCheckbox;
    private TextView txtPrivacyPolicy;
    private TextView txtTermsConditions;
    private NetManager netManager;
    private UserManager userManager;
    private LoginHandler loginHandler;
    private MProgressDialog progressDialog;
    /**
     * This is true from showNetDialog until a timeout, a failure or onDestroy clears it.
     */
    private boolean isDialogShowing = false;
    private Context mContext;
    /**
     * This is set only by parseIntentData and read by LoginHandler.onSuccess to skip opening
     * MainActivity.
     */
    private boolean isAction = false;
}
