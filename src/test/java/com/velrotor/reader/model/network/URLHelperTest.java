/*
 * Checks how URLHelper fills URL placeholders from app and user values, and how it builds the user
 * data query from saved custom data.
 */
package com.velrotor.reader.model.network;

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.User;
import com.velrotor.reader.utilities.strings.Replace;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class URLHelperTest {

    @Test
    public void fillPlaceholdersEncodesUserValuesOnly() {
        User.saveCredentials("a b@example.com", "p&w");
        // Known placeholders are replaced and percent-encoded: the space becomes %20, the @ %40,
        // the & %26 and the comma joining the titles %2C, while {UNKNOWN} stays as written.
        String url = URLHelper.fillPlaceholders(Replace.from(
                "x?app={APP_ID}&t={TITLES}&e={EMAIL}&p={PASSWORD}&v={VERSION}&d={DEVICE_TYPE}&pl={PLATFORM}&u={UDID}&k={UNKNOWN}"))
                .format().toString();
        assertTrue(url, url.startsWith("x?app=com.velrotor.reader&t=morning%2Cweekend&e=a%20b%40example.com&p=p%26w&v=4.2&d=phone&pl=android&u="));
        assertTrue(url.endsWith("&k={UNKNOWN}"));

        // the device id is made once and then reused
        String udid = ReaderPreferenceUtilities.getString("preference_unique_id", null);
        assertTrue(url.contains("&u=" + udid + "&"));
        assertEquals(url, URLHelper.fillPlaceholders(Replace.from(
                "x?app={APP_ID}&t={TITLES}&e={EMAIL}&p={PASSWORD}&v={VERSION}&d={DEVICE_TYPE}&pl={PLATFORM}&u={UDID}&k={UNKNOWN}"))
                .format().toString());
    }

    @Test
    public void buildUserDataJoinsTheConfiguredIds() throws Exception {
        // Only the zip and city keys are used, in that order; with no custom data both values are
        // empty.
        assertEquals("user_data_zip=&user_data_city=", URLHelper.buildUserData());
        User.saveCustomData(new JSONObject().put("zip", "1000 K").put("city", "Århus").put("other", "x"));
        // The other key is dropped, and values are percent-encoded as UTF-8, with a space as %20.
        assertEquals("user_data_zip=1000%20K&user_data_city=%C3%85rhus", URLHelper.buildUserData());
    }
}
