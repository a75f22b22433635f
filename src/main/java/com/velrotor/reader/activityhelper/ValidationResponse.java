package com.velrotor.reader.activityhelper;

/**
 * The outcome of a validation: access, the messages to show, the server's reason and what went
 * wrong on the way, if anything.
 */
public class ValidationResponse {

    /**
     * NONE when the server answered.
     */
    public enum ValidationStatus {
        NONE, NETWORK_ERROR, IO_ERROR, JSON_ERROR
    }

    private final boolean accessGranted;
    private final String message;
    private final String reason;
    private final ValidationStatus status;

    public ValidationResponse(boolean accessGranted, String message, String reason, ValidationStatus status) {
        this.accessGranted = accessGranted;
        this.message = message;
        this.reason = reason;
        this.status = status;
    }

    public boolean isAccessGranted() {
        return accessGranted;
    }

    public String getMessage() {
        return message;
    }

    public String getReason() {
        return reason;
    }

    public ValidationStatus getStatus() {
        return status;
    }
}
