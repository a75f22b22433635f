/*
 * Declares five event-posting methods for implementers: a sharing URL, two no-connection signals,
 * a new user token and an updated User.
 */
package unnamed;

import se.synenia.prenly.domain.model.User;

public interface AppEventPoster {
    void postSharingUrl(String url);
    void postNoInternetConnection();
    void postNoInternetConnectionAutoDetermine();

    void postUserTokenUpdatedEvent(String userToken);

    void postUserInfoUpdated(User user);
}
