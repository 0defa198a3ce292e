/*
 * Wraps the account gateway's Retrofit service in static calls. They build request bodies, add the
 * install id or the stored session token, and turn raw responses into statuses or ResponseResult
 * values. setPassword stores the credentials that login later sends, and login stores the session
 * token that logout, ping and packages send as bearer. Calls run only when subscribed, on the
 * subscriber's scheduler.
 */
package de.ixvoza.mobiletv.api;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.controller.FeatureTagController;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.model.dnsnet.LoginResponse;
import de.ixvoza.mobiletv.model.dnsnet.LoginStatus;
import de.ixvoza.mobiletv.model.dnsnet.Packages;
import de.ixvoza.mobiletv.model.dnsnet.RedeemVoucherRequest;
import de.ixvoza.mobiletv.model.dnsnet.RegisterRequest;
import de.ixvoza.mobiletv.model.dnsnet.RegisterStatus;
import de.ixvoza.mobiletv.model.dnsnet.RequestSuccessResponse;
import de.ixvoza.mobiletv.model.dnsnet.ResetPasswordRequest;
import de.ixvoza.mobiletv.model.dnsnet.ResponseResult;
import de.ixvoza.mobiletv.model.dnsnet.SetPasswordRequest;
import de.ixvoza.mobiletv.util.StringUtil;

import io.reactivex.Observable;

import java.util.UUID;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Static entry points to the provider's account gateway. Requests carry the install id (udid);
 * calls after login carry the session token. On an HTTP error the value of a ResponseResult is
 * read from the error body, so callers can show the server's text.
 */
public final class DNSNetApiManager extends ApiManager {

    /**
     * A copy of the shared Retrofit instance with its own base URL, keeping the shared converter
     * and RxJava adapter; the URL is read once at class load.
     */
    private static final DNSNetServices sServices = sSmwAdapter.newBuilder()
            .baseUrl(System.getProperty("mobiletv.dnsnet.url", Constants.DnsNetUrl))
            .build()
            .create(DNSNetServices.class);

    /** A new address gets a PIN by e-mail; an address that already has a password is refused with 409. */
    public static Observable<RegisterStatus> register(String email) {
        // Only the status code counts: 200 succeeds, 409 means the address is taken, and any other
        // code, e.g. 500, fails; the body is not read.
        return sServices.register(new RegisterRequest(udid(), email)).map(response -> response.code() == 200
                ? RegisterStatus.SUCCESS : response.code() == 409 ? RegisterStatus.EMAIL_ALREADY_REGISTERED : RegisterStatus.FAILED);
    }

    public static Observable<ResponseResult<RequestSuccessResponse>> checkPin(String email, String pin) {
        return result(sServices.checkPin(new SetPasswordRequest(udid(), email, pin, null)));
    }

    /**
     * On success the credentials are stored as the existing-user path of RegistrationActivity
     * stores them, for the login that follows.
     */
    public static Observable<ResponseResult<RequestSuccessResponse>> setPassword(String email, String pin, String password) {
        return result(sServices.setPassword(new SetPasswordRequest(udid(), email, pin, password))).doOnNext(result -> {
            // All three checks must pass; a 200 with success false or with no body stores nothing.
            if (result.getResponse().code() == 200 && result.getValue() != null && result.getValue().isSuccess()) {
                // The value is built from "email:password", and login later sends it after "Basic
                // ".
                PreferencesManager.getInstance().setSetting(Constants.LOGIN_AUTH_PREF, StringUtil.makeAuthorizationValue(email + ":" + password));
                PreferencesManager.getInstance().setSetting(Constants.ACCOUNT_EMAIL_PREF, email);
            }
        });
    }

    public static Observable<ResponseResult<RequestSuccessResponse>> resetPassword(String email) {
        return result(sServices.resetPassword(new ResetPasswordRequest(udid(), email)));
    }

    public static Observable<ResponseResult<RequestSuccessResponse>> redeemVoucher(String email, String voucher) {
        return result(sServices.redeemVoucher(new RedeemVoucherRequest(udid(), email, voucher)));
    }

