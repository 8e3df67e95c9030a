/*
 * Builds the sign-up screen: a form of name, email, mobile, password and invite-code fields, a
 * register button that opens a non-cancelable legal-terms dialog, and a button that shows the
 * policy page in a WebView. Tapping OK in that dialog validates the form and starts a Register
 * AsyncTask, which sends the fields as JSON through GetResponseFromServer. On result code 1 it
 * saves the profile in PrefrenceManager and moves to ConfirmRegistrationActivity. Codes -1 to -4
 * show the server's message. A parse failure offers a retry through repeatRegistere. The dialog,
 * its OK button, the running task and the invite code are fields because the task's callbacks and
 * the retry path read them after onCreate returns.
 */
package com.evberex.evberex.Activites;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.crashlytics.android.Crashlytics;
import com.dd.CircularProgressButton;
import com.evberex.evberex.GetResponseFromServer;
import com.evberex.evberex.R;
import com.evberex.evberex.Utilities.PrefrenceManager;

import io.fabric.sdk.android.Fabric;

import java.net.URLEncoder;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Right-to-left sign-up activity. Its fields hold state shared between the click handlers built in
 * onCreate and the Register task.
 */
public class RegisterActivity extends AppCompatActivity {

  private Toolbar toolbar;
  /**
   * Not final: Register.onPostExecute reassigns it, so any log line after the first server reply
   * uses the new tag.
   */
  String TAG = "REGISTER ACTIVITY";
  PrefrenceManager prefrenceManager;
  Register register;
  CircularProgressButton btn_register;
  // The legal-info dialog's button, which spins while a registration runs.
  CircularProgressButton btn_ok;
  /**
   * Replaced by a new Dialog on every register tap. The success path dismisses whichever dialog is
   * current when the delayed runnable fires.
   */
  Dialog dialog_legal_info;
  /**
   * Kept as a field so repeatRegistere can resend the invite code from the last OK tap, since its
   * own parameters do not include it.
   */
  String inviter_code;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Crashlytics is set up before logUser, which sets its user fields from data PrefrenceManager
    // saved on an earlier registration.
    Fabric.with(this, new Crashlytics());
    setContentView(R.layout.activity_passenger_register);

    prefrenceManager = new PrefrenceManager(this);
    logUser();

