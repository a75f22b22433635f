package com.velrotor.reader.activityhelper;

import android.os.AsyncTask;

import com.velrotor.reader.model.network.AuthenticationFactory;
import com.velrotor.reader.utilities.User;

/**
 * Validates the stored credentials with the chosen provider off the main thread; the provider
 * keeps the user's data and id that the answer carries.
 */
public class ValidateUser extends AsyncTask<Void, Void, ValidationResponse> {

    /**
     * Told the outcome on the main thread.
     */
    public interface OnValidatedListener {
        void onValidated(ValidationResponse response);
    }

    private final OnValidatedListener listener;

    public ValidateUser(OnValidatedListener listener) {
        this.listener = listener;
    }

    @Override
    protected ValidationResponse doInBackground(Void... voids) {
        return AuthenticationFactory.getInstance().getProvider()
                .validate(User.getEmail(), User.getPassword(), User.getSubscriptionNumber(), User.getVoucher(), null);
    }

    @Override
    protected void onPostExecute(ValidationResponse response) {
        if (listener != null) {
            listener.onValidated(response);
        }
    }
}
