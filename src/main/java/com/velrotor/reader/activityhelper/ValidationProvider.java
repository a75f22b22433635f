package com.velrotor.reader.activityhelper;

/**
 * Checks a user's credentials with the publisher.
 */
public interface ValidationProvider {

    ValidationResponse validate(String email, String password, String subscription, String voucher, String customUrlData);
}
