/*
 * Runs a multi-step account screen in which one title, one input field, one side button and a
 * progress bar are reconfigured by whichever State object is current. Keyboard Done, the next
 * button and the side button all go to that state, which may send a DNSNetApiManager request; its
 * answer arrives on the main thread and either advances the state through onNext or shows a toast
 * and unlocks the input. Registration usually goes email, PIN, password, an optional voucher, then
 * login and MainActivity, while the voucher purpose opens directly at the voucher step.
 * RegistrationData carries the email and PIN between steps.
 */
package de.ixvoza.mobiletv.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.api.DNSNetApiManager;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.model.dnsnet.LoginStatus;
import de.ixvoza.mobiletv.model.dnsnet.RegisterStatus;
import de.ixvoza.mobiletv.model.dnsnet.RequestSuccessResponse;
import de.ixvoza.mobiletv.model.dnsnet.ResponseResult;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.util.EditTextUtil;
import de.ixvoza.mobiletv.util.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Silences the lint check for unused call results. The requests are kept in requests, which back
 * clears and onDestroy disposes.
 */
@SuppressLint("CheckResult")
public class RegistrationActivity extends BaseActivity {

    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.inputTextLayout)
    TextInputLayout inputTextLayout;
    @BindView(R.id.inputEt)
    EditText inputEt;
    @BindView(R.id.nextButton)
    TextView nextButton;
    @BindView(R.id.button)
    TextView button;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Key under which start stores the Purpose and onCreate reads it back.
     */
    private static final String PURPOSE_EXTRA = "PURPOSE_EXTRA";

    private final RegistrationData registrationData = new RegistrationData();
    /**
     * Current step; assigning a new State is the transition, since each State constructor redraws
     * the shared views.
     */
    private State state;
    /**
     * Decides the first step and what finishing the voucher step does.
     */
    private Purpose purpose;
    /** The running requests. Their answers belong to the step that sent them. */
    private final CompositeDisposable requests = new CompositeDisposable();

    /**
     * The purpose travels as a Serializable extra, which every enum is.
     */
    public static void start(Context context, Purpose purpose) {
        Intent intent = new Intent(context, RegistrationActivity.class);
        intent.putExtra(PURPOSE_EXTRA, purpose);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        ButterKnife.bind(this);
        setRequestedOrientation(DimensionUtils.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The listeners read state only when they fire, so registering them before state is
        // assigned below is fine.
        inputEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                state.onDoneClicked();
                return true;
            }
            return false;
        });
        nextButton.setOnClickListener(v -> state.onDoneClicked());
        button.setOnClickListener(v -> state.onButtonClicked());

        // The extra must be present, as start sets it; switching on a null enum throws
        // NullPointerException.
        purpose = (Purpose) getIntent().getSerializableExtra(PURPOSE_EXTRA);
        switch (purpose) {
            case REGISTRATION:
                state = new EmailState();
                break;

            case VOUCHER_CODE:
                // The voucher flow has no email step, so it reuses the email saved under
                // ACCOUNT_EMAIL_PREF (PasswordState writes it), or "" if none was saved.
                registrationData.email = PreferencesManager.getInstance().getSetting("ACCOUNT_EMAIL_PREF", "");
                state = new RedeemVoucherState();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A request of the step being left is dropped, so its answer cannot move the next step on.
        requests.clear();
        // EmailState leaves the screen; the other states rebuild an earlier step or end the
        // voucher flow.
        state.onBackClicked();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps pending answers from reaching the views and states of a destroyed
        // activity.
        requests.dispose();
    }

    /**
     * Locks the field and both buttons while a request runs, so repeated taps cannot send it
     * twice; every State constructor and each failure path call stopProgress to undo this.
     */
    private void startProgress() {
        inputEt.setEnabled(false);
        button.setEnabled(false);
        nextButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void stopProgress() {
        inputEt.setEnabled(true);
        button.setEnabled(true);
        nextButton.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void showButton(@StringRes int resId) {
        button.setVisibility(View.VISIBLE);
        button.setText(resId);
    }

    /**
     * GONE takes the button out of the layout, unlike the progress bar, which stopProgress only
     * makes invisible so it keeps its space.
     */
    private void hideButton() {
        button.setVisibility(View.GONE);
    }

    /**
     * Last step of both flows that log in: SUCCESS opens MainActivity with the ReminderEvent extra
     * this screen was started with (null if absent) and finishes; any other status or an error
     * only toasts and unlocks, leaving the user on the current step.
     */
    private void onRegistrationCompleted() {
        requests.add(DNSNetApiManager.login()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<LoginStatus>() {

                    @Override
                    public void onNext(LoginStatus status) {
                        switch (status) {
                            case SUCCESS:
                                MainActivity.start(RegistrationActivity.this,
                                        getIntent().getParcelableExtra(ReminderEvent.class.getName()));
                                finish();
                                break;

                            default:
                                onLoginFailed();

                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onLoginFailed();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void onLoginFailed() {
        Toast.makeText(RegistrationActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
        stopProgress();
    }

    /**
     * Common outcome for step requests: success lets the current state pick the next step, failure
     * shows the message and unlocks the field so the user can retry.
     */
    private void handleStateResult(boolean success, String error) {
        if (success) {
            state.onNext();
        } else {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            stopProgress();
        }
    }

    /**
     * SUCCESS moves EmailState on to the PIN step, EMAIL_ALREADY_REGISTERED goes straight to a
     * login password step, and any other status or an error toasts and unlocks.
     */
    private void registerEmail(String email) {
        requests.add(DNSNetApiManager.register(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<RegisterStatus>() {
                    @Override
                    public void onNext(RegisterStatus status) {
                        switch (status) {
                            case SUCCESS:
                                handleStateResult(true, "success");
                                break;

                            case EMAIL_ALREADY_REGISTERED:
                                // The PIN step is skipped, so no PIN is stored;
                                // PasswordState(true, false) logs in with the typed password and
                                // shows the forgot button, and its constructor stops the progress.
                                state = new PasswordState(true, false);
                                break;

                            default:
                                handleStateResult(false, "Register failed");
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleStateResult(false, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Success calls PinCodeState.onNext through StateResponseObserver, which opens the
     * new-password step.
     */
    private void checkPin(String pin) {
        requests.add(DNSNetApiManager.checkPin(registrationData.email, pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new StateResponseObserver()));
    }

    /**
     * Uses the email and PIN kept from earlier steps; success calls PasswordState.onNext, which
     * asks about a voucher.
     */
    private void setPassword(String password) {
        requests.add(DNSNetApiManager.setPassword(registrationData.email, registrationData.pin, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new StateResponseObserver()));
    }

    /**
     * Success sets PinCodeState(true) directly instead of calling onNext, because
     * PasswordState.onNext would open the voucher dialog; the true flag later hides the forgot
     * button on the password step.
     */
    private void resetPassword() {
        requests.add(DNSNetApiManager.resetPassword(registrationData.email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ResponseResult<RequestSuccessResponse>>() {
                    @Override
                    public void onNext(ResponseResult<RequestSuccessResponse> responseResult) {
                        RequestSuccessResponse response = responseResult.getValue();
                        // Success needs HTTP 200, a body and its success flag; for example a 200
                        // with no body fails with the message "Error".
                        boolean success = responseResult.getResponse().code() == 200 && response != null && response.isSuccess();
                        if (success) {
                            state = new PinCodeState(true);
                        } else {
                            String error = response == null ? "Error" : response.getError();
                            handleStateResult(false, error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleStateResult(false, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void redeemVoucher(String voucher) {
        requests.add(DNSNetApiManager.redeemVoucher(registrationData.email, voucher)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new StateResponseObserver()));
    }

    public enum Purpose {
        REGISTRATION,
        VOUCHER_CODE
    }

    /**
     * One step of the flow; onButtonClicked does nothing by default, which suits the email and PIN
     * steps that hide the side button.
     */
    abstract static class State {
        abstract void onBackClicked();

        abstract void onDoneClicked();

        void onButtonClicked() {
        }

        /**
         * Called by handleStateResult when this step's request succeeds.
         */
        abstract void onNext();
    }

    /**
     * First registration step; it clears any earlier email and input, and back leaves the screen.
     */
    class EmailState extends State {

        private EmailState() {
            stopProgress();
            titleTv.setText(R.string.LOGIN_EMAIL_SCREEN_DISPLAY_TEXT);
            inputTextLayout.setHint(getString(R.string.LOGIN_EMAIL_BUTTON_TEXT));
            inputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            registrationData.email = "";
            inputEt.setText("");
            EditTextUtil.showKeyboard(inputEt);
            hideButton();
        }

        @Override
        public void onBackClicked() {
            RegistrationActivity.this.finish();
        }

        @Override
        public void onDoneClicked() {
            // Trimmed so surrounding spaces neither fail validation nor reach the server.
            String email = inputEt.getText().toString().trim();
            if (StringUtil.isValidEmail(email)) {
                registrationData.email = email;
                startProgress();
                registerEmail(email);
            } else {
                Toast.makeText(RegistrationActivity.this, R.string.REGISTRATION_INVALID_EMAIL_MESSAGE, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onNext() {
            state = new PinCodeState(false);
        }
    }

    /**
     * Takes the PIN; isAfterForgetPassword is passed on so the next password step hides the forgot
     * button.
     */
    class PinCodeState extends State {

        private final boolean isAfterForgetPassword;

        private PinCodeState(boolean afterResetPassword) {
            isAfterForgetPassword = afterResetPassword;
            stopProgress();
            titleTv.setText(R.string.PIN_SCREEN_DISPLAY_TEXT);
            inputTextLayout.setHint(getString(R.string.REGISTRATION_PIN_BUTTON_TEXT));
            // With TYPE_NULL and a digits-only key listener only 0 to 9 can be typed, and the
            // length filter caps the PIN at six characters, so a seventh digit is dropped.
            inputEt.setInputType(InputType.TYPE_NULL);
            inputEt.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            inputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            registrationData.pin = "";
            inputEt.setText("");
            EditTextUtil.showKeyboard(inputEt);
            hideButton();
        }

        /**
         * Removes the digit listener and the length filter, which would otherwise stay on the
         * shared field and restrict the email or password typed in the next step.
         */
        private void onStateFinished() {
            inputEt.setKeyListener(null);
            inputEt.setFilters(new InputFilter[0]);
        }

        @Override
        void onBackClicked() {
            onStateFinished();
            state = new EmailState();
        }

        @Override
        void onDoneClicked() {
            String pin = inputEt.getText().toString();
            if (StringUtil.isValidPin(pin)) {
                registrationData.pin = pin;
                startProgress();
                checkPin(pin);
            } else {
                Toast.makeText(RegistrationActivity.this, R.string.PIN_INVALID_TEXT, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        void onNext() {
            onStateFinished();
            state = new PasswordState(false, isAfterForgetPassword);
        }
    }

    /**
     * Two modes: for an already registered email the password is stored locally and a login
     * follows; otherwise it is sent with the PIN to set the new account's password.
     */
    class PasswordState extends State {

        private final boolean isUserAlreadyExist;

        private PasswordState(boolean isUserAlreadyExist, boolean afterResetPassword) {
            this.isUserAlreadyExist = isUserAlreadyExist;
            stopProgress();
            titleTv.setText(R.string.LOGIN_PASSWORD_SCREEN_DISPLAY_TEXT);
            inputTextLayout.setHint(getString(R.string.LOGIN_PASSWORD_PLACEHOLDER_TEXT));
            inputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            inputEt.setText("");
            EditTextUtil.showKeyboard(inputEt);
            // After a reset the forgot button is hidden, so no further reset can start from this
            // screen.
            if (afterResetPassword) {
                hideButton();
            } else {
                showButton(R.string.LOGIN_FORGET_PASSWORD_BUTTON_TEXT);
            }
        }

        /**
         * Sends a reset request for the stored email; success moves to a PIN step.
         */
        @Override
        void onButtonClicked() {
            startProgress();
            resetPassword();
        }

        @Override
        void onBackClicked() {
            // Returns to the step that led here: email when the PIN step was skipped, otherwise a
            // fresh PIN step whose PIN must be typed again, since its constructor clears it.
            state = isUserAlreadyExist ? new EmailState() : new PinCodeState(false);
        }

        @Override
        void onDoneClicked() {
            String password = inputEt.getText().toString();
            // At least four characters; for example "abc" is rejected with a toast and no request.
            if (password.length() >= 4) {
                startProgress();
                if (isUserAlreadyExist) {
                    String auth = StringUtil.makeAuthorizationValue(registrationData.email + ":" + password);
                    PreferencesManager preferencesManager = PreferencesManager.getInstance();
                    preferencesManager.setSetting("LOGIN_AUTH_PREF", auth);
                    preferencesManager.setSetting("ACCOUNT_EMAIL_PREF", registrationData.email);
                    onRegistrationCompleted();
                } else {
                    setPassword(password);
                }
            } else {
                Toast.makeText(RegistrationActivity.this, R.string.REGISTRATION_INVALID_PASSWORD_MESSAGE, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Reached after setPassword succeeds; input is unlocked before the dialog appears.
         */
        @Override
        void onNext() {
            stopProgress();
            askActivationCodePresence();
        }

        /**
         * Yes opens the voucher step, No or cancelling the dialog logs in; when the activity is
         * finishing no dialog is shown and nothing further happens.
         */
        private void askActivationCodePresence() {
            final Runnable finishFlow = new Runnable() {
                @Override
                public void run() {
                    onRegistrationCompleted();
                }
            };

            if (!isFinishing()) {
                new AlertDialog.Builder(RegistrationActivity.this)
                        .setTitle(R.string.REGISTRATION_ASK_ACTIVATION_CODE)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            dialog.dismiss();
                            state = new RedeemVoucherState();
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> {
                                    dialog.dismiss();
                                    finishFlow.run();
                                }
                        )
                        .setOnCancelListener(dialog -> {
                            dialog.dismiss();
                            finishFlow.run();
                        })
                        .show();
            }
        }
    }

    /**
     * Accepts up to eight characters and offers a skip button; skip, back and a successful redeem
     * all end in onRedeemVoucherFinished, while a failed redeem toasts and stays.
     */
    class RedeemVoucherState extends State {

        private RedeemVoucherState() {
            stopProgress();
            titleTv.setText(R.string.VOUCHER_SCREEN_DISPLAY_TEXT);
            inputTextLayout.setHint(getString(R.string.REGISTRATION_VOUCHER_BUTTON_TEXT));
            inputEt.setInputType(InputType.TYPE_CLASS_TEXT);
            inputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            inputEt.setText("");
            EditTextUtil.showKeyboard(inputEt);
            showButton(R.string.REGISTRATION_SKIP_BUTTON_TEXT);
        }

        @Override
        void onButtonClicked() {
            onRedeemVoucherFinished();
        }

        @Override
        void onBackClicked() {
            // Drops the eight-character limit from the shared field.
            inputEt.setFilters(new InputFilter[0]);
            onRedeemVoucherFinished();
        }

        @Override
        void onDoneClicked() {
            String voucher = inputEt.getText().toString();
            if (StringUtil.isValidActivationCode(voucher)) {
                startProgress();
                redeemVoucher(voucher);
            } else {
                Toast.makeText(RegistrationActivity.this, R.string.VOUCHER_EMPTY_MESSAGE, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        void onNext() {
            onRedeemVoucherFinished();
        }

        /**
         * Registration goes on to login; the voucher-only flow just closes the screen.
         */
        private void onRedeemVoucherFinished() {
            switch (purpose) {
                case REGISTRATION:
                    onRegistrationCompleted();
                    break;

                case VOUCHER_CODE:
                    RegistrationActivity.this.finish();
                    break;
            }
        }
    }

    /**
     * Values kept across steps; both start empty and are reset by the email and PIN steps.
     */
    private static class RegistrationData {
        private String email = "";
        private String pin = "";
    }

    /**
     * Shared by the PIN, new-password and voucher requests; it uses the same success rule as
     * resetPassword and passes the result to handleStateResult, so success calls the current
     * step's onNext.
     */
    private class StateResponseObserver extends DisposableObserver<ResponseResult<RequestSuccessResponse>> {
        @Override
        public void onNext(ResponseResult<RequestSuccessResponse> value) {
            RequestSuccessResponse response = value.getValue();
            boolean success = value.getResponse().code() == 200 && response != null && response.isSuccess();
            // The server's error text is read even on success, where handleStateResult ignores it.
            String error = response == null ? "Error" : response.getError();
            handleStateResult(success, error);
        }

        @Override
        public void onError(Throwable e) {
            handleStateResult(false, e.getMessage());
        }

        @Override
        public void onComplete() {
        }
    }
}