    /**
     * Logs in with the stored LOGIN_AUTH_PREF. On success it keeps the device id, the session
     * token and the feature tags, and the device id as the subscriber value (AuthMsisdn) without
     * which no stream link is loaded.
     */
    public static Observable<LoginStatus> login() {
        // With no stored value, the header is only the prefix and a space.
        String auth = "Basic " + PreferencesManager.getInstance().getSetting(Constants.LOGIN_AUTH_PREF, "");
        return sServices.login(auth, udid()).map(response -> {
            LoginResponse body = response.body();
            // 401 is checked before the body, so a refused login is told apart from other
            // failures.
            if (response.code() == 401) {
                return LoginStatus.ACCESS_DENIED;
            }
            // Any other non-200 code, or a 200 without a body, gives FAILED; failures with no
            // response at all reach the subscriber's onError instead.
            if (response.code() != 200 || body == null) {
                return LoginStatus.FAILED;
            }
            // The in-memory DEVICE_ID is set first; the token stored next is what bearer() sends
            // on later calls.
            BaseApplication.DEVICE_ID = body.getDeviceId();
            PreferencesManager.getInstance().setSetting(Constants.TOKEN_PREF, body.getToken());
            PreferencesManager.getInstance().setSetting(Constants.SharedPrefAuthMsisdn, body.getDeviceId());
            FeatureTagController.storeFeatureTags(body.getTags());
            return LoginStatus.SUCCESS;
        });
    }

    public static Observable<ResponseResult<RequestSuccessResponse>> logout() {
        return result(sServices.logout(bearer()));
    }

    /** The error text is "relogin" when the server no longer knows the session token. */
    public static Observable<ResponseResult<RequestSuccessResponse>> ping() {
        return result(sServices.ping(bearer()));
    }

    /** Success means the caller is in the provider's home network. */
    public static Observable<ResponseResult<RequestSuccessResponse>> checkHomeZone() {
        return result(sServices.checkHomeZone());
    }

    public static Observable<Packages> packages() {
        // Unlike the other calls this returns the body itself, so an HTTP error reaches onError
        // instead of a result.
        return sServices.packages(bearer());
    }

    /**
     * Success bodies come from Retrofit. For any non-2xx code, e.g. 400, the error body is parsed
     * with sGson into the same type, so getValue().getError() holds the server's text either way.
     */
    private static Observable<ResponseResult<RequestSuccessResponse>> result(Observable<Response<RequestSuccessResponse>> call) {
        return call.map(response -> new ResponseResult<>(response, response.isSuccessful() ? response.body()
                : sGson.fromJson(response.errorBody().charStream(), RequestSuccessResponse.class)));
    }

    private static String bearer() {
        // The token is empty before the first successful login, which gives "Bearer " alone.
        return "Bearer " + PreferencesManager.getInstance().getSetting(Constants.TOKEN_PREF, "");
    }

    /** The install id, created on first use. */
    private static String udid() {
        // The id is generated once and then reused by every request, so the server sees one stable
        // id per install.
        String udid = PreferencesManager.getInstance().getSetting(Constants.UDID_PREF, "");
        if (udid.isEmpty()) {
            udid = UUID.randomUUID().toString();
            PreferencesManager.getInstance().setSetting(Constants.UDID_PREF, udid);
        }
        return udid;
    }

    /**
     * Every call except packages wraps the body in Response, so HTTP errors arrive as values, not
     * as errors.
     */
    private interface DNSNetServices {

        @POST("account/register")
        Observable<Response<RequestSuccessResponse>> register(@Body RegisterRequest request);

        /** The PIN check sends the password request without a password. */
        @POST("account/pin")
        Observable<Response<RequestSuccessResponse>> checkPin(@Body SetPasswordRequest request);

        @POST("account/password")
        Observable<Response<RequestSuccessResponse>> setPassword(@Body SetPasswordRequest request);

        @POST("account/password/reset")
        Observable<Response<RequestSuccessResponse>> resetPassword(@Body ResetPasswordRequest request);

        @POST("account/voucher")
        Observable<Response<RequestSuccessResponse>> redeemVoucher(@Body RedeemVoucherRequest request);

        /**
         * The install id goes in the query string, not in the body.
         */
        @POST("session/login")
        Observable<Response<LoginResponse>> login(@Header("Authorization") String basicAuth, @Query("udid") String udid);

        @POST("session/logout")
        Observable<Response<RequestSuccessResponse>> logout(@Header("Authorization") String bearerToken);

        @GET("session/ping")
        Observable<Response<RequestSuccessResponse>> ping(@Header("Authorization") String bearerToken);

        /**
         * The only call that sends neither a token nor the install id.
         */
        @GET("homezone")
        Observable<Response<RequestSuccessResponse>> checkHomeZone();

        @GET("packages")
        Observable<Packages> packages(@Header("Authorization") String bearerToken);
    }
}
