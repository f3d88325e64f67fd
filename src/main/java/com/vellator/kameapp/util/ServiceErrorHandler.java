/*
 * Serves as Retrofit's error hook and treats a 403 response as a lost session: it wipes the stored
 * preferences, starts the landing screen in a new task and returns an AuthenticatorException in
 * place of the original error.
 */
package com.vellator.kameapp.util;

import android.accounts.AuthenticatorException;
import android.content.Context;
import android.content.Intent;

import com.vellator.kameapp.activity.landing.LandingActivity;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class ServiceErrorHandler implements ErrorHandler {


    private Context mContext;

    public ServiceErrorHandler(Context context) {
        mContext = context;
    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        // Network failures have no response, so they skip this branch.
        if (cause != null && cause.getResponse() != null && cause.getResponse().getStatus() == 403) {
            Preferences.clearAll();
            Intent intent = new Intent(mContext, LandingActivity.class);
            // NEW_TASK is needed when the context is not an Activity, and CLEAR_TOP drops any
            // screens above an existing landing instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
            return new AuthenticatorException();
        }
        // Every other failure goes on as it is, so callers can read its response.
        return cause;
    }
}
