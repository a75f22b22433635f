package com.velrotor.reader.model.network;

/**
 * The download status codes of the downloads table, as Android's download manager numbers them:
 * 190 pending, 192 running, 193 paused, 194 waiting to retry, 195/196 waiting for a network,
 * 198 no space, 199 no storage, 200 done, 4xx and 5xx failed.
 */
public final class Downloads {

    private Downloads() {
    }

    public static final class Impl {

        public static final int STATUS_PENDING = 190;
        public static final int STATUS_RUNNING = 192;
        public static final int STATUS_PAUSED_BY_APP = 193;
        public static final int STATUS_WAITING_TO_RETRY = 194;
        public static final int STATUS_SUCCESS = 200;
        public static final int STATUS_HTTP_DATA_ERROR = 495;

        private Impl() {
        }

        public static boolean isStatusSuccess(int status) {
            return status >= 200 && status < 300;
        }

        public static boolean isStatusError(int status) {
            return status >= 400 && status < 600;
        }

        /**
         * Finished one way or the other: nothing more will be tried.
         */
        public static boolean isStatusCompleted(int status) {
            return isStatusSuccess(status) || isStatusError(status);
        }
    }
}
