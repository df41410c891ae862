/*
 * Supplies a base activity that wires a screen into the shared application object and offers
 * helpers for permissions, gallery image picking, loading bars, dialogs, ads and social sign-in.
 * Async flows are split across an entry method and a later callback: the entry method stores a
 * request code or listener in a field, and onActivityResult, onRequestPermissionsResult or the ad
 * listener methods read it back. A static reference to the last activity that ran onCreate or
 * onStart is shared with other classes, and many helpers use it instead of this. contentViewId and
 * statusBarColor must be set before onCreate runs to affect the first layout and status bar.
 */
package com.jalrania.platyFramework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.kakao.auth.Session;
import com.kakao.usermgmt.response.MeV2Response;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.jalrania.platyFramework.ptyApi.OnResult;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because it implements the Google API failure listener and the rewarded video listener, this
 * activity itself receives Google sign-in connection failures and every rewarded ad event, so only
 * one rewarded ad flow per activity can be tracked at a time.
 */
public class ptyActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, RewardedVideoAdListener {

    // constants
    static final int PTY_PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 1501;
    /**
     * Request code for ptyRequestPermission; any permission asked through that method comes back
     * under this code, next to the 1501 code that only the gallery read-storage request uses.
     */
    static final int PTY_PERMISSION_REQUEST_GET_ACCOUNTS = 1502;
    /**
     * Passed as the request code to startActivityForResult for the Google sign-in intent and
     * matched against requestCode in onActivityResult, despite the name.
     */
    static final int PTY_RESULTCODE_GOOGLESIGNIN = 15000;
    /**
     * Also a request code, not a result code: the gallery pick intent is started with it and
     * onActivityResult decodes the picked image only when it comes back with RESULT_OK.
     */
    static final int PTY_RESULTCODE_IMAGESUCCESS = 20000;

    // variables
    public ptyApi api = null;
    /**
     * Taken from the application singleton in the constructor, then read again from
     * getApplicationContext in onCreate, so the later value wins.
     */
    public ptyAppConfig appConfig = null;
    /**
     * Set in the constructor, before any lifecycle method; ptySignInKakaotalk reads the current
     * activity through it.
     */
    public ptyApplication application = null;
    /**
     * Layout inflated by onCreate; change it with ptySetContentViewId before onCreate runs, since
     * later changes are not applied.
     */
    public int contentViewId = R.layout.pty_activity_main;
    /**
     * Filled in onCreate from query parameters of the launching intent's data URI; stays null when
     * the activity was not opened from a URI.
     */
    public String shareIn_shareOutId;
    public String shareIn_target;
    public String shareIn_type;
    public String shareIn_userData1;
    public String shareIn_userData2;
    /**
     * Starts as an empty string but becomes null when a launch URI is present without a
     * shareUserId parameter, because Uri.getQueryParameter returns null for a missing key.
     */
    public String shareIn_shareUserId = "";
    /**
     * Hex color string parsed with Color.parseColor in onCreate; an unparsable value throws there.
     */
    public String statusBarColor = "#0096F6";
    /**
     * Callback for the most recent ptyRequestPermission call; a second call before the first
     * answer replaces it, so only the newer caller hears the result.
     */
    protected ptyFragment.pltFragmentInterface cbRequestAccess = null;
    /**
     * Callback for the read-storage request used by the gallery helpers, invoked either directly
     * when permission is already held or from onRequestPermissionsResult.
     */
    protected ptyFragment.pltFragmentInterface cbRequestAccessGallery;
    /**
     * Sent to Google Analytics as the screen name in onCreate when not empty; a subclass must set
     * it before onCreate to take effect.
     */
    String googleAnalyticsScreenName = "default";
    /**
     * Shared by ptyGetGalleryImage and ptySetToAttachImage; the last call of either decides which
     * callback hears about the next picked image.
     */
    OnAttachImageSuccess onAttachImageSuccess = null;
    /**
     * Target view for the next picked image; its current width and height become the size of the
     * scaled bitmap in onActivityResult.
     */
    ImageView viewAttachImage = null;
    /**
     * Written in onCreate and onStart, so getActivity returns whichever instance most recently
     * started, which may differ from the object calling it.
     */
    private static ptyActivity mainActivity = null;
    private AdView mAdView;
    /**
     * Only assigned by ptyShowLoadingBar when the layout contains pty_loading_bar; until then
     * ptyHideLoadingBar does nothing.
     */
    private AVLoadingIndicatorView _loadingIndicatorView = null;
    /**
     * Created during construction, so it posts to the looper of the constructing thread;
     * ptyHideLoadingBar clears all of its pending messages to cancel a delayed show.
     */
    private Handler _loadingBarHandler = new Handler();
    /**
     * Run by onRewardedVideoAdClosed only when onRewarded fired first for the current ad.
     */
    private View.OnClickListener _showAdMobReward_onFinished = null;
    /**
     * Reset to false on each ptyShowRewardAdmob call and set by onRewarded; read when the ad
     * closes to decide whether the caller's listener runs.
     */
    private boolean _showAdMobReward_rewarded;
    private FirebaseAuth mAuth;
    /**
     * Non-null while a Facebook login is pending, and onActivityResult forwards every result to
     * it; cleared once the Graph request succeeds.
     */
    private CallbackManager mFacebookSignInCallbackManager;
    /**
     * Built once and reused, because it is bound to this activity with enableAutoManage.
     */
    private GoogleApiClient mGoogleApiClient = null;
    private InterstitialAd interstitial;
    private InterstitialAd interstitialAd;
    /**
     * Non-null only between ptyShowRewardAdmob and the close or load-failure callback, which
     * destroy it; the lifecycle methods forward pause, resume and destroy only while it exists.
     */
    private RewardedVideoAd mRewardedVideoAd = null;
    private OAuthLogin signInNaver_mOAuthLoginInstance;
    /**
     * Listener stored by ptySignInGoogle and consumed in ptyHandleGoogleSignIn after the sign-in
     * activity returns.
     */
    private OnResult onResultSignInGoogle = null;
    /**
     * True while a custom full banner is showing; onBackPressed then closes the banner instead of
     * opening the quit prompt.
     */
    private boolean shownCustomBanner = false;
    /**
     * Caller's listener from ptyShowCustomFullBanner, invoked with a null view by onBackPressed
     * when the banner is up.
     */
    private View.OnClickListener customFullBannerClickListener;


    // constructor
    public ptyActivity() {
        super();

        // Registers this instance as the application's current activity at construction time,
        // before onCreate, so application-level code can reach it immediately.
        application = ptyApplication.get();

        appConfig = ptyApplication.get().appConfig;
        api = ptyApplication.get().api;
        ptyApplication.get().setCurrentActivity(this);
        application.currentActivity = this;
    }

    // static method
    public static ptyActivity getActivity() {
        // Returns the last instance to run onCreate or onStart, or null before any has; callers
        // such as the sign-in callbacks check for null before forwarding results.
        return mainActivity;
    }

