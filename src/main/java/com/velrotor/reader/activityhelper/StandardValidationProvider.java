/*
 * Checks a user's login, subscription or voucher against a remote service. It fills a URL template
 * from resources with the encoded values and optional extra data, fetches it and reads a JSON
 * reply. The JSON gives access, reason, message, user data and user id, and the user data and id
 * are stored through User. Network, read and parse failures are each mapped to their own status
 * and message. On error, access stays false, and the HTTP response is closed on every path.
 */
package com.velrotor.reader.activityhelper;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import okhttp3.Response;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.utilities.User;
import com.velrotor.reader.utilities.image.Utils;
import com.velrotor.reader.utilities.strings.Replace;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.MissingFormatArgumentException;

import org.json.JSONException;
import org.json.JSONObject;

public class StandardValidationProvider implements ValidationProvider {
	/**
	 * Log entries use ValidateUser's simple name as their tag.
	 */
	private static final String logTag = ValidateUser.class.getSimpleName();
	
	@Override
	public ValidationResponse validate(String email, String password, String subscription, String voucher, String customUrlData) {
		Response response = null;
		String reason = null;
		boolean accessGranted = false;
		// NONE stays the status when the reply is parsed; only the catch blocks set another one.
		ValidationResponse.ValidationStatus status = ValidationResponse.ValidationStatus.NONE;
		StringBuilder messages = new StringBuilder();
		Resources resources = Application.getAppResources();

		try {
			customUrlData = buildExtras(customUrlData);
			// Email, password, subscription and voucher are URI-encoded; the extras are inserted
			// as buildExtras returns them.
			String urlNew = URLHelper.fillPlaceholders(Replace.from(resources.getString(R.string.url_validate_user)))
					.put("EMAIL", Uri.encode(email))
					.put("PASSWORD", Uri.encode(password))
					.put("SUBSCRIPTION", Uri.encode(subscription))
					.put("VOUCHER", Uri.encode(voucher))
					.put("EXTRAS", customUrlData)
					.format().toString();

			L.debug(logTag, "Validating user");

			response = URLHelper.fetchUrl(urlNew);
			InputStream is = response.body().byteStream();
			JSONObject json = new JSONObject(StreamHandling.readString(is));

			// A missing or non-boolean "access_granted" throws and ends in JSON_ERROR. Reason and
			// message are optional and stay null when absent.
			accessGranted = json.getBoolean("access_granted");
			reason = getJsonString(json, "reason");
			String message = getJsonString(json, "message");
			if (message != null)
				messages.append(message);

			// A missing "user_data" passes null to saveCustomData; a missing "user_id" stores an
			// empty string.
			JSONObject userData = json.optJSONObject("user_data");
			User.saveCustomData(userData);
			User.setUserId(json.optString("user_id", ""));

		} catch (UnknownHostException | IllegalArgumentException uhe) {
			// An IllegalArgumentException is handled like an unknown host and reported as a
			// network error.
			L.error(logTag, uhe.getMessage(), uhe);
			messages.append(resources.getString(R.string.network_error));
			status = ValidationResponse.ValidationStatus.NETWORK_ERROR;

		} catch (IOException ioe) {
			L.error(logTag, ioe.getMessage(), ioe);
			messages.append(resources.getString(R.string.error_logging_in));
			status = ValidationResponse.ValidationStatus.IO_ERROR;

		} catch (JSONException e) {
			L.error(logTag, e.getMessage(), e);
			messages.append(resources.getString(R.string.error_parsing_xml_data));
			status = ValidationResponse.ValidationStatus.JSON_ERROR;
				
		} finally {
			// Runs on every path, so response may still be null when the fetch threw.
			Utils.closeQuietly(response);
		}

		return new ValidationResponse(accessGranted, messages.toString(), reason, status);
	}

	/**
	 * Returns null instead of throwing when the key is missing or its value cannot be read as a
	 * string.
	 */
	private String getJsonString(JSONObject object, String identifier) {
		String string;

		try {
			string = object.getString(identifier);
		} catch (JSONException e) {
			String message = Application.getAppResources().getString(R.string.log_debug_invalid_json_identifier, identifier);
			L.debug(logTag, message);
			string = null;
		}

		return string;
	}

	/**
	 * Example: a null input gives ""; with the template "&x=%s" the input "abc" gives "&x=abc";
	 * with an empty template the input is returned unchanged.
	 */
	protected String buildExtras(String inputUrlData) {
		Resources resources = Application.getAppResources();
		String data = "";

		try {
			String urlData = resources.getString(R.string.url_validate_extra);

			if (inputUrlData != null) {
				if (!TextUtils.isEmpty(urlData)) {
					data = String.format(urlData, inputUrlData);
				} else {
					data = inputUrlData;
				}
			}
		} catch (MissingFormatArgumentException mfae) {
			// A template that needs more arguments than the one given ends up here, and the result
			// stays "".
			String message = "Missing format exception: " + mfae.getMessage();
			L.error(logTag, message);
		}

		return data;
	}

}
