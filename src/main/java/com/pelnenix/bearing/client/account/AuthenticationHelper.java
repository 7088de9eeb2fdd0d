package com.pelnenix.bearing.client.account;

import android.content.Context;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * Tells whether a user is signed in. Sign-in itself, a service that is not part of this project,
 * stores the signed-in user's token under TOKEN in the PREFERENCES shared preferences.
 */
public class AuthenticationHelper {
    public static final String PREFERENCES = "account";
    public static final String TOKEN = "token";

    public static boolean isAuthenticated() {
        return !TextUtils.isEmpty(ApplicationDelegate.getContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(TOKEN, null));
    }
}
