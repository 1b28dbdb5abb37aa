/*
 * Activity where a user chooses email, Google, Facebook or Apple to join a group, create one, or,
 * when a "loginInfo" extra is passed, switch the login method of an existing account. Each
 * provider's callback builds a UserData whose login type is "0" for email, "1" for Facebook, "2"
 * for Google or "3" for Apple, and passes it to launchRegistrationActivity. When
 * Constants.GroupUID is null, that method opens RegisterUserActivity with request code 100.
 * Otherwise it sends a login-settings request, and the parsed Group reply is handled in
 * onGsonReceived. onActivityResult routes the Google picker result, closes this screen with
 * RESULT_OK once a child screen succeeds, and hands everything else to the Facebook
 * CallbackManager. onStart also tries a silent Google sign-in, so a cached Google account can
 * start registration without a tap.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.applesignin.SignInWithAppleCallback;
import com.applesignin.SignInWithAppleConfiguration;
import com.applesignin.SignInWithAppleResult;
import com.applesignin.SignInWithAppleService;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.squareup.picasso.Picasso;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.UserData;
import com.mirivex.groupchat.ui.activities.setting.PrivacyPolicyActivity;
import com.mirivex.groupchat.ui.custom.CircleTransform;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DeviceUuidFactory;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import timber.log.Timber;

public class GroupSignupActivity extends BaseFrameActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener,OnGsonRetreivedListener{

    /**
     * Both flags are read from intent extras in onCreate. isJoinGroup is also forwarded to
     * RegisterUserActivity.
     */
    boolean isJoinGroup,signinMode;
    /**
     * Set only when isJoinGroup is true. In create mode it stays null and is still put into the
     * registration intent as the "group" extra.
     */
    private Members group;
    /**
     * Request code for the Google account picker. onActivityResult checks it before looking at the
     * result code.
     */
    final int RC_SIGN_IN = 0;
    /**
     * Request code for EmailSinginActivity, which is started only in login-settings mode.
     */
    final int RC_DISCONNECT=101;
    /**
     * Receives every activity result that onActivityResult does not match and dispatches it to the
     * Facebook callback registered in onCreate.
     */
    private CallbackManager callbackManager;
    private LoginManager mgr;
    private GoogleApiClient mGoogleApiClient;
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_signup_layout);
        try{
            Intent mIntent = getIntent();
            // Missing extras default to false, and a missing "loginInfo" gives null. The three
            // modes below are chosen from these values.
            isJoinGroup = mIntent.getBooleanExtra("isJoinGroup", false);
            signinMode = mIntent.getBooleanExtra("signin", false);
            UserData userData= mIntent.getParcelableExtra("loginInfo");
            // The group parcel is read only in join mode. The join branch below dereferences it,
            // so callers passing isJoinGroup must also pass "group".
            if (isJoinGroup) {
                group = mIntent.getParcelableExtra("group");
                setActivityTitle("Join Group");
            } else {
                setActivityTitle("Create Group");
            }
            TextView message = (TextView) findViewById(R.id.tv_message);
            ImageView iconImage = (ImageView) findViewById(R.id.iv_icon);
            TextView title = findViewById(R.id.tv_title);
            ImageView emailJoin = findViewById(R.id.iv_email_join);
            ImageView googleJoin = findViewById(R.id.iv_google_join);
            ImageView facebookJoin = findViewById(R.id.iv_facebook_join);
            ImageView appleJoin = findViewById(R.id.iv_apple_join);
            // A resource flag sets Apple's visibility here. The isSocialNotDisplay check below
            // runs afterwards and can hide Apple again, so that flag wins.
            if (getResources().getBoolean(R.bool.isAppleLoginVisible))
                appleJoin.setVisibility(View.VISIBLE);
            else
                appleJoin.setVisibility(View.GONE);

            // Scales the four button images only on extra-high-resolution screens. The signinMode
            // block further down replaces these drawables with unscaled ones.
            if (ApplicationController.isXXHighResolution) {
                emailJoin.setImageDrawable(Utils.resizeToXXhdpi(context, emailJoin.getDrawable()));
                googleJoin.setImageDrawable(Utils.resizeToXXhdpi(context, googleJoin.getDrawable()));
                facebookJoin.setImageDrawable(Utils.resizeToXXhdpi(context, facebookJoin.getDrawable()));
                appleJoin.setImageDrawable(Utils.resizeToXXhdpi(context, appleJoin.getDrawable()));
            }
            if (getResources().getBoolean(R.bool.isSocialNotDisplay)){
                googleJoin.setVisibility(View.GONE);
                facebookJoin.setVisibility(View.GONE);
                appleJoin.setVisibility(View.GONE);
            }
            // All four buttons start out dispatching to onClick. In login-settings mode the email
            // listener is replaced further down.
            emailJoin.setOnClickListener(this);
            googleJoin.setOnClickListener(this);
            facebookJoin.setOnClickListener(this);
            appleJoin.setOnClickListener(this);
            // A non-null loginInfo means login-settings mode. This check comes before isJoinGroup,
            // so it takes precedence even when a group is also passed.
            if (userData!=null){
                findViewById(R.id.tv_terms).setVisibility(View.GONE);
                message.setText("Please select how you would like to\nreconnect.");
                setActivityTitle("Login Settings");
                // Hide the option the user is currently logged in with
                switch (userData.getLoginType()) {
                    // The button for the user's current login type is hidden, since switching to
                    // the same method makes no sense. An unknown type hides nothing.
                    case "0":
                        emailJoin.setVisibility(View.GONE);
                        break;
                    case "1":
                        facebookJoin.setVisibility(View.GONE);
                        break;
                    case "2":
                        googleJoin.setVisibility(View.GONE);
                        break;
                    case "3":
                        appleJoin.setVisibility(View.GONE);
                        break;
                }
                // In this mode email goes to EmailSinginActivity under RC_DISCONNECT instead of
                // launchRegistrationActivity. A RESULT_OK from it closes this screen.
                emailJoin.setOnClickListener((v)->startActivityForResult(new Intent(this, EmailSinginActivity.class), RC_DISCONNECT));
            }else if (isJoinGroup) {
                findViewById(R.id.tv_terms).setVisibility(View.GONE);
                iconImage.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                // Loads the group icon as a circle of Constants.bigProfile square, showing a
                // progress placeholder while it downloads.
                Picasso.with(context).load(group.getIcon())
                        .placeholder(R.drawable.imageprogress)
                        .transform(new CircleTransform())
                        .resize(Constants.bigProfile, Constants.bigProfile).into(iconImage);
                title.setText(group.getName());
            }else {
                findViewById(R.id.tv_terms).setVisibility(View.VISIBLE);
                message.setText("Please select how you would like\nto sign in to create your group.");
            }
            // Sign-in mode only changes the artwork to the "sign in" variants. The click handling
            // stays the same.
            if (signinMode){
                emailJoin.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.email_signin));
                googleJoin.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.google_signin));
                facebookJoin.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.facebook_signin));
                appleJoin.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.apple_signin));
            }
            // requestEmail makes the account's email available to getProfileInformation.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            // enableAutoManage ties the client connection to this activity's lifecycle and sends
            // connection failures to onConnectionFailed. onStart and signIn rely on this client
            // being built here.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            TextView text=findViewById(R.id.tv_terms);
            String commentText = text.getText().toString();
            Spannable spannableString = Spannable.Factory.getInstance().newSpannable(commentText);
            // The phrase is found case-insensitively in the lowercased copy. The offsets are then
            // applied to the original text, which has the same length for these ASCII phrases. If
            // the phrase is absent the index is -1 and setSpan throws, which the outer catch
            // swallows, so the rest of this block is not run.
            int destStartindex = commentText.toLowerCase(Locale.US).lastIndexOf("terms of service");
            // Clicking the phrase opens PrivacyPolicyActivity with the terms title and URL taken
            // from resources.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                    intent.putExtra("title", "Terms of Service");
                    intent.putExtra("url", getResources().getString(R.string.Group_Legalinfo_Termurl));
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Suppresses the default link underline. Colour and bold come from the
                    // separate spans below.
                    ds.setUnderlineText(false);
                }
            };
            // The clickable span, black colour and bold style cover the same range, for example an
            // index of 40 gives 40 to 56 for the 16-character phrase.
            spannableString.setSpan(clickableSpan, destStartindex, destStartindex + "Terms of Service".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), destStartindex, destStartindex + "Terms of Service".length(), 0);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), destStartindex, destStartindex + "Terms of Service".length(), 0);
            // The same variable is reused for the privacy phrase. lastIndexOf picks its final
            // occurrence.
            destStartindex = commentText.toLowerCase(Locale.US).lastIndexOf("privacy policy");
            clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                    intent.putExtra("title", "Privacy Policy");
                    intent.putExtra("url", getResources().getString(R.string.Group_Legalinfo_Privacyurl));
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(clickableSpan, destStartindex, destStartindex + "Privacy Policy".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), destStartindex, destStartindex + "Privacy Policy".length(), 0);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), destStartindex, destStartindex + "Privacy Policy".length(), 0);
            // Without LinkMovementMethod the TextView would not forward touches to the
            // ClickableSpans.
            text.setText(spannableString);
            text.setMovementMethod(LinkMovementMethod.getInstance());

            // The CallbackManager must exist before registerCallback. The Facebook login started
            // in onClick reports back through it via onActivityResult.
            callbackManager = CallbackManager.Factory.create();
            mgr = LoginManager.getInstance();
            mgr.registerCallback(callbackManager,new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // After Facebook login succeeds, the profile is fetched with a Graph "me"
                    // request. This lambda runs when that request completes.
                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            (object, response) -> {
                                try {
                                    UserData loginInfo = new UserData();
                                    if (object != null) {
                                        if (object.has("id")) {
                                            String id = object.getString("id");
                                            if (!id.isEmpty())
                                                loginInfo.setFaceBookId(id);
                                        }
                                        // "first_name" is checked after "name", so it overrides
                                        // it. For example, name "Ann Lee" with first_name "Ann"
                                        // leaves the first name "Ann".
                                        if (object.has("name")) {
                                            String f_name = object.getString("name");
                                            if (!f_name.isEmpty())
                                                loginInfo.setFirstName(f_name);
                                        }
                                        if (object.has("first_name")) {
                                            String f_name = object.getString("first_name");
                                            if (!f_name.isEmpty())
                                                loginInfo.setFirstName(f_name);
                                        }
                                        if (object.has("last_name")) {
                                            String l_name = object.getString("last_name");
                                            if (!l_name.isEmpty())
                                                loginInfo.setLastName(l_name);
                                        }
                                        // The type is set even if "id" was missing, in which case
                                        // the Facebook id stays unset and is later sent as the
                                        // lid.
                                        loginInfo.setLoginType("1");
                                        // Logs out of Facebook before moving on, so the next tap
                                        // asks for login again instead of reusing the session.
                                        mgr.logOut();
                                        launchRegistrationActivity(loginInfo);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            });

                    Bundle parameters = new Bundle();
                    // The requested fields define which keys the JSON can contain. The email field
                    // is requested but not copied into loginInfo.
                    parameters.putString("fields", "id,name,email,first_name,last_name");
                    request.setParameters(parameters);
                    // Runs asynchronously, so onSuccess returns before the profile callback above
                    // fires.
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                    Timber.tag("GroupSignupActivity").e("onCancel");
                }

                @Override
                public void onError(FacebookException error) {
                    Timber.tag("GroupSignupActivity").e("FacebookException%s",error.getMessage());
                }});
            ApplicationController.sendTrackerAppScreen(this, getClass().getSimpleName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tries to get the Google account without UI every time the activity starts.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        // If done, a cached account is handled at once. If not, the progress bar stays up until
        // the asynchronous result arrives.
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Timber.tag(TAG).d("Got cached sign-in");
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // Otherwise wait for the asynchronous silent sign-in attempt.
            progressBar.setVisibility(View.VISIBLE);
            opr.setResultCallback((GoogleSignInResult result) -> {
                    progressBar.setVisibility(View.GONE);
                    handleSignInResult(result);
                });
        }    }
    /**
     * Failed results, including a cancelled picker, are ignored. On success the account is
     * converted, registration is launched, and the Google session is signed out so the next
     * onStart does not silently reuse it.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Timber.tag(TAG).d("handleSignInResult:%s",result.isSuccess());
        if (result.isSuccess()) {
            Timber.tag(TAG).i("Google login was successful");
            // Get account information
            UserData loginInfo=getProfileInformation(result.getSignInAccount());
            // getProfileInformation returns null for a null account or on an exception, and then
            // nothing is launched.
            if (loginInfo!=null){
                launchRegistrationActivity(loginInfo);
            }
            signOut();
        }
    }

    private void signIn() {
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), RC_SIGN_IN);
    }

    private void signOut() {
        // Signs out only while the client is connected. The result status is ignored.
        if (mGoogleApiClient!=null && mGoogleApiClient.isConnected())
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
            }
        });
    }

    /**
     * Revokes this app's Google grant for the client's account. The callback ignores the returned
     * status.
     */
    private void revokeAccess() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(context, "Connection failed", Toast.LENGTH_SHORT).show();
        Timber.tag(TAG).d("onConnectionFailed:%s",connectionResult);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RC_SIGN_IN is checked before the result code, so a cancelled Google picker still
        // reaches handleSignInResult, which ignores results that did not succeed.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            handleSignInResult(result);
        }else if (resultCode == RESULT_OK && requestCode==100){
            setResult(RESULT_OK);
            finish();
        }else if (resultCode == RESULT_OK && requestCode==RC_DISCONNECT){
            setResult(RESULT_OK);
            finish();
        }else
            callbackManager.onActivityResult(requestCode, resultCode, intent);
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_email_join) {
            // Email carries no provider data, so only login type "0" is set and
            // RegisterUserActivity or the server collects the rest.
            UserData loginInfo=new UserData();
            loginInfo.setLoginType("0");
            launchRegistrationActivity(loginInfo);
        } else if (id == R.id.iv_google_join) {
            signIn();
        } else if (id == R.id.iv_facebook_join) {
            // Starts Facebook login asking for the profile and email permissions. The result
            // returns through onActivityResult to the callback registered in onCreate.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        } else if (id == R.id.iv_apple_join) {
            //use a valid clientId and redirectUri registered in Apple dashboard here
            SignInWithAppleConfiguration signInWithAppleConfig = new SignInWithAppleConfiguration.Builder()
                    .clientId(getResources().getString(R.string.apple_client_id))
                    .redirectUri(getResources().getString(R.string.apple_redirect_uri))
                    .responseType(SignInWithAppleConfiguration.ResponseType.ALL)
                    .scope(SignInWithAppleConfiguration.Scope.ALL)
                    .build();
            // Apple reports success, failure or cancel here. Only success continues to
            // registration, while failure and cancel are only logged.
            SignInWithAppleCallback signInWithAppleCallback = new SignInWithAppleCallback() {
                @Override
                public void onSignInWithAppleSuccess(String authorization, String identity_token, SignInWithAppleResult.User user) {
                    Timber.d("Optional user details (JSON):%s", user);
                    UserData loginInfo=new UserData();
                    loginInfo.setLoginType("3");
                    // The identity token is stored as the Apple id and becomes the "lid" parameter
                    // in launchRegistrationActivity.
                    loginInfo.setAppleId(identity_token);
                    // Apple only sends the user details on the first authorization
                    if (user != null) {
                        if (user.getName() != null) {
                            loginInfo.setFirstName(user.getName().getFirstName());
                            loginInfo.setLastName(user.getName().getLastName());
                        }
                        loginInfo.setEmail(user.getEmail());
                        loginInfo.setSocialLoginEmail(user.getEmail());
                    }
                    launchRegistrationActivity(loginInfo);
                }
                @Override
                public void onSignInWithAppleFailure(Throwable error) {
                    Timber.tag("Sign In Error").d("Received error from Apple Sign In %s",error.getMessage());
                }
                @Override
                public void onSignInWithAppleCancel() {
                    Timber.tag("User Cancel").d("User canceled Apple Sign In");
                }
            };
            setUpSignInWithAppleOnClick(getSupportFragmentManager(),
                    signInWithAppleConfig,
                    signInWithAppleCallback);
        }
    }
    private void setUpSignInWithAppleOnClick(FragmentManager fragmentManager,
                                             SignInWithAppleConfiguration signInWithAppleConfig,
                                             SignInWithAppleCallback signInWithAppleCallback) {
        // The service shows Apple's sign-in web dialog in the given fragment manager under the
        // fixed tag, and reports to the callback.
        SignInWithAppleService service = new SignInWithAppleService(fragmentManager,
                "SignInWithAppleButton-$id-SignInWebViewDialogFragment",
                signInWithAppleConfig,
                signInWithAppleCallback);
        service.show();
    }
    /**
     * Entry point shared by every provider. It either starts registration or updates the login
     * method for an already-known group user, depending on Constants.GroupUID.
     */
    private void launchRegistrationActivity(UserData loginInfo) {
            // With no GroupUID, the user must still register. RegisterUserActivity gets the group,
            // the mode and the provider data, and its RESULT_OK returns under code 100.
            if (Constants.GroupUID == null) {
                Intent intent = new Intent(this, RegisterUserActivity.class);
                intent.putExtra("group", group);
                intent.putExtra("isJoinGroup", isJoinGroup);
                intent.putExtra("user_data", loginInfo);
                startActivityForResult(intent, 100);
            }else {
                // The progress bar stays visible until onGsonReceived hides it.
                progressBar.setVisibility(View.VISIBLE);
                // Profile fields come from values stored in DataManager, each defaulting to ""
                // when missing.
                String uid = DataManager.getInstance().getString("key_uid", "");
                String firstname = DataManager.getInstance().getString("key_first_name", "");
                String lastname = DataManager.getInstance().getString("key_last_name", "");
                String email = DataManager.getInstance().getString("key_email", "");
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                DeviceUuidFactory mIUidFactory = new DeviceUuidFactory(context);
                String deviceUUID = mIUidFactory.getDeviceUuid();
                nameValuePairs.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
                nameValuePairs.add(new BasicNameValuePair("uid", uid));
                // A null device UUID is sent as an empty string.
                nameValuePairs.add(new BasicNameValuePair("d", deviceUUID != null ? deviceUUID : ""));
                nameValuePairs.add(new BasicNameValuePair("lf", loginInfo.getLoginType()));
                nameValuePairs.add(new BasicNameValuePair("fn", firstname));
                nameValuePairs.add(new BasicNameValuePair("e", email));
                nameValuePairs.add(new BasicNameValuePair("ln", lastname));
                // The provider id is added as "lid" only for Google, Facebook and Apple. Email
                // (type "0") sends no lid.
                if (loginInfo.getLoginType().equalsIgnoreCase("2"))
                    nameValuePairs.add(new BasicNameValuePair("lid", loginInfo.getGoogleId()));
                else if (loginInfo.getLoginType().equalsIgnoreCase("1"))
                    nameValuePairs.add(new BasicNameValuePair("lid", loginInfo.getFaceBookId()));
                else if (loginInfo.getLoginType().equalsIgnoreCase("3"))
                    nameValuePairs.add(new BasicNameValuePair("lid", loginInfo.getAppleId()));
                // The request parameters are turned into the login-settings URL built by
                // Constants.buildFeedUrl.
                String Url = Constants.buildFeedUrl(this, R.string.group_member_login_settings, nameValuePairs);
                // The task is expected to parse the reply into a Group and deliver it to this
                // activity's onGsonReceived.
                new DownloadOrRetreiveTask(this, "forgot_password", null, "forgot_password",
                        Url, new Group(), Group.class, true, GroupSignupActivity.this).execute();
            }
    }

    /**
     * Fetching user's information name, email, profile pic
     * */
    private UserData getProfileInformation(GoogleSignInAccount acct) {
        // Stays null when the account is null or when reading it throws, so callers must check for
        // null.
        UserData loginInfo=null;
        try {
            if (acct != null) {
                String personName = acct.getGivenName();
                // Only the path part of the photo URI is kept. A missing URI or path gives "".
                String personPhotoUrl = (acct.getPhotoUrl()==null || acct.getPhotoUrl().getPath()==null) ? "" :acct.getPhotoUrl().getPath();
                String email = acct.getEmail();
                String personId = acct.getId();
                loginInfo=new UserData();
                // Type "2" makes launchRegistrationActivity send the Google id as "lid".
                loginInfo.setLoginType("2");
                loginInfo.setGoogleId(personId);
                loginInfo.setFirstName(personName);
                // An empty or null family name is stored as "" rather than left unset.
                if (!TextUtils.isEmpty(acct.getFamilyName())) {
                    loginInfo.setLastName(acct.getFamilyName());
                }else{
                    loginInfo.setLastName("");
                }
                loginInfo.setEmail(email);
                loginInfo.setPhoto(personPhotoUrl);
            } else {
                Toast.makeText(getApplicationContext(),
                        "Person information is null", Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return loginInfo;
    }

    @Override
    public void onGsonReceived(final Object object, final int statusCode) {
        // Hides the progress bar shown by launchRegistrationActivity whatever the outcome. Non-200
        // statuses then do nothing more.
        progressBar.setVisibility(View.GONE);
        if (statusCode == HttpURLConnection.HTTP_OK) {
            Group response = (Group) object;
            if (response != null) {
                // An rc of 0 means success and closes the screen with RESULT_OK. Any other rc
                // shows the server's message from getRm.
                if (response.getRc() == 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(context,response.getRm(),Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(context, "Please try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