    /**
     * Receives the target view, the bitmap scaled to that view's size and shown in it, and the
     * full decoded source bitmap, in that order.
     */
    public interface OnAttachImageSuccess {
        void onSuccess(View targetView, Bitmap imageViewBitmap, Bitmap imageBitmap);
    }

    /**
     * Instance wrapper around the static getActivity, so it can return a different ptyActivity
     * than this one.
     */
    public ptyActivity ptyGetActivity() {
        return ptyActivity.getActivity();
    }

    /**
     * Result routing is ordered: Kakao gets the first chance and ends processing when it handles
     * the result, Facebook's callback manager sees every result while a login is pending, a
     * successful Google sign-in ends processing, and only then does super run and the gallery
     * check follow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data == null) {
            ptyDebug("onActivityResult() resultCode = " + requestCode + ", resultCode = " + resultCode + ", intent = null");
        } else {
            ptyDebug("onActivityResult() resultCode = " + requestCode + ", resultCode = " + resultCode + ", intent = " + data.toString());
        }

        // Dumps the intent through a helper before any handler consumes it, so even results that a
        // sign-in SDK swallows are logged.
        ptyUtils.ptyIntentDebug(data, "onActivityResult");

        // Session is only touched when Kakao is enabled in the application; handleActivityResult
        // returns true when the result belonged to a Kakao login.
        if (ptyApplication.get().kakaoEnabled && Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            ptyDebug("finished with kakao's handleActivityResult");
            return;
        }

        // Forwarded without checking the request code, leaving it to the Facebook SDK to ignore
        // results that are not its own.
        if (mFacebookSignInCallbackManager != null) {
            mFacebookSignInCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // ptyHandleGoogleSignIn returns false on a failed sign-in, so that case falls through to
        // super and the rest of this method after the listener's onFail has run.
        if (requestCode == PTY_RESULTCODE_GOOGLESIGNIN && ptyHandleGoogleSignIn(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

        // gallery select success
        if (requestCode == PTY_RESULTCODE_IMAGESUCCESS && resultCode == Activity.RESULT_OK && data != null) {

            // Picked image URI from the gallery; the file path is looked up through the MediaStore
            // DATA column so it can be decoded with BitmapFactory.decodeFile.
            Uri selectImageUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Queried through getActivity, the most recently started instance, rather than this.
            Cursor c = getActivity().getContentResolver().query(selectImageUri, filePathColumn, null, null, null);
            // A null cursor or one with no rows leaves picturePath null, which takes the alert
            // branch instead of decoding.
            boolean found = c != null && c.moveToFirst();
            int columnIndex = found ? c.getColumnIndex(filePathColumn[0]) : -1;
            String picturePath = found ? c.getString(columnIndex) : null;
            if (c != null) c.close();
            // Shown for picks the media store cannot map to a file path.
            if (picturePath == null) {
                ptyDialog.showAlert(this, R.layout.pty_dialog_alert_blue, "안내", "해당 이미지는 선택할 수 없습니다.", null);
            } else {
                // The file is decoded at full size and then scaled, so the unscaled bitmap is also
                // what the callback receives as its third argument.
                Bitmap source = BitmapFactory.decodeFile(picturePath);
                ptyDebug("viewAttachImage = " + viewAttachImage);
                ptyDebug("viewAttachImage.width = " + viewAttachImage.getWidth());
                ptyDebug("viewAttachImage.height = " + viewAttachImage.getHeight());
                // Scaling to the view's current size ignores aspect ratio: a 4000x3000 photo
                // placed in a 300x300 view becomes exactly 300x300, squashed horizontally.
                Bitmap resizeBitmap = Bitmap.createScaledBitmap(source, viewAttachImage.getWidth(), viewAttachImage.getHeight(), true);

                viewAttachImage.setImageBitmap(resizeBitmap);
                if (onAttachImageSuccess != null) {
                    onAttachImageSuccess.onSuccess(viewAttachImage, resizeBitmap, source);
                }
            }
        }
    }

    /**
     * Back never finishes the activity directly: it either closes the custom banner through its
     * listener or asks for confirmation in ptyShowQuit.
     */
    @Override
    public void onBackPressed() {
        ptyDebug("shownCustomBanner = " + shownCustomBanner);
        // The flag is cleared before calling the listener so the next back press goes to the quit
        // prompt.
        if (shownCustomBanner) {
            shownCustomBanner = false;
            customFullBannerClickListener.onClick(null);
        } else {
            ptyHideLoadingBar();
            ptyShowQuit();
        }
    }

