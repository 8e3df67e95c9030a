/*
 * Builds a JSON request body for each server operation, sends it through the inherited sendRequest
 * (or uploadFile for images) and turns the returned JSON text into a typed model with Gson. The
 * constructor reads the server base address and the signed-in profile id once, and almost every
 * method puts that id into its body under "id", so an instance keeps sending the id that was
 * current when it was created. Every method follows the same path: fill an org.json object, send
 * it to a named endpoint with three boolean flags, then parse the reply. Calls that can run before
 * a profile exists leave out "id" and use a different flag pattern.
 */
package com.evberex.evberex.data.server;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evberex.evberex.App;
import com.evberex.evberex.model.ActivationResponse;
import com.evberex.evberex.model.AreaInfo;
import com.evberex.evberex.model.CalculateResponse;
import com.evberex.evberex.model.CancelEvberexRequestResponse;
import com.evberex.evberex.model.ChangePasswordResponse;
import com.evberex.evberex.model.CheckMobileResponse;
import com.evberex.evberex.model.DiscountCodeResponse;
import com.evberex.evberex.model.ForgetPasswordResponse;
import com.evberex.evberex.model.FreeTripResponse;
import com.evberex.evberex.model.IncreaseCreditResponse;
import com.evberex.evberex.model.LoginResponse;
import com.evberex.evberex.model.PlaceResponse;
import com.evberex.evberex.model.PrimitiveData;
import com.evberex.evberex.model.ProfileResponse;
import com.evberex.evberex.model.RatingInfoResponse;
import com.evberex.evberex.model.ReceiptResponse;
import com.evberex.evberex.model.RecentPlacesResponse;
import com.evberex.evberex.model.RegisterResponse;
import com.evberex.evberex.model.RequestEvberexResponse;
import com.evberex.evberex.model.ResendCodeResponse;
import com.evberex.evberex.model.ResetPasswordResponse;
import com.evberex.evberex.model.SearchPlaceResponse;
import com.evberex.evberex.model.Service;
import com.evberex.evberex.model.ServiceInfoResponse;
import com.evberex.evberex.model.SetTravelResponse;
import com.evberex.evberex.model.SettingsResponse;
import com.evberex.evberex.model.SimpleResponse;
import com.evberex.evberex.model.TransactionResponse;
import com.evberex.evberex.model.TripHistoryResponse;
import com.evberex.evberex.model.TripInfoResponse;
import com.evberex.evberex.model.UpdateDriversInfo;
import com.evberex.evberex.model.UploadImageResponse;
import com.evberex.evberex.utils.ProfileManager;
import com.evberex.evberex.utils.SharedPreferencesHelper;
import com.evberex.evberex.utils.SysInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebServices extends ServerConnection {

    /**
     * One Gson instance parses every response. fromJson returns null for null input text, and
     * throws the unchecked JsonSyntaxException for malformed JSON, which no method here catches,
     * so that exception reaches the caller.
     */
    private Gson gson;
    /**
     * Read only in the constructor. Every endpoint call except uploadImage and getPrimitiveData is
     * sent against this value, so a changed stored base address is seen only by instances created
     * after the change.
     */
    private String baseUrl;
    /**
     * Snapshot of the profile id taken at construction and never refreshed, so an instance created
     * before login or registration keeps the older id in every later request.
     */
    private int profileId;

    public WebServices() {
        // Construction depends on App.getInstance() returning the running application, because
        // both the preferences and the profile are read through its context.
        Context applicationContext = App.getInstance().getApplicationContext();
        // null is passed as the fallback for a missing BASE_URL entry, and that value is then
        // handed unchanged to every sendRequest call below.
        baseUrl = new SharedPreferencesHelper(applicationContext).getString("BASE_URL", null);
        profileId = new ProfileManager(applicationContext).getId();
        gson = new GsonBuilder().serializeNulls().create();
    }

    /**
     * Reports device and app details for the current profile, with "type" always the literal 1. If
     * a getter or put throws, the catch only prints the trace, and the request is still sent with
     * the keys added before the failure.
     */
    public SimpleResponse sendDeviceInfo(SysInfo sysInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("type", 1);
            jsonObject.put("imei", sysInfo.getIMEI());
            jsonObject.put("soft_ver", sysInfo.getAppVersionCode());
            jsonObject.put("os_ver", sysInfo.getAndroidVersion());
            jsonObject.put("mobile_brand", sysInfo.getDeviceBrand());
            jsonObject.put("mobile_model", sysInfo.getDeviceModel());
            jsonObject.put("screen_size", sysInfo.getScreenSize());
            jsonObject.put("net_type", sysInfo.getNetworkType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flags false, false, true go with every call that carries the profile id. Pre-login
        // calls use true, false, false, and register and resetPassword use false, true, false, so
        // a new endpoint should copy the pattern of its group.
        return gson.fromJson(sendRequest(baseUrl, "mobile_info", false, false, true, jsonObject.toString()), SimpleResponse.class);
    }

    /**
     * Sends only the mobile number, with no id, because it belongs to the pre-login group.
     */
    public CheckMobileResponse checkMobile(String mobile) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "mobile_check", true, false, false, jsonObject.toString()), CheckMobileResponse.class);
    }

    /**
     * Each string goes in as given. Android's JSONObject.put removes the key when the value is
     * null, so a null gcmId leaves "gcm_id" out of the body instead of sending a JSON null.
     */
    public RegisterResponse register(String firstName, String lastName, String mobile, String password, String gcmId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("first_name", firstName);
            jsonObject.put("last_name", lastName);
            jsonObject.put("mobile", mobile);
            jsonObject.put("pass", password);
            jsonObject.put("gcm_id", gcmId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "register", false, true, false, jsonObject.toString()), RegisterResponse.class);
    }

    /**
     * Sends the mobile number and the code the user entered to the "confirm" endpoint, and
     * identifies the user by mobile because no id exists yet.
     */
    public ActivationResponse activation(String mobile, String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
            jsonObject.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "confirm", true, false, false, jsonObject.toString()), ActivationResponse.class);
    }

    /**
     * Same mobile-only body and pre-login flags as resendCode, but sent to a different endpoint
     * and parsed as a SimpleResponse.
     */
    public SimpleResponse getActivationCodeViaCall(String mobile) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "send_call", true, false, false, jsonObject.toString()), SimpleResponse.class);
    }

    /**
     * Mobile-only request on the pre-login flag pattern. Its reply has a dedicated
     * ResendCodeResponse model.
     */
    public ResendCodeResponse resendCode(String mobile) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "resend_code", true, false, false, jsonObject.toString()), ResendCodeResponse.class);
    }

    /**
     * The discountCode argument is sent under the key "inviter", not "code". A null email or code
     * drops that key entirely.
     */
    public SimpleResponse postOptionalData(String email, String discountCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("email", email);
            jsonObject.put("inviter", discountCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "save_optional", false, false, true, jsonObject.toString()), SimpleResponse.class);
    }

    /**
     * Same endpoint family as postOptionalData, but the body holds only the profile id.
     */
    public SimpleResponse skipOptionalData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "skip_optional", false, false, true, jsonObject.toString()), SimpleResponse.class);
    }

    /**
     * Body is just the profile id. The reply is parsed into SettingsResponse.
     */
    public SettingsResponse getSettings() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "fetch_setting", false, false, true, jsonObject.toString()), SettingsResponse.class);
    }

    /**
     * The setting name goes under "set" and its new value as an integer "state", for example
     * ("sms", 1) gives {"id":…,"set":"sms","state":1}.
     */
    public SimpleResponse updateSetting(String setting, int state) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("set", setting);
            jsonObject.put("state", state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "update_setting", false, false, true, jsonObject.toString()), SimpleResponse.class);
    }

    public ProfileResponse getProfile() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "fetch_profile_info", false, false, true, jsonObject.toString()), ProfileResponse.class);
    }

    /**
     * birthday is sent as a JSON number of type long under "birth_date", and imageType under
     * "image". sex and imageType are plain integers whose meaning the server defines.
     */
    public SimpleResponse editProfile(String firstName, String lastName, String email, String nationalCode, long birthday, int sex, int imageType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("first_name", firstName);
            jsonObject.put("last_name", lastName);
            jsonObject.put("email", email);
            jsonObject.put("national_code", nationalCode);
            jsonObject.put("birth_date", birthday);
            jsonObject.put("sex", sex);
            jsonObject.put("image", imageType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "update_profile_info", false, false, true, jsonObject.toString()), SimpleResponse.class);
    }

    /**
     * The current password goes under "pass" and the replacement under "new_pass", together with
     * the profile id.
     */
    public ChangePasswordResponse changePassword(String oldPass, String newPass) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("pass", oldPass);
            jsonObject.put("new_pass", newPass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "update_password", false, false, true, jsonObject.toString()), ChangePasswordResponse.class);
    }

    /**
     * Only notifies the server. The profileId field of this instance is left unchanged, so later
     * calls on it still send the same id.
     */
    public SimpleResponse logout() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "logout", false, false, true, jsonObject.toString()), SimpleResponse.class);
    }

    /**
     * Body is just the profile id. The reply is mapped to RecentPlacesResponse.
     */
    public RecentPlacesResponse getRecentPlaces() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "last_distination", false, false, true, jsonObject.toString()), RecentPlacesResponse.class);
    }

    /**
     * Start and the two transit points map to x1/y1, x2/y2 and x3/y3. isRoundTrip goes out as a
     * JSON true or false, not as 0 or 1. Android's JSONObject.put throws for NaN or infinite
     * doubles, and the keys after the bad one are then missing from the body that is still sent.
     */
    public CalculateResponse calculate(double startX, double startY, double firstTransX, double firstTransY, double secondTransX, double secondTransY, boolean isRoundTrip, int tripType, List<Service> services) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("x1", startX);
            jsonObject.put("y1", startY);
            jsonObject.put("x2", firstTransX);
            jsonObject.put("y2", firstTransY);
            jsonObject.put("x3", secondTransX);
            jsonObject.put("y3", secondTransY);
            jsonObject.put("roundtrip", isRoundTrip);
            jsonObject.put("type", tripType);

            // A null list leaves out the "services" key, while an empty list sends "services":[].
            // Only each service's type number is sent, so types 1 and 3 give "services":[1,3].
            if (services != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < services.size(); i++) {
                    // Writes each added type and the full body to the error log on every call that
                    // has services.
                    Log.e("added", "" + services.get(i).getType());
                    jsonArray.put(services.get(i).getType());
                }
                jsonObject.put("services", jsonArray);
                Log.e("area", jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "calculate_cost", false, false, true, jsonObject.toString()), CalculateResponse.class);
    }

    /**
     * Sends the entered code under "code" with the profile id. Validation happens on the server,
     * and the verdict comes back in DiscountCodeResponse.
     */
    public DiscountCodeResponse checkDiscountCode(String discountCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("code", discountCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "promo_code", false, false, true, jsonObject.toString()), DiscountCodeResponse.class);
    }

    /**
     * The search text goes under "input", and the map center as "x" and "y".
     */
    public SearchPlaceResponse searchPlace(String spot, double centerX, double centerY) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("input", spot);
            jsonObject.put("x", centerX);
            jsonObject.put("y", centerY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "search_place", false, false, true, jsonObject.toString()), SearchPlaceResponse.class);
    }

    /**
     * Sends a place id, presumably one returned by searchPlace, and the reply is parsed as
     * PlaceResponse.
     */
    public PlaceResponse getPlace(String placeId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("place_id", placeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "place_coord", false, false, true, jsonObject.toString()), PlaceResponse.class);
    }

    /**
     * Body is just the profile id, sent to the "referral" endpoint.
     */
    public FreeTripResponse getFreeTrip() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "referral", false, false, true, jsonObject.toString()), FreeTripResponse.class);
    }

    /**
     * page is sent unchanged as "page_no". The server decides whether numbering starts at 0 or 1,
     * and getTransactions uses the same key.
     */
    public TripHistoryResponse getTripHistory(int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("page_no", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "travel_history", false, false, true, jsonObject.toString()), TripHistoryResponse.class);
    }

    /**
     * Same paging body as getTripHistory, sent to the transaction endpoint.
     */
    public TransactionResponse getTransactions(int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("page_no", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "travel_transaction", false, false, true, jsonObject.toString()), TransactionResponse.class);
    }

    /**
     * Unlike the other methods, the reply is parsed straight into AreaInfo rather than into a
     * ...Response type.
     */
    public AreaInfo getAreaInfo(double x, double y) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("x", x);
            jsonObject.put("y", y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "available_service", false, false, true, jsonObject.toString()), AreaInfo.class);
    }

    /**
     * The amount is sent as an integer, so callers must pass whole units. The reply model is
     * IncreaseCreditResponse.
     */
    public IncreaseCreditResponse increaseCredit(int amount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("amount", amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "pay_credit", false, false, true, jsonObject.toString()), IncreaseCreditResponse.class);
    }

    /**
     * destNum, which picks the destination being moved, is sent under "state". The new point goes
     * under "x" and "y".
     */
    public SimpleResponse editDestination(int driverId, int orderId, int destNum, double x, double y) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("driver_id", driverId);
            jsonObject.put("order_id", orderId);
            jsonObject.put("state", destNum);
            jsonObject.put("x", x);
            jsonObject.put("y", y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "update_distination", false, false, true, jsonObject.toString()), SimpleResponse.class);
    }

    /**
     * Sends the current point and the trip type. The reply is mapped to UpdateDriversInfo.
     */
    public UpdateDriversInfo getUpdatedDrivers(double x, double y, int tripType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("x", x);
            jsonObject.put("y", y);
            jsonObject.put("type", tripType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "last_location", false, false, true, jsonObject.toString()), UpdateDriversInfo.class);
    }

    /**
     * Identifies the trip by both driver id and order id, the same pair used by getRatingInfo,
     * getReceipt and confirmReceipt.
     */
    public TripInfoResponse getTrip(int driverId, int orderId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("driver_id", driverId);
            jsonObject.put("order_id", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "trip_info", false, false, true, jsonObject.toString()), TripInfoResponse.class);
    }

    /**
     * Parameter names sit one step off the keys: x1/y1 are sent as "x0"/"y0", x2/y2 as "x1"/"y1"
     * and so on up to x4/y4 as "x3"/"y3". Keep that mapping if the signature changes.
     */
    public RequestEvberexResponse requestEvberex(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, boolean roundTrip, int type, int payMethod) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("x0", x1);
            jsonObject.put("y0", y1);
            jsonObject.put("x1", x2);
            jsonObject.put("y1", y2);
            jsonObject.put("x2", x3);
            jsonObject.put("y2", y3);
            jsonObject.put("x3", x4);
            jsonObject.put("y3", y4);
            jsonObject.put("roundtrip", roundTrip);
            jsonObject.put("type", type);
            // A new request always sends "count" 1 and "wait" 0. Only requestEvberexRepeat lets the
            // caller set these.
            jsonObject.put("count", 1);
            jsonObject.put("wait", 0);
            jsonObject.put("payment_method", payMethod);
            // Logs the whole request body, including coordinates, at error level.
            Log.e("json", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "request_evberex", false, false, true, jsonObject.toString()), RequestEvberexResponse.class);
    }

    /**
     * Uses the same "request_evberex" endpoint as requestEvberex, but sends "order_id" and a single
     * point under "x1"/"y1", with the caller's count and wait.
     */
    public RequestEvberexResponse requestEvberexRepeat(double x, double y, int orderId, int type, int count, int wait) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("x1", x);
            jsonObject.put("y1", y);
            jsonObject.put("type", type);
            jsonObject.put("count", count);
            jsonObject.put("wait", wait);
            jsonObject.put("order_id", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "request_evberex", false, false, true, jsonObject.toString()), RequestEvberexResponse.class);
    }

    /**
     * The orderNumber argument is sent under the key "order_id".
     */
    public CancelEvberexRequestResponse cancelEvberexRequest(int orderNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("order_id", orderNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "cancel_request", false, false, true, jsonObject.toString()), CancelEvberexRequestResponse.class);
    }

    /**
     * Sends the point, driver id and order id. orderNumber again goes under "order_id".
     */
    public SetTravelResponse setTravel(double x, double y, int driverId, int orderNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("x", x);
            jsonObject.put("y", y);
            jsonObject.put("driver_id", driverId);
            jsonObject.put("order_id", orderNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "set_travel", false, false, true, jsonObject.toString()), SetTravelResponse.class);
    }

    /**
     * Sends the service type and a point. The reply is mapped to ServiceInfoResponse.
     */
    public ServiceInfoResponse getServiceInfo(int type, double x, double y) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("type", type);
            jsonObject.put("x", x);
            jsonObject.put("y", y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "service_info", false, false, true, jsonObject.toString()), ServiceInfoResponse.class);
    }

    /**
     * Same driver and order pair as getTrip. The reply is mapped to RatingInfoResponse.
     */
    public RatingInfoResponse getRatingInfo(int driverId, int orderId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("driver_id", driverId);
            jsonObject.put("order_id", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "rating_info", false, false, true, jsonObject.toString()), RatingInfoResponse.class);
    }

    public SimpleResponse postRating(int driverId, int orderId, float rate, String comment) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("driver_id", driverId);
            jsonObject.put("order_id", orderId);
            // The float widens to double before it is stored, so 4.5f is sent as 4.5 but 4.3f
            // becomes 4.300000190734863 in the JSON.
            jsonObject.put("rate", rate);
            // The comment text goes under "review". A null comment removes the key.
            jsonObject.put("review", comment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "save_rate", false, false, true, jsonObject.toString()), SimpleResponse.class);
    }

    /**
     * Sends only the profile id and the reason, with no driver or order id.
     */
    public SimpleResponse cancelTrip(String rejectionReason) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("reason", rejectionReason);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "cancel_trip", false, false, true, jsonObject.toString()), SimpleResponse.class);
    }

    /**
     * The new payment method code is sent under "type".
     */
    public SimpleResponse changePayMethod(int driverId, int orderId, int newPayMethodType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("driver_id", driverId);
            jsonObject.put("order_id", orderId);
            jsonObject.put("type", newPayMethodType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "pay_method_change", false, false, true, jsonObject.toString()), SimpleResponse.class);
    }

    /**
     * Same driver and order pair as getTrip. The reply is mapped to ReceiptResponse.
     */
    public ReceiptResponse getReceipt(int driverId, int orderId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("driver_id", driverId);
            jsonObject.put("order_id", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "travel_invoice", false, false, true, jsonObject.toString()), ReceiptResponse.class);
    }

    /**
     * The round-trip flag is sent here as an integer "state", while calculate and requestEvberex
     * send "roundtrip" as a JSON boolean.
     */
    public SimpleResponse toggleRoundTrip(int driverId, int orderId, int tripState) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("driver_id", driverId);
            jsonObject.put("order_id", orderId);
            jsonObject.put("state", tripState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "update_roundtrip", false, false, true, jsonObject.toString()), SimpleResponse.class);
    }

    /**
     * Sends only the driver and order pair, and the reply is a SimpleResponse.
     */
    public SimpleResponse confirmReceipt(int driverId, int orderId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("driver_id", driverId);
            jsonObject.put("order_id", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "confrm_invoice", false, false, true, jsonObject.toString()), SimpleResponse.class);
    }

    /**
     * Identifies the user by mobile and password with no id, on the pre-login flag pattern. A null
     * gcmId drops "gcm_id".
     */
    public LoginResponse login(String mobile, String pass, String gcmId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
            jsonObject.put("pass", pass);
            jsonObject.put("gcm_id", gcmId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "login", true, false, false, jsonObject.toString()), LoginResponse.class);
    }

    /**
     * Unlike login, sends the stored profile id along with the mobile and uses the authenticated
     * flag pattern, so it only works on an instance built after an id was saved.
     */
    public LoginResponse autoLogin(String mobile) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", profileId);
            jsonObject.put("mobile", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "auto_login", false, false, true, jsonObject.toString()), LoginResponse.class);
    }

    /**
     * Sends only the mobile number to the "reset_password" endpoint on the pre-login flags.
     */
    public ForgetPasswordResponse forgetPassword(String mobile) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "reset_password", true, false, false, jsonObject.toString()), ForgetPasswordResponse.class);
    }

    /**
     * Sends the new password to the "change_password" endpoint, with the same flag pattern as
     * register.
     */
    public ResetPasswordResponse resetPassword(String mobile, String password, String gcmId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
            jsonObject.put("pass", password);
            jsonObject.put("gcm_id", gcmId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(sendRequest(baseUrl, "change_password", false, true, false, jsonObject.toString()), ResetPasswordResponse.class);
    }

    /**
     * The caller supplies the full upload address. Only the profile id is added as a query string,
     * and the body is the image file at imagePath, sent with the inherited pngMediaType.
     */
    public UploadImageResponse uploadImage(String url, String imagePath) {
        Uri.Builder uriBuilder = new Uri.Builder();
        // A Builder with no scheme or path prints only its query, so for id 42 the suffix is
        // "?id=42". An upload address that already has a query would get a second "?".
        uriBuilder.appendQueryParameter("id", String.valueOf(profileId));
        return gson.fromJson(uploadFile(url + uriBuilder.toString(), imagePath, pngMediaType), UploadImageResponse.class);
    }

    /**
     * Does not use baseUrl or profileId, so it works even when no base address is stored.
     */
    public PrimitiveData getPrimitiveData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Every call sends these same fixed literals. Nothing in this method varies them.
            jsonObject.put("version", 2021);
            jsonObject.put("version_api", 1000);
            jsonObject.put("type", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An absolute address is passed in place of baseUrl, with null as the endpoint name, so
        // this request does not depend on the stored base address. The system property
        // evberex.starter points it elsewhere, e.g. at a local stand-in.
        return gson.fromJson(sendRequest(System.getProperty("evberex.starter", "https://www.rideapp.example/starter/Hello.php"), null, false, false, false, jsonObject.toString()), PrimitiveData.class);
    }

}