    // 0 = LTR , 1 = RTL
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN &&
        getWindow().getDecorView().getLayoutDirection() == 0)// SDK > 16 DECOR VIEW DETECT LEFT TO RIGHT DIRECTION
    {
      getWindow().getDecorView().setLayoutDirection(1);//SDK > 16 SET RIGHT TO LEFT ITEM GRAVITY COLUM DIRECTION
    }

    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
      Window window = getWindow();
    }

    // From API 21 the status bar takes the primary colour and the navigation bar is black.
    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for those colours to apply.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = this.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
      window.setNavigationBarColor(Color.BLACK);
    }

    // init toolbar & items
    toolbar = findViewById(R.id.toolbar);
    // The toolbar's navigation arrow calls onBackPressed, so it behaves like the system back
    // button.
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp));
    toolbar.setNavigationOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onBackPressed();
          }
        }
    );

    // init user editText
    final EditText etv_firstname = findViewById(R.id.editText_firstname);
    final EditText etv_lastname = findViewById(R.id.editText_lastname);
    final EditText etv_email = findViewById(R.id.editText_email);
    final EditText etv_mobile = findViewById(R.id.editText_mobile);
    final EditText etv_password = findViewById(R.id.editText_password);
    final EditText etv_inviter_code = findViewById(R.id.editText_gift_code);

    // init button
    btn_register = findViewById(R.id.button_register);
    // Indeterminate mode makes setProgress(50) show a spinning state instead of a half-filled bar.
    btn_register.setIndeterminateProgressMode(true);
    btn_register.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // user click legal rouls
        dialog_legal_info = new Dialog(RegisterActivity.this);
        // A new dialog and OK button are built on each register tap, so listeners and progress
        // state never carry over from an earlier dialog.
        dialog_legal_info.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // init custom legal rouls layout
        dialog_legal_info.setContentView(R.layout.custom_legal_info_dialog);
        ImageButton img_btn_close = dialog_legal_info.findViewById(R.id.close);
        img_btn_close.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog_legal_info.dismiss();
          }
        });

        // Stored in the btn_ok field so Register.onPostExecute can reset this dialog's button to 0
        // when the server replies.
        btn_ok = dialog_legal_info.findViewById(R.id.button_legal_ok);
        btn_ok.setIndeterminateProgressMode(true);
        btn_ok.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // check is view editText empty or not
            String first_name = etv_firstname.getText().toString();
            String last_name = etv_lastname.getText().toString();
            String email = etv_email.getText().toString();
            String mobile = etv_mobile.getText().toString();
            String password = etv_password.getText().toString();
            String image = "";
            // Only the invite code is written to a field here. The other values go to the task
            // through its constructor.
            inviter_code = etv_inviter_code.getText().toString();

            // The non-short-circuit | evaluates every emptiness test. Each branch below then marks
            // its own field, so all missing required fields are flagged at once. Email is not
            // required.
            if (first_name.equals("") | last_name.equals("") | mobile.equals("") | password.equals("") ){
              // The dialog is dismissed on each validation failure so the setError marks on the
              // form are visible. The user must tap register again to reopen it.
              dialog_legal_info.dismiss();
              if (first_name.equals("")){
                etv_firstname.setError( "نام خود را وارد کنید");
              }

              if (last_name.equals("")){
                etv_lastname.setError( "نام خانوادگی خود را وارد کنید");
              }

              if (mobile.equals("")){
                etv_mobile.setError("شماره تلفن همراه خود را وارد کنید");
              }

              if (password.equals("")){
                etv_password.setError("رمز را وارد کنید");
              }
            }else if (mobile.length() != 11){
              // The mobile number must be exactly 11 characters. A 10-character entry stops here,
              // even though every required field is filled.
              dialog_legal_info.dismiss();
              etv_mobile.setError("شماره تلفن همراه خود را صحیح وارد کنید");
            }else if (email.length() > 2){

              // Email is checked only when it has 3 or more characters. "ab" skips this branch and
              // registers through the final else with that value unchecked.
              if (isValidEmail(email)){
                // Progress 0 means idle, so a task is started. A tap while progress is nonzero
                // only returns the button to 0 and leaves any running task alone.
                if (btn_ok.getProgress()==0){
                  btn_ok.setProgress(50);
                  register= new Register(first_name,last_name,email,mobile,password,image,inviter_code);
                  register.execute();
                }else {
                  btn_ok.setProgress(0);
                }
              }else {
                dialog_legal_info.dismiss();
                etv_email.setError("ایمیل خود را صحیح وارد کنید");
              }
            }else {
              // Same start-or-reset toggle as above, for an email of 2 characters or fewer.
              if (btn_ok.getProgress()==0){
                btn_ok.setProgress(50);
                register= new Register(first_name,last_name,email,mobile,password,image,inviter_code);
                register.execute();
              }else {
                btn_ok.setProgress(0);
              }
            }
          }
        });

        // disable canceling dialog (By any way.)
        dialog_legal_info.setCancelable(false);
        // Setting cancelable to false blocks the back key and outside taps. The dialog closes only
        // through the close button, a validation failure or the success path.
        dialog_legal_info.show();
      }
    });

    // init button on go to rouls massage
    Button btn_go_to_rouls = findViewById(R.id.button_go_to_rouls);
    btn_go_to_rouls.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(RegisterActivity.this);

        alert.setTitle("");

        // The policy page is loaded into a WebView built on each tap and placed inside an
        // AlertDialog with a single Close button.
        WebView wv = new WebView(RegisterActivity.this);
        wv.loadUrl("http://www.app.example/webservice/policy.html");
        wv.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps followed links inside this WebView
            // instead of handing them to another app.
            view.loadUrl(url);

            return true;
          }
        });

        alert.setView(wv);
        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });
        alert.show();
      }
    });
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Calligraphy wraps the base context so its font settings apply to the views this activity
    // inflates.
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  //async task for register
  private class Register extends AsyncTask<Void, Void, String> {

    /**
     * Name of the server method, passed to GetResponseFromServer.getResponse together with the
     * JSON body.
     */
    private String method_name = "register";
    private String param_json;
    private String result;
    private String first_name;
    private String last_name;
    private String email;
    private String mobile;
    private String password;
    private String image;
    private String credit;
    private String pay_method;
    private String inviter_code;

    /**
     * image is stored but not added to the request JSON.
     */
    public Register(String first_name,
                    String last_name,
                    String email,
                    String mobile,
                    String password,
                    String image,
                    String inviter_code) {

      this.first_name = first_name;
      this.last_name = last_name;
      this.email = email;
      this.mobile = mobile;
      this.password = password;
      this.image = image;
      this.inviter_code = inviter_code;
    }

    @Override
    protected void onPreExecute() {
      Log.i(TAG, "onPreExecute");
    }

    @Override
    protected String doInBackground(Void... params) {
      Log.i(TAG, "doInBackground");

      try {
        JSONObject json_object = new JSONObject();
        // Only the names are trimmed and URL-encoded as UTF-8 before going into the JSON. Email,
        // mobile, password and invite code are sent as typed.
        json_object.put("first_name", URLEncoder.encode(first_name.trim(), "utf-8"));
        json_object.put("last_name", URLEncoder.encode(last_name.trim(), "utf-8"));
        json_object.put("email", email);
        json_object.put("mobile", mobile);
        json_object.put("pass", password);
        json_object.put("inviter_code", inviter_code);

        // If building the JSON throws, param_json keeps its earlier value (null on a first run)
        // and the request below still goes out.
        param_json = json_object.toString();

      } catch (Exception e) {
        e.printStackTrace();
      }

      // Runs on the background thread. Its string is handed to onPostExecute on the UI thread.
      result = GetResponseFromServer.getResponse(method_name, param_json);

      return result;
    }

    @Override
    protected void onPostExecute(String result) {
      // Changes the activity-wide TAG, so later logs from onCreate's handlers and any later task
      // also use " Register".
      TAG = " Register";

      Log.e(TAG + " : Result of register ", result);

      // save result on prefrence manager
      try {
        // A reply that is not JSON, or lacks result_code, throws here and goes to the catch
        // block's retry dialog.
        JSONObject result_object = new JSONObject(result);
        int result_code = result_object.getInt("result_code");
        // A code outside 1 and -1 to -4 matches no branch, so the OK button keeps its spinning
        // progress of 50 and no message is shown.
        if (result_code == 1){
          btn_ok.setProgress(0);
          final int profile_id = result_object.getInt("profile_id");
          String evberex_phone_number = result_object.getString("number");

          // The profile id and server phone number come from the reply. The other values are the
          // form fields this task was created with, stored as entered.
          prefrenceManager.setProfileID(profile_id);
          prefrenceManager.setFirstName(first_name);
          prefrenceManager.setLastName(last_name);
          prefrenceManager.setEmail(email);
          prefrenceManager.setMobile(mobile);
          prefrenceManager.setPassword(password);
          prefrenceManager.setEvberexPhoneNumber(evberex_phone_number);

          /****** Create Handler to start ConfirmRegistrationActivity after 1 second ********/
          Handler handler = new Handler();
          final Runnable r = new Runnable() {
            public void run() {
              Intent intent = new Intent(RegisterActivity.this, ConfirmRegistrationActivity.class);
              startActivity(intent);
              dialog_legal_info.dismiss();
              RegisterActivity.this.finish();
            }
          };

          // Starting ConfirmRegistrationActivity is delayed by 1000 ms. The runnable then
          // dismisses the legal dialog and finishes this activity, so back does not return to the
          // form.
          handler.postDelayed(r, 1000);
        }else if (result_code == -1){
          // Codes -1, -2, -3 and -4 are handled the same way: the button is reset and the server's
          // result_msg is shown in an alert with one dismiss button.
          btn_ok.setProgress(0);
          AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
          builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          });

          builder.setTitle("");
          builder.setMessage(result_object.getString("result_msg"));
          builder.show();
        }else if (result_code == -2){
          btn_ok.setProgress(0);
          AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
          builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          });

          builder.setTitle("");
          builder.setMessage(result_object.getString("result_msg"));
          builder.show();
        }else if (result_code == -3){
          btn_ok.setProgress(0);
          AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
          builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          });

          builder.setTitle("");
          builder.setMessage(result_object.getString("result_msg"));
          builder.show();
        }else if (result_code == -4){
          btn_ok.setProgress(0);
          AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
          builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          });

          builder.setTitle("");
          builder.setMessage(result_object.getString("result_msg"));
          builder.show();
        }
      } catch (Exception e) {
        // Any failure above, from parsing or a missing field, ends here. Progress is not reset on
        // this path.
        e.printStackTrace();
        Log.e(TAG + " : Exeption on Register onPostExecute", e.toString());

        // The connection-error UI receives a runnable that resends the same form values through
        // repeatRegistere.
        GetResponseFromServer.showConnectionError(RegisterActivity.this, new Runnable() {
          @Override
          public void run() {
            repeatRegistere(first_name,last_name,email,mobile,password);
          }
        });
      }
    }
  }

  // Check text for valid email address
  private static boolean isValidEmail(String email) {
    // Empty or null text is rejected before the platform EMAIL_ADDRESS pattern is matched against
    // the whole string.
    return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  /**
   * Cancels the current task if present and starts a new one with the given values, an empty image
   * and the invite code from the activity field.
   */
  public void repeatRegistere(String first_name,
                              String last_name,
                              String email,
                              String mobile,
                              String password){

    if (!register.equals(null)){
      register.cancel(true);
      register=null;
    }

    // The new task replaces the field, so a later retry cancels this one rather than the task that
    // failed.
    register= new Register(first_name,last_name,email,mobile,password,"",inviter_code);
    register.execute();
  }

  /**
   * Animates the button's progress from 1 to 100 over 1500 ms with an accelerate-decelerate curve,
   * updating it on each animation frame.
   */
  private void  simulateSuccessProgress(final CircularProgressButton button) {
    ValueAnimator widthAnimation = ValueAnimator.ofInt(1, 100);
    widthAnimation.setDuration(1500);
    widthAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    widthAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Integer value = (Integer) animation.getAnimatedValue();
        button.setProgress(value);
      }
    });
    widthAnimation.start();
  }

  /**
   * Reports the stored profile id, email and full name as the Crashlytics user. The name is first
   * and last joined by one space.
   */
  private void logUser() {
    Crashlytics.setUserIdentifier(String.valueOf(prefrenceManager.getProfileID()));
    Crashlytics.setUserEmail(prefrenceManager.getEmail());
    Crashlytics.setUserName(prefrenceManager.getFirstName() + " " + prefrenceManager.getLastName());
  }
}
