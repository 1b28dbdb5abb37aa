package com.applesignin;

/**
 * Stand-in for the sign-in-with-Apple library's callback: how SignInWithAppleService reports the outcome.
 */
public interface SignInWithAppleCallback {

    void onSignInWithAppleSuccess(String authorization, String identityToken, SignInWithAppleResult.User user);

    void onSignInWithAppleFailure(Throwable error);

    void onSignInWithAppleCancel();
}
