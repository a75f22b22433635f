/*
 * Chooses the validation provider. A non-empty class name in the validate_class resource is loaded
 * by reflection, and a failure to create it throws. Otherwise the SPID wrapper and then the
 * Infosoft wrapper are tried when the debug preferences select that provider. When neither is
 * chosen or can be loaded, StandardValidationProvider is used.
 */
package com.velrotor.reader.activityhelper;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.utilities.DebugPrefsUtil;
import com.velrotor.reader.utilities.L;

public class ValidateFactory {
	private static final String logTag = ValidateFactory.class.getSimpleName();

	public static ValidationProvider createProvider() {
		ValidationProvider provider;

		String validateClass = Application.getAppResources().getString(R.string.validate_class);

		if (validateClass.length() > 0) {
			try {
				provider = (ValidationProvider) Class.forName(validateClass).newInstance();
			} catch (Exception e) {
				// A configured class that cannot be created stops the app with an exception, while
				// the wrappers below only fall through.
				throw new RuntimeException("Custom validation provider could not be instantiated: " + validateClass);
			}
		} else {
			// SPID is checked first; if its class cannot be loaded, Infosoft may still be tried.
			if (DebugPrefsUtil.isAuthenticationProviderMatch(Application.getAppContext(), "SPID")) {
				try {
					validateClass = "com.velrotor.reader.spid.ValidateWrapper";
					return  (ValidationProvider) Class.forName(validateClass).newInstance();
				} catch (Exception e) {
					L.debug(logTag, "No SPiD validation wrapper available");
				}
			}

			if (DebugPrefsUtil.isAuthenticationProviderMatch(Application.getAppContext(), "INFOSOFT")) {
				try {
					validateClass = "com.velrotor.reader.infosoft.ValidateWrapper";
					provider = (ValidationProvider) Class.forName(validateClass).newInstance();
					return provider;
				} catch (Exception e) {
					L.debug(logTag, "No Infosoft validation wrapper available");
				}
			}

			provider = new StandardValidationProvider();
		}

		return provider;
	}

}