    /**
     * Called by the auto-managed Google API client when a connection fails; only logged, so
     * sign-in itself reports nothing to its listener here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        ptyDebug(connectionResult.toString());
    }

    /**
     * Setup order matters: the static activity reference and config are set before super.onCreate,
     * the layout from contentViewId is inflated, then SDKs, window flags and status bar are
     * applied, and finally deep-link parameters are read into the shareIn fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ptyDebug("onCreate() begins.");
        // Set before super.onCreate so code running during the superclass setup already sees this
        // instance through getActivity.
        mainActivity = this;
        // Casts the application context, so the manifest must declare ptyApplication or a subclass
        // as the application class.
        appConfig = ((ptyApplication) getApplicationContext()).appConfig;
        super.onCreate(savedInstanceState);

        // getResourceName throws when contentViewId is not a valid resource, so a bad id fails
        // here before setContentView.
        ptyDebug("contentViewId = " + getResources().getResourceName(contentViewId));
        setContentView(contentViewId);

        // facebook
        if (getString(R.string.facebook_app_id).length() > 0) {
            // Runs only when the facebook_app_id string resource is non-empty, which lets apps
            // without Facebook leave it blank.
            ptyDebug("facebook sdkInitialize begins");
            FacebookSdk.sdkInitialize(this);
            ptyDebug("facebook sdkInitialize finished");
        }

        // google analytics
        if (ptyApplication.get().getGoogleAnalyticsTracker() != null) {
            // A screen view hit is sent on each onCreate, named by googleAnalyticsScreenName when
            // that is set, otherwise with whatever screen name the tracker already holds.
            Tracker sHostTracker = ptyApplication.get().getGoogleAnalyticsTracker();
            ptyDebug("googleAnalytics reported. screenName = " + googleAnalyticsScreenName);
            if (googleAnalyticsScreenName != null && !googleAnalyticsScreenName.isEmpty()) {
                sHostTracker.setScreenName(googleAnalyticsScreenName);
            }
            sHostTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // keep the screen on and show over the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Applies the color held in the field, so a subclass that sets statusBarColor before
        // onCreate changes the initial status bar.
        ptySetStatusBarColor(statusBarColor);

        // Debug-only dump of the launching intent; extras are printed with value.toString, so a
        // null extra value would throw while debug is on.
        if (ptyApplication.get().showDebug) {
            ptyDebug("--------------- intent begins");
            ptyDebug("String = " + getIntent().toString());
            ptyDebug("Action = " + getIntent().getAction());
            ptyDebug("DataString = " + getIntent().getDataString());
            ptyDebug("Package = " + getIntent().getPackage());
            ptyDebug("Schema = " + getIntent().getScheme());

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    ptyDebug(String.format(Locale.KOREA, "extras[%s] = %s (%s)", key, value.toString(), value.getClass().getName()));
                }
            }
            ptyDebug("--------------- intent finished");
        }

        // Debug-only listing of every entry in the default shared preferences, printed with
        // toString on each value.
        if (ptyApplication.get().showDebug) {
            ptyDebug("--------------- default shared preference. begins");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            Map<String, ?> keys = preferences.getAll();
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                ptyDebug(String.format(Locale.KOREA, "%s = %s", entry.getKey(), entry.getValue().toString()));
            }

            ptyDebug("--------------- default shared preference. finished");
        }

        // Reads the share parameters from the launching URI, for example a link ending in
        // ?shareUserId=7&target=post sets shareIn_shareUserId to "7" and shareIn_target to "post"
        // while the other shareIn fields become null.
        if (getIntent() != null) {
            Uri referData = getIntent().getData();
            if (referData != null) {
                ptyDebug("---1 " + referData.toString());
                ptyDebug("---1 " + referData.getQueryParameter("shareUserId"));
                shareIn_shareUserId = referData.getQueryParameter("shareUserId");
                shareIn_shareOutId = referData.getQueryParameter("shareOutId");
                shareIn_target = referData.getQueryParameter("target");
                shareIn_type = referData.getQueryParameter("type");
                shareIn_userData1 = referData.getQueryParameter("userData1");
                shareIn_userData2 = referData.getQueryParameter("userData2");
            }
        }

        ptyDebug("onCreate() finished.");
    }

    /**
     * Destroys a rewarded ad still held when the activity ends and drops the reference so later
     * callbacks cannot reuse it.
     */
    @Override
    protected void onDestroy() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
            mRewardedVideoAd = null;
        }
        super.onDestroy();
        ptyDebug("");
    }

    /**
     * The rewarded ad is paused before super.onPause, mirroring onResume which resumes it before
     * super.onResume.
     */
    @Override
    protected void onPause() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(this);
        }
        super.onPause();
        ptyDebug("");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        ptyDebug("");
    }

    /**
     * Dispatches by request code to the two stored callbacks; an empty grantResults array, which
     * Android delivers when the request is cancelled, counts as a denial, and unknown codes are
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ptyDebug("begins. requestCode = " + requestCode);

        switch (requestCode) {
            case PTY_PERMISSION_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    Log.d("platyFramework", "onRequestPermissionsResult() success.");
                    // Calls whatever callback ptyPermissionRequestReadExternalStorage stored last;
                    // a gallery helper's callback here launches the picker.
                    cbRequestAccessGallery.onSuccess(null);
                } else {

                    // permission denied
                    Log.d("platyFramework", "onRequestPermissionsResult() fail.");
                    cbRequestAccessGallery.onFail(null);
                }
                // Returns early, so the closing debug line below is only logged for other request
                // codes.
                return;
            }
            // Handles any permission requested through ptyRequestPermission, not only account
            // access, since that method always uses this code.
            case PTY_PERMISSION_REQUEST_GET_ACCOUNTS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    ptyDebug("onRequestPermissionsResult() success.");
                    cbRequestAccess.onSuccess(null);
                } else {

                    // permission denied
                    ptyDebug("onRequestPermissionsResult() fail.");
                    cbRequestAccess.onFail(null);
                }
                break;
        }

        ptyDebug("finished");
    }

    @Override
    protected void onResume() {
        // Hides any loading bar on each resume, so a bar left showing while another screen or an
        // ad was on top does not stay visible.
        ptyHideLoadingBar();
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(this);
        }
        super.onResume();
        ptyDebug("");
    }

    /**
     * Only records the reward; the caller's finished listener runs later in
     * onRewardedVideoAdClosed.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        ptyHideLoadingBar();
        ptyDebug("onRewarded! currency: " + reward.getType() + "  amount: " +
                reward.getAmount());

        // Reward the user.
        _showAdMobReward_rewarded = true;
    }

    /**
     * Every close destroys the ad, but the caller's listener runs only if onRewarded fired first,
     * so closing the video early skips it.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        ptyDebug("onRewardedVideoAdClosed");
        getActivity().ptyHideLoadingBar();

        // The field is nulled after destroy, which also stops onPause, onResume and onDestroy from
        // forwarding to a dead ad.
        mRewardedVideoAd.destroy(this);
        mRewardedVideoAd = null;

        if (_showAdMobReward_rewarded) {
            if (_showAdMobReward_onFinished != null) {
                _showAdMobReward_onFinished.onClick(null);
            }
        }
    }

    /**
     * On load failure the ad is destroyed without calling the caller's listener, so the caller
     * hears nothing from a failed load.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        ptyHideLoadingBar();
        ptyDebug("onRewardedVideoAdFailedToLoad. errorCode = " + errorCode);

        mRewardedVideoAd.destroy(this);
        mRewardedVideoAd = null;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        ptyHideLoadingBar();
        ptyDebug("onRewardedVideoAdLeftApplication");
    }

    /**
     * Shows the ad as soon as it loads, so ptyShowRewardAdmob behaves as load-and-play; the
     * loading bar it showed is hidden first.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        ptyHideLoadingBar();
        ptyDebug("onRewardedVideoAdLoaded");

        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        ptyDebug("onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        ptyDebug("onRewardedVideoStarted");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resetting the static reference on every start makes getActivity follow the activity that
        // came to the front, not only the last one created.
        mainActivity = this;
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        ptyDebug("");
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        ptyDebug("");
    }

    /**
     * Uses the window content root, so a touch anywhere not consumed by a child view hides the
     * keyboard.
     */
    public void pltEnableTouchOutKeyboard() {
        pltEnableTouchOutKeyboard(android.R.id.content);
    }

    /**
     * Nothing is installed when no view has the given id; the listener replaces any touch listener
     * the view already had.
     */
    public void pltEnableTouchOutKeyboard(@IdRes int pltMainLayout) {
        // auto hide keyboard enabled
        if (findViewById(pltMainLayout) != null) {
            Log.d("platyFramework", "ptyEnableTouchOutKeyboard() auto hide keyboard enabled");
            findViewById(pltMainLayout).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    Log.d("platyFramework", "ptyEnableTouchOutKeyboard() onTouch");
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }

                    // Returning false leaves the touch unconsumed, so the view still processes the
                    // event after the keyboard is hidden.
                    return false;
                }
            });
        }
    }

    /**
     * Posts to the UI thread, so it may be called from background threads; despite the name it
     * shows a long toast, not a dialog.
     */
    public void pltShowAlert(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Shows a fixed Korean network-error toast for long duration, posted to the UI thread so
     * network callbacks on other threads can call it.
     */
    public void pltShowNetworkError() {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), "통신 오류 입니다. 잠시 후 다시 시도해 주십시요", Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * If permission is already held the callback runs synchronously before this method returns;
     * otherwise the answer arrives later through onRequestPermissionsResult under the 1501 code.
     */
    public void ptyPermissionRequestReadExternalStorage(ptyFragment.pltFragmentInterface onResult) {
        Log.d("platyFramework", "ptyPermissionRequestReadExternalStorage() begins");
        // Stored in a field because the system answers asynchronously; a new call before the
        // answer replaces the earlier callback.
        cbRequestAccessGallery = onResult;

        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;

        // The permission check and request go through getActivity, the last started instance, so
        // the answer reaches that instance's onRequestPermissionsResult and its own
        // cbRequestAccessGallery field.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) { // No permission
            Log.d("platyFramework", "ptyPermissionRequestReadExternalStorage() no permission #1");
            // Both branches send the same request; the rationale check only changes which debug
            // line is logged.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PTY_PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
                Log.d("platyFramework", "ptyPermissionRequestReadExternalStorage() no permission #2");
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PTY_PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
                Log.d("platyFramework", "ptyPermissionRequestReadExternalStorage() no permission #3");
            }
        } else {
            Log.d("platyFramework", "ptyPermissionRequestReadExternalStorage() permission granted");
            // Already granted: success is reported immediately with a null argument.
            cbRequestAccessGallery.onSuccess(null);
        }

        Log.d("platyFramework", "ptyPermissionRequestReadExternalStorage() finished");
    }

    /**
     * Asks for any single runtime permission; onResult.onSuccess runs synchronously when it is
     * already granted, otherwise the answer comes through onRequestPermissionsResult to the stored
     * cbRequestAccess.
     */
    public void ptyRequestPermission(String permissionId, ptyFragment.pltFragmentInterface onResult) {
        ptyDebug("begins. id = " + permissionId);
        // Stored before checking so the asynchronous answer can reach it; calling this again for
        // another permission before the answer replaces the stored callback.
        cbRequestAccess = onResult;
        int hasPermission = ContextCompat.checkSelfPermission(this, permissionId);
        ptyDebug("checkSelfPermission = " + hasPermission);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            onResult.onSuccess(null);
        }

        // Only reached without permission, because the granted case already called onSuccess
        // above.
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionId)) {
                ptyDebug("shouldShowRequestPermissionRationale. id = " + permissionId);
                // Always uses the GET_ACCOUNTS request code whatever permissionId is, which is how
                // onRequestPermissionsResult routes the answer to cbRequestAccess.
                ActivityCompat.requestPermissions(this, new String[]{permissionId}, PTY_PERMISSION_REQUEST_GET_ACCOUNTS);
            } else {
                ptyDebug("requestPermissions. id = " + permissionId);
                ActivityCompat.requestPermissions(this, new String[]{permissionId}, PTY_PERMISSION_REQUEST_GET_ACCOUNTS);
            }
        }

        ptyDebug("finished. id = " + permissionId);
    }

    /**
     * Logs under the platyFramework tag only when the application's showDebug flag is set,
     * prefixing the runtime class name and the calling method.
     */
    public void ptyDebug(String msg) {
        if (ptyApplication.get().showDebug == true) {
            String currentSimpleClassName = this.getClass().getSuperclass().getSimpleName();
            String currentClassName = this.getClass().getSimpleName();
            // The frame at index 3 is taken as the caller's method name; when ptyDebug is reached
            // through another helper, such as the Uri overload, that frame names the helper
            // instead.
            String currentFunctionName = Thread.currentThread().getStackTrace()[3].getMethodName();
            Log.d("platyFramework", "(ptyActivity) " + currentClassName + "::" + currentFunctionName + "() " + msg);
        }
    }

    /**
     * Logs each URI component as its own line; the getters return null for missing parts and
     * getPort returns -1 when none is given.
     */
    public void ptyDebug(Uri uri) {
        ptyDebug("uri.toString = " + uri.toString());
        ptyDebug("uri.authority = " + uri.getAuthority());
        ptyDebug("uri.path = " + uri.getPath());
        ptyDebug("uri.fragment = " + uri.getFragment());
        ptyDebug("uri.host = " + uri.getHost());
        ptyDebug("uri.query = " + uri.getQuery());
        ptyDebug("uri.schema = " + uri.getScheme());
        ptyDebug("uri.userInfo = " + uri.getUserInfo());
        ptyDebug("uri.port = " + uri.getPort());
    }

    /**
     * Fades the view from transparent to opaque over 100 ms after a 100 ms start offset.
     */
    public void ptyFadeIn(final View view) {
        final int cnt[] = {0}; // pure java get variable inside for in-animation.

        // Alpha runs from 0 to 1, so the view is invisible at the start regardless of its alpha
        // before.
        Animation animation_fade_in = new AlphaAnimation(0, 1);
        animation_fade_in.setDuration(100);
        animation_fade_in.setStartOffset(100);
        animation_fade_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
        view.startAnimation(animation_fade_in);
    }

    /**
     * Fades the view to transparent over 50 ms after a 100 ms offset; the animation does not keep
     * its end state, so the view shows again once it finishes.
     */
    public void ptyFadeOut(final View view) {
        final int cnt[] = {0}; // pure java get variable inside for in-animation.

        Animation animation_fade_out = new AlphaAnimation(1, 0);
        animation_fade_out.setDuration(50);
        animation_fade_out.setStartOffset(100);
        animation_fade_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
        view.startAnimation(animation_fade_out);
    }

    /**
     * Blinks a view by chaining a fade-out and a fade-in whose end listeners start each other,
     * stopping after the fade-in that brings the count to count.
     */
    public void ptyFadeOutFadeIn(final View view, final int count) {
        final int cnt[] = {0}; // pure java get variable inside for in-animation.

        Animation animation_fade_in = new AlphaAnimation(0, 1);
        animation_fade_in.setDuration(100);
        animation_fade_in.setStartOffset(100);
        Animation animation_fade_out = new AlphaAnimation(1, 0);
        animation_fade_out.setDuration(50);
        animation_fade_out.setStartOffset(100);
        // The one-element array lets the anonymous listener change the counter, since captured
        // locals must be effectively final.
        animation_fade_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // Trace for count 2: fade-out, fade-in (cnt 1, less than 2, so fade-out again),
                // fade-in (cnt 2, stop), about 700 ms in all; count 0 or 1 still gives one full
                // out-in cycle.
                cnt[0]++;
                if (cnt[0] < count) {
                    view.startAnimation(animation_fade_out);
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
        // The fade-out always hands over to a fade-in, so the sequence ends with the view visible.
        animation_fade_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                view.startAnimation(animation_fade_in);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
        // Starts with a fade-out, so the visible view dims first.
        view.startAnimation(animation_fade_out);
    }

    /**
     * Stores the target and callback, then once read-storage permission is held opens the system
     * image picker; the picked image is handled in onActivityResult under the image request code.
     */
    public void ptyGetGalleryImage(final ImageView attachImage, OnAttachImageSuccess onSuccess) {
        // Stored in shared fields, so a later gallery request of either helper changes where a
        // still-pending pick lands.
        onAttachImageSuccess = onSuccess;
        viewAttachImage = attachImage;

        // permissionRequest
        ptyPermissionRequestReadExternalStorage(new ptyFragment.pltFragmentInterface() {
            @Override
            public void onError(Object data) {
            }

            @Override
            public void onSuccess(Object plt) {
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Started from getActivity, so the result returns to the last started instance and
                // is handled with that instance's stored target and callback.
                getActivity().startActivityForResult(i, PTY_RESULTCODE_IMAGESUCCESS);
            }

            @Override
            public void onFail(Object data) {
            }
        });
    }

    /**
     * Exchanges a Facebook access token for a Firebase credential and signs in with it; mAuth must
     * already be set, as ptySignInFacebook does.
     */
    private void ptyHandleFacebookSignInAccessToken(AccessToken token) {

        ptyDebug("token = " + token);

        // getCredential takes the token string, so a null token fails here before any Firebase
        // call.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            ptyDebug("signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                        } else {
                            ptyDebug("Authentication failed. = " + task.getException());
                        }
                    }
                });
    }

    /**
     * Returns true only for a successful sign-in, after handing the profile to the server; a
     * failed sign-in calls onFail(null) on the stored listener and returns false.
     */
    private boolean ptyHandleGoogleSignIn(int requestCode, int resultCode, Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        ptyDebug("google sign in result = " + result.toString());
        ptyDebug("signInAccount = " + result.getSignInAccount());
        ptyDebug("status = " + result.getStatus());
        // On success the account is logged with the server auth code and ID token masked as
        // (hidden), then sent to the server.
        if (result.isSuccess()) {
            // The signed in account is stored in the result.
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                if (acct.getPhotoUrl() != null) {
                    ptyDebug("photoUrl = " + acct.getPhotoUrl().toString());
                } else {
                    ptyDebug("photoUrl = null");
                }
                ptyDebug("id = " + acct.getId());
                ptyDebug("displayName = " + acct.getDisplayName());
                ptyDebug("giveName = " + acct.getGivenName());
                ptyDebug("email = " + acct.getEmail());

                ptyDebug("familyName = " + acct.getFamilyName());

                // Only whether the secret is present is logged, never its value.
                ptyDebug("serverAuthCode = " + (acct.getServerAuthCode() != null ? "(hidden)" : "null"));
                ptyDebug("idToken = " + (acct.getIdToken() != null ? "(hidden)" : "null"));
            }

            // Built even when the account is null, in which case an empty object {} is sent to the
            // server.
            JSONObject param = new JSONObject();
            if (acct != null) {
                try {
                    // The photo key is added only when a photo URL exists, so accounts without a
                    // photo send no profileImageUrl key at all.
                    if (acct.getPhotoUrl() != null) {
                        param.put("profileImageUrl", acct.getPhotoUrl().toString());
                    }
                    // org.json drops a key whose value is null, so a missing display name or email
                    // produces an object without that key, not a null entry.
                    param.put("displayName", acct.getDisplayName());
                    param.put("email", acct.getEmail());
                    param.put("userId", acct.getId());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Server sign-in is asynchronous; this method returns true at once and the stored
            // listener hears the server's answer later.
            api.user.signInBySocial("google", param.toString(), new OnResult() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (getActivity() != null) {
                        // Skipped when no activity is registered, so a late success after every
                        // activity has gone is dropped; failures and errors are forwarded without
                        // that check.
                        onResultSignInGoogle.onSuccess(json);
                    }
                }

                @Override
                public void onFail(JSONObject error) {
                    onResultSignInGoogle.onFail(error);
                }

                @Override
                public void onError(JSONObject error) {
                    onResultSignInGoogle.onError(error);
                }
            });
            // True tells onActivityResult the result is handled so it returns without calling
            // super.
            return true;
        } else {
            ptyDebug("google sign in failed." + result.toString());
            // The stored listener must have been set by ptySignInGoogle; it gets a null payload
            // for a failed or cancelled sign-in.
            onResultSignInGoogle.onFail(null);
        }
        return false;
    }

    public void ptyHideKeyboard() {
        ptyUtils.hideKeyboard(this);
    }

    /**
     * Cancels a pending delayed show before hiding, so a bar scheduled with a delay never appears
     * after being hidden.
     */
    public void ptyHideLoadingBar() {
        ptyDebug("begins. _loadingIndicatorView = " + _loadingIndicatorView);
        if (_loadingIndicatorView != null) {
            // Removes every pending callback on this handler, not only the loading bar's, which is
            // safe only while nothing else posts to it.
            _loadingBarHandler.removeCallbacksAndMessages(null);
            _loadingIndicatorView.hide();
        }
        ptyDebug("finished");
    }

    /**
     * Takes effect only when called before onCreate, which is where the layout id is read.
     */
    public void ptySetContentViewId(int contentViewId) {
        this.contentViewId = contentViewId;
    }

    /**
     * Delegates URL image loading into the view to the shared utility, passing this activity as
     * context.
     */
    public void ptySetImageFromUrl(String url, ImageView iv) {
        ptyUtils.setImageFromUrl(this, url, iv);
    }

    /**
     * Stores the color even on devices below Lollipop, where the status bar cannot be colored and
     * only the field changes.
     */
    public void ptySetStatusBarColor(String color) {
        statusBarColor = color;
        // Window.setStatusBarColor exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    /**
     * Makes content draw under a transparent status bar on API 21 and later; older devices keep
     * their default bar.
     */
    public void ptySetStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decor = window.getDecorView();
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN extends the layout behind the status bar while
            // keeping the insets stable when the bar shows or hides.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Makes a view open the gallery picker on click after checking read-storage permission; the
     * picked image is scaled into attachImage and reported through onSuccess.
     */
    public void ptySetToAttachImage(View ClickView, final ImageView attachImage, OnAttachImageSuccess onSuccess) {
        // The target and callback are stored now, not on click, so the most recent call to this or
        // ptyGetGalleryImage decides where a picked image goes.
        onAttachImageSuccess = onSuccess;
        viewAttachImage = attachImage;

        // Replaces any click listener the view already had.
        ClickView.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // permissionRequest
                        ptyPermissionRequestReadExternalStorage(new ptyFragment.pltFragmentInterface() {
                            @Override
                            public void onError(Object data) {
                            }

                            @Override
                            public void onSuccess(Object plt) {
                                Intent i = new Intent(
                                        Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                getActivity().startActivityForResult(i, PTY_RESULTCODE_IMAGESUCCESS);
                            }

                            @Override
                            public void onFail(Object data) {
                            }
                        });
                    }
                });
    }

    /**
     * Overlays a full-screen image banner from a URL onto the activity; themeType 1 uses a layout
     * with close and OK buttons, 2 uses a tappable image with a close area, and any close calls
     * onClickListener with a null view.
     */
    public void ptyShowCustomFullBanner(final int themeType, final String imageUrl, final String linkUrl, final View.OnClickListener onClickListener) {
        // Set immediately, before the banner is actually attached in the posted runnable, so a
        // back press in between already goes to the banner's listener.
        shownCustomBanner = true;
        customFullBannerClickListener = onClickListener;

        ptyDebug("themeType = " + themeType);
        ptyDebug("imageUrl = " + imageUrl);
        ptyDebug("linkUrl = " + linkUrl);

        View viewAd = findViewById(R.id.rl);
        ptyDebug("rl checking. rl = " + viewAd);
        if (viewAd == null) {
            viewAd = findViewById(R.id.ll);
            ptyDebug("ll checking. ll = " + viewAd);
        }
        if (viewAd == null) {
            viewAd = findViewById(android.R.id.content);
            ptyDebug("ll is null. using R.id.content views (rootView)");
        }

        // The banner is attached to the first child of the content root, which must therefore be a
        // ViewGroup for the final addView.
        viewAd = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        final View finalViewAd = viewAd;
        // Posting waits until the view has been laid out, so its measured size is available for
        // the banner's minimum size.
        viewAd.post(new Runnable() {
            public void run() {
                // The host view's measured size becomes the banner's minimum width and height,
                // which makes it cover the whole view.
                int measureWidth = finalViewAd.getMeasuredWidth();
                int measureHeight = finalViewAd.getMeasuredHeight();
                ptyDebug("width = " + measureWidth + ", height = " + measureHeight);

                View v = null;
                // Only themes 1 and 2 inflate a layout, and the rest of the runnable needs the
                // inflated view.
                if(themeType == 1) {
                    v = LayoutInflater.from(getActivity()).inflate(R.layout.pty_custom_fullbanner_a, null);
                } else if(themeType == 2) {
                    v = LayoutInflater.from(getActivity()).inflate(R.layout.pty_custom_fullbanner_b, null);
                }
                v.setMinimumWidth(measureWidth);
                v.setMinimumHeight(measureHeight);
                v.setVisibility(View.VISIBLE);

                final ImageView iv = (ImageView) v.findViewById(R.id.iv);
                // A Picasso IllegalArgumentException for the URL is treated like a close: the flag
                // is cleared and the caller's listener runs before any view is added.
                try {
                    Picasso.get().load(imageUrl).fit().into(iv, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            ptyDebug("");
                            // Makes the image fully opaque once it has loaded; a load failure is
                            // only logged and leaves the banner up.
                            iv.animate().setDuration(0).alpha(1).start();
                        }

                        @Override
                        public void onError(Exception e) {
                            ptyDebug("picasso onError. e = " + e.toString());
                        }
                    });
                } catch (IllegalArgumentException e) {
                    // Returning here means the banner view is never added to the host.
                    ptyDebug("picaso error. close!");
                    shownCustomBanner = false;
                    onClickListener.onClick(null);
                    return;
                }

                // Theme 1 wires the close and OK buttons; theme 2 wires the image itself as the
                // link and a separate close area.
                if(themeType == 1) {
                    Button btnClose = (Button) v.findViewById(R.id.btnClose);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shownCustomBanner = false;
                            onClickListener.onClick(null);
                        }
                    });

                    Button btnOk = (Button) v.findViewById(R.id.btnOk);
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Opening the link is wrapped so a missing or malformed link, or
                                // no app to view it, is only logged; the banner stays open either
                                // way.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else if(themeType == 2) {
                    // banner link
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike theme 1, this link open is not wrapped, so an exception from
                            // startActivity reaches the click handler.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
                        }
                    });

                    // banner close
                    LinearLayout llClose = (LinearLayout) v.findViewById(R.id.llClose);
                    // Closing clears shownCustomBanner, returning the back key to the quit prompt,
                    // and leaves any further cleanup to the caller's listener.
                    llClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shownCustomBanner = false;
                            onClickListener.onClick(null);
                        }
                    });

                }

                ((ViewGroup) finalViewAd).addView(v);
            }
        });
    }

    /**
     * Loads an interstitial and a banner with the same ad unit id; the interstitial shows itself
     * when loaded and, on close or load failure, the caller's listener runs and the activity
     * finishes.
     */
    public void ptyShowAdmobFullBanner(String adUnitId, final View.OnClickListener onClickListener) {
        // Clears the custom-banner flag so back presses during this flow go to the quit prompt.
        shownCustomBanner = false;
        // The interstitial and the banner share one AdRequest and one unit id.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(adUnitId);

        // Each call creates a new banner and adds it to the layout, replacing the field's earlier
        // reference.
        mAdView = new AdView(this);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitial.loadAd(adRequest);

        mAdView.setAdSize(AdSize.FULL_BANNER);
        mAdView.setAdUnitId(adUnitId);
        mAdView.loadAd(adRequest);

        // The banner goes into the view with id rl, else ll, else the content root; the one found
        // must be a ViewGroup for the addView below.
        View viewAd = findViewById(R.id.rl);
        ptyDebug("rl checking. rl = " + viewAd);

        if (viewAd == null) {
            viewAd = findViewById(R.id.ll);
            ptyDebug("ll checking. ll = " + viewAd);
        }

        if (viewAd == null) {
            viewAd = findViewById(android.R.id.content);
            ptyDebug("ll is null. using R.id.content views (rootView)");
        }
        ((ViewGroup) viewAd).addView(mAdView);

        // The listener is set right after loadAd is called, before the load can complete.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                ptyDebug("");
                // Both closing and load failure end in the caller's listener followed by finish,
                // so this activity does not outlive the interstitial.
                onClickListener.onClick(null);
                finish();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                ptyDebug("");
            }

            @Override
            public void onAdLoaded() {
                ptyDebug("");
                super.onAdLoaded();
                // Showing straight from onAdLoaded means the interstitial appears as soon as it is
                // ready.
                interstitial.show();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                ptyDebug("");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                ptyDebug("errorCode = " + errorCode);
                // A failed load still calls the listener and finishes, so callers always continue,
                // whether or not an ad was shown.
                onClickListener.onClick(null);
                finish();
            }
        });
    }

    /**
     * Two-button confirm dialog shown through ptyAlertDialog, with one listener per button.
     */
    public void ptyShowConfirmDialog(String content, String yes, String no, View.OnClickListener onYesClickListener, View.OnClickListener onNoClickListener) {
        ptyAlertDialog.showConfirmDialog(this, content, yes, no, onYesClickListener, onNoClickListener);
    }

    /**
     * Three-button variant with a middle choice and its own listener.
     */
    public void ptyShowConfirmDialog(String content, String yes, String mid, String no, View.OnClickListener onYesClickListener, View.OnClickListener onMidClickListener, View.OnClickListener onNoClickListener) {
        ptyAlertDialog.showConfirmDialog(this, content, yes, mid, no, onYesClickListener, onMidClickListener, onNoClickListener);
    }

    /**
     * Alert with the shared blue layout and a fixed Korean title; no dismiss listener.
     */
    public void ptyShowDialog(String content) {
        ptyDialog.showAlert(this, R.layout.pty_dialog_alert_blue, "안내", content, null);
    }

    /**
     * Same alert, calling onDismiss when it closes.
     */
    public void ptyShowDialog(String content, View.OnClickListener onDismiss) {
        ptyDialog.showAlert(this, R.layout.pty_dialog_alert_blue, "안내", content, onDismiss);
    }

    /**
     * Shows the indicator with id pty_loading_bar after msDelay milliseconds, or at once for zero
     * or negative values; the layout must include that view or only a debug line is logged.
     */
    public void ptyShowLoadingBar(int msDelay) {
        ptyDebug("begins");
        final LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Looks the view up on each call, so the field follows the layout currently set.
        if (findViewById(R.id.pty_loading_bar) != null) {
            _loadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.pty_loading_bar);
            // A delayed show can be cancelled: ptyShowLoadingBar(500) followed by
            // ptyHideLoadingBar 200 ms later removes the runnable, so the bar never appears.
            if (msDelay > 0) {
                _loadingBarHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _loadingIndicatorView.smoothToShow();
                    }
                }, msDelay);
            } else {
                _loadingIndicatorView.smoothToShow();
            }
            ptyDebug("finished");
        } else {
            // Without the view nothing is shown and _loadingIndicatorView keeps its earlier value.
            ptyDebug("You must include @layout/pty_loading_bar in your activity");
        }
    }

    /**
     * Asks before closing the app; depending on the server-driven mobileAppConfig it either shows
     * a dialog with a native ad or a plain confirm dialog, and Yes calls finishAffinity in both
     * cases.
     */
    public void ptyShowQuit() {
        // The ad variant needs admob_before_quit_pop set to 1 and a non-empty
        // admob_before_quit_pop_adid; otherwise the plain dialog is used.
        if(api.mobileAppConfig.getInt("admob_before_quit_pop") == 1 && api.mobileAppConfig.get("admob_before_quit_pop_adid").length() > 0) {
            final ptyDialog dlg2 = new ptyDialog(this, R.layout.pty_dialog_admob);
            dlg2.yes = "예";
            dlg2.no = "아니오";
            dlg2.title = "종료하시겠습니까?";
            dlg2.onYesClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg2.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, not only the current screen.
                    finishAffinity();
                }
            };
            dlg2.onNoClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg2.dismiss();
                }
            };
            // The ad is built when the dialog's view exists, because it is added into the dialog's
            // llAdmob container; that container must be a ViewGroup.
            dlg2.onViewCreated = new ptyDialog.OnViewCreatedListener() {
                @Override
                public void onViewCreated(ptyDialog dlg) {
                    ptyDebug("admob begins");
                    NativeExpressAdView mAdView = new NativeExpressAdView(getActivity());
                    // Native express ad size is given in dp, 360 wide by 320 high.
                    mAdView.setAdSize(new com.google.android.gms.ads.AdSize(360, 320));
                    mAdView.setAdUnitId(api.mobileAppConfig.get("admob_before_quit_pop_adid"));
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    mAdView.loadAd(adRequest);
                    View vAdmob = dlg.findViewById(R.id.llAdmob);
                    ((ViewGroup)vAdmob).addView(mAdView);
                    ptyDebug("admob finished");
                }
            };
            // All listeners are assigned before show so the dialog has them when its view is
            // created.
            dlg2.show();

        } else {
            // Plain fallback: Yes finishes the affinity, No does nothing beyond closing the
            // dialog.
            ptyDialog.showConfirm(
                this,
                R.layout.pty_dialog_alert_blue,
                "안내",
                "종료하시겠습니까?",
                "예",
                "아니오",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ptyDebug("finishAffinity()");
                        finishAffinity();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
            );
        }

    }

    /**
     * Starts a load-and-play rewarded video: the loading bar shows, the ad is loaded, and the
     * listener methods of this class show it, track the reward and call onFinished only after a
     * rewarded close.
     */
    public void ptyShowRewardAdmob(String adUnitId, View.OnClickListener onFinished) {
        // Shown immediately; onRewardedVideoAdLoaded, onRewardedVideoAdFailedToLoad and onRewarded
        // hide it again.
        ptyShowLoadingBar(0);

        // This activity is the listener, so each call reuses the same callbacks and overwrites the
        // stored onFinished.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        ptyDebug("adId = " + adUnitId);
        // An empty unit id falls back to the fixed id in the else branch.
        if(adUnitId.length() > 0) {
            mRewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
        } else {
            mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
        }

        // Assigned after loadAd returns, which is still before any listener callback can read it.
        _showAdMobReward_onFinished = onFinished;
        _showAdMobReward_rewarded = false;
    }

    /**
     * Long toast posted to the UI thread, usable from background threads.
     */
    public void ptyShowToast(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Logs in with Facebook, fetches the profile through a Graph me request and sends it to the
     * server; the listener hears onSuccess, onFail on cancel or server failure, and onError on
     * Facebook, Graph or server errors.
     */
    public void ptySignInFacebook(OnResult onResultFacebookSignIn) {
        mAuth = FirebaseAuth.getInstance();
        ptyDebug("mAuth = " + mAuth);

        // Creating the manager makes onActivityResult forward results to it, which is how the
        // Facebook login activity's answer reaches the callback below.
        mFacebookSignInCallbackManager = CallbackManager.Factory.create();

        // Login starts first and the callback is registered right after; the login activity's
        // result reaches onActivityResult only later, after this method returns, so the callback
        // is already in place.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(mFacebookSignInCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        ptyDebug("loginResult = " + loginResult);
                        // The Graph request is built here but sent only after the fields parameter
                        // is set below.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject user, GraphResponse response) {
                                    if (response.getError() == null) {
                                        ptyDebug("user = " + user.toString());

                                        // Cleared once the profile arrives, so later activity
                                        // results are no longer passed to Facebook.
                                        mFacebookSignInCallbackManager = null;
                                        api.user.signInBySocial("facebook", user.toString(), new OnResult() {
                                            @Override
                                            public void onSuccess(JSONObject json) {
                                                // Success is dropped when no activity is registered;
                                                // onFail and onError are forwarded without that
                                                // check.
                                                if (getActivity() != null) {
                                                    onResultFacebookSignIn.onSuccess(json);
                                                }
                                            }

                                            @Override
                                            public void onFail(JSONObject error) {
                                                onResultFacebookSignIn.onFail(error);
                                            }

                                            @Override
                                            public void onError(JSONObject error) {
                                                onResultFacebookSignIn.onError(error);
                                            }
                                        });
                                    } else {
                                        onResultFacebookSignIn.onError(null);
                                    }
                                }
                            }
                        );
                        Bundle parameters = new Bundle();
                        // Fields requested from the Graph API; the raw user object, with whichever
                        // of these the user granted, is what the server receives.
                        parameters.putString("fields", "id,name,email,gender,birthday,picture");

                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        ptyDebug("cancelled");
                        // A cancelled login is reported as onFail with no payload.
                        onResultFacebookSignIn.onFail(null);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        ptyDebug("error = " + error);
                        onResultFacebookSignIn.onError(null);
                    }
                });
    }

    /**
     * Starts the Google sign-in activity; the result comes back through onActivityResult under the
     * Google request code and is processed in ptyHandleGoogleSignIn, which calls the listener
     * stored here.
     */
    public void ptySignInGoogle(final OnResult onResultGoogleSignIn) {
        onResultSignInGoogle = onResultGoogleSignIn;


        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestId()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        if (mGoogleApiClient == null) {
            // enableAutoManage binds the client to this activity's lifecycle and sends unresolved
            // connection failures to onConnectionFailed; building it once keeps later calls from
            // registering a second managed client.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }

        // The intent comes from the client built once, so options passed on a later call are not
        // applied.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, PTY_RESULTCODE_GOOGLESIGNIN);
    }

    /**
     * Kakao sign-in through ptyKakaoApi, then server login with the returned profile; a server
     * failure also shows a Korean failure toast before onFail reaches the listener.
     */
    public void ptySignInKakaotalk(final OnResult onResult) {
        ptyKakaoApi k = new ptyKakaoApi();
        // Runs on the application's current activity, which the constructor sets to the newest
        // ptyActivity.
        k.kakaoLogin(application.getCurrentActivity(),
            new ptyKakaoApi.OnLogin() {
                @Override
                public void OnSuccess(MeV2Response userProfile) {
                    ptyDebug("MeV2Response = " + userProfile.toString());
                    // The Kakao profile goes to a Kakao-specific server call instead of
                    // signInBySocial.
                    api.user.loginMobileKakao(userProfile, new OnResult() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            if(getActivity() != null) {
                                onResult.onSuccess(json);
                            }
                        }

                        @Override
                        public void onFail(JSONObject error) {
                            ptyShowToast("로그인에 실패하였습니다");
                            onResult.onFail(error);
                        }

                        @Override
                        public void onError(JSONObject error) {
                            onResult.onError(error);
                        }
                    });
                }

                // Cancelling the Kakao login finishes the current activity instead of notifying
                // the listener.
                @Override
                public void OnCancel() {
                    // cancelled
                    // finish activity
                    getActivity().finish();
                }
            }
        );
    }

    /**
     * Naver OAuth sign-in: the login activity returns through the handler, the profile is fetched
     * on a worker thread, and the profile JSON is sent to the server from the UI thread; failures
     * reach the listener as onFail(null) or onError(null).
     */
    public void ptySignInNaver(final OnResult onResult) {
        ptyDebug("begins");
        // Captured once so the handler reads tokens with the activity that started the login, even
        // if another activity starts meanwhile.
        final Activity mContext = getActivity();

        signInNaver_mOAuthLoginInstance = OAuthLogin.getInstance();
        // Client id, secret and name come from string resources, which must be defined for this to
        // work.
        signInNaver_mOAuthLoginInstance.init(this
            , getString(R.string.SIGNIN_NAVER_CLIENT_ID)
            , getString(R.string.SIGNIN_NAVER_CLIENT_SECRET)
            , getString(R.string.SIGNIN_NAVER_CLIENT_NAME)
        );

        // The handler receives only a success flag; tokens and error details are read back from
        // the login instance.
        OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                if (success) {
                    // Tokens are read for logging only, and their values are masked as (hidden).
                    String accessToken = signInNaver_mOAuthLoginInstance.getAccessToken(mContext);
                    String refreshToken = signInNaver_mOAuthLoginInstance.getRefreshToken(mContext);
                    long expiresAt = signInNaver_mOAuthLoginInstance.getExpiresAt(mContext);
                    String tokenType = signInNaver_mOAuthLoginInstance.getTokenType(mContext);
                    String authState = signInNaver_mOAuthLoginInstance.getState(mContext).toString();

                    ptyDebug("success");
                    ptyDebug("accessToken = " + (accessToken != null ? "(hidden)" : "null"));
                    ptyDebug("refreshToken = " + (refreshToken != null ? "(hidden)" : "null"));
                    ptyDebug("expiresAt = " + expiresAt);
                    ptyDebug("tokenType = " + tokenType);
                    ptyDebug("authState = " + authState);

                    // The profile request is made on a new thread, and every listener call from it
                    // is posted back to the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            String url = "https://openapi.naver.com/v1/nid/me";
                            String at = signInNaver_mOAuthLoginInstance.getAccessToken(getActivity());
                            String response = signInNaver_mOAuthLoginInstance.requestApi(getActivity(), at, url);

                            try {
                                JSONObject json = new JSONObject(response);
                                // The email is read only to require it: a profile without
                                // response.email throws JSONException here and the listener gets
                                // onError(null) instead of a sign-in.
                                String email = json.getJSONObject("response").getString("email");

                                ptyDebug("response = " + response);
                                ptyDebug("json = " + json.toString());


                                ptyDebug(json.toString());


                                // The full response object, not just the email, is what
                                // signInBySocial receives.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        api.user.signInBySocial("naver", json.toString(), new OnResult() {
                                            @Override
                                            public void onSuccess(JSONObject json) {
                                                if (getActivity() != null) {
                                                    onResult.onSuccess(json);
                                                }
                                            }

                                            @Override
                                            public void onFail(JSONObject error) {
                                                onResult.onFail(error);
                                            }

                                            @Override
                                            public void onError(JSONObject error) {
                                                onResult.onError(error);
                                            }

                                        });
                                    }

                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Errors are posted to the UI thread so the listener always runs
                                // there, matching the success path.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        onResult.onError(null);
                                    }
                                });
                            }

                        }
                    }, "").start();

                } else {
                    // On failure the last error code and description are logged and the listener
                    // gets onFail with no payload.
                    String errorCode = signInNaver_mOAuthLoginInstance.getLastErrorCode(mContext).getCode();
                    String errorDesc = signInNaver_mOAuthLoginInstance.getLastErrorDesc(mContext);

                    ptyDebug("fail");
                    ptyDebug("errorCode = " + errorCode);
                    ptyDebug("errorDesc = " + errorDesc);
                    onResult.onFail(null);
                }
            }
        };
        signInNaver_mOAuthLoginInstance.startOauthLoginActivity(mContext, mOAuthLoginHandler);

        ptyDebug("finished");
    }
}
