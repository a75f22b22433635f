/*
 * Holds one lazily created ValidationProvider for the app: getProvider builds it through
 * ValidateFactory on first use and returns that same object until resetProvider clears it, and the
 * next call then builds a new one.
 */
package com.velrotor.reader.model.network;

import com.velrotor.reader.activityhelper.ValidateFactory;
import com.velrotor.reader.activityhelper.ValidationProvider;

/**
 * Keeps the validation provider that the settings choose; reset when they change.
 */
public final class AuthenticationFactory {

    private static final AuthenticationFactory instance = new AuthenticationFactory();

    private ValidationProvider provider;

    private AuthenticationFactory() {
    }

    public static AuthenticationFactory getInstance() {
        return instance;
    }

    /**
     * Synchronized so two threads racing on first use cannot each create a provider.
     */
    public synchronized ValidationProvider getProvider() {
        if (provider == null) {
            provider = ValidateFactory.createProvider();
        }
        return provider;
    }

    public synchronized void resetProvider() {
        provider = null;
    }
}
