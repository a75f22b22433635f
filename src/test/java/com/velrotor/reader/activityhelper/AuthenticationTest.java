/*
 * Tests user authentication and validation against the content server by checking both the answers
 * and the request paths the server recorded. authenticate runs one AuthenticateUser task and
 * drives the main looper until its callback has delivered a single answer; authenticateRequests
 * picks the authentication and product calls out of the server's shared request log. The store
 * flag on ProductHandler is static state, so the test resets it in a finally block to keep later
 * tests unaffected.
 */
package com.velrotor.reader.activityhelper;

import com.velrotor.reader.TestSupport;
import com.velrotor.reader.model.content.parsers.AuthenticateResponse;
import com.velrotor.reader.purchase.ProductHandler;
import com.velrotor.reader.utilities.AppConfig;
import com.velrotor.reader.utilities.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    /**
     * Set in setUp; its requests list records the path and query of every call the app makes.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
    }

    private List<String> authenticateRequests() {
        List<String> found = new ArrayList<>();
        // Copies the matching paths while holding the list's lock, giving a snapshot the asserts
        // can index.
        synchronized (server.requests) {
            for (String request : server.requests) {
                if (request.startsWith("/authenticate") || request.startsWith("/products")) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private List<AuthenticateResponse> authenticate(String email, String password) throws Exception {
        final List<AuthenticateResponse> answers = new ArrayList<>();
        // The answers list's add serves as the callback, so the wait below can count the answers
        // delivered.
        new AuthenticateUser("morning", 1201, email, password, "", "", answers::add).execute();
        TestSupport.waitFor(() -> answers.size() == 1);
        return answers;
    }

    @Test
    public void refusalRegistersProductsAndRetriesOnceWhenThatBringsEditions() throws Exception {
        // the store stand-in reports no purchase: one request, the products, one answer
        assertFalse(authenticate("someone@example.com", "x").get(0).isAuthenticated());
        // A refusal makes two calls, the authentication and then the product registration, with
        // the customer and catalog in the query.
        assertEquals(2, authenticateRequests().size());
        assertTrue(authenticateRequests().get(1).startsWith("/products?customer=morning&catalog=1201"));

        // a purchase brings new editions: asked again once, with forcenew, and that answer is final
        ProductHandler.setStoreReportsPurchaseForTest(true);
        try {
            List<AuthenticateResponse> answers = authenticate("someone@example.com", "x");
            // The sleep and an empty wait drain the looper, so a second, unexpected answer would
            // be counted before the size check.
            Thread.sleep(300);
            TestSupport.waitFor(() -> true);
            assertEquals(1, answers.size());
            List<String> requests = authenticateRequests();
            // The log still holds the first call's two requests, so this call adds four, and index
            // 4, the third of them, is the retry that carries forcenew.
            assertEquals(6, requests.size());
            assertTrue(requests.get(4).endsWith("&forcenew=true"));
        } finally {
            ProductHandler.setStoreReportsPurchaseForTest(false);
        }
        assertTrue(authenticate("reader@example.com", "secret").get(0).isAuthenticated());
    }

    @Test
    public void validationStatuses() throws Exception {
        // A granted validation stores the user id and custom data from the response in User.
        ValidationResponse granted = ValidateFactory.createProvider().validate("reader@example.com", "secret", "", "", null);
        assertTrue(granted.isAccessGranted());
        assertEquals(ValidationResponse.ValidationStatus.NONE, granted.getStatus());
        assertEquals("u-100", User.getUserId());
        assertEquals("Aarhus", User.getCustomData("city"));

        // A wrong password is a refusal with a reason, not an error, so the status stays NONE.
        ValidationResponse refused = new StandardValidationProvider().validate("reader@example.com", "wrong", "", "", null);
        assertFalse(refused.isAccessGranted());
        assertEquals("unknown_user", refused.getReason());
        assertEquals(ValidationResponse.ValidationStatus.NONE, refused.getStatus());

        // a '+' and an '&' in the credentials reach the server intact, as with authentication
        assertTrue(new StandardValidationProvider().validate("cara+news@example.org", "salt&pepper", "", "", null).isAccessGranted());
        assertTrue(authenticate("cara+news@example.org", "salt&pepper").get(0).isAuthenticated());

        // Pointing the validation URL at a feed returns something that is not JSON, a missing path
        // fails the request, and text that is not a URL also ends as IO_ERROR, with the
        // user-facing message.
        AppConfig.getConfig().putString("url_validate_user", "http://127.0.0.1:8642/rss?x={EMAIL}");
        assertEquals(ValidationResponse.ValidationStatus.JSON_ERROR, validateNow().getStatus());
        AppConfig.getConfig().putString("url_validate_user", "http://127.0.0.1:8642/missing?x={EMAIL}");
        assertEquals(ValidationResponse.ValidationStatus.IO_ERROR, validateNow().getStatus());
        AppConfig.getConfig().putString("url_validate_user", "not a url");
        ValidationResponse invalid = validateNow();
        assertEquals(ValidationResponse.ValidationStatus.IO_ERROR, invalid.getStatus());
        assertEquals("Could not log in", invalid.getMessage());
    }

    /**
     * Invalidates the cached app resources first, so the url_validate_user value just put into the
     * configuration is read by the provider.
     */
    private static ValidationResponse validateNow() {
        com.velrotor.reader.utilities.android.VolatileResources resources =
                (com.velrotor.reader.utilities.android.VolatileResources) com.velrotor.reader.Application.getAppResources();
        resources.invalidate();
        return new StandardValidationProvider().validate("reader@example.com", "secret", "", "", null);
    }
}
