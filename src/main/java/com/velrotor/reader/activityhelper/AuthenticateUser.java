/*
 * Runs a login check for one customer and catalog on a background thread and hands the result to a
 * callback on the main thread. When no customer or catalog id is given, it uses the latest
 * provisional entry. After a failed login with a known customer and catalog, it fetches the
 * catalog's products and registers them. If that brings new editions, it starts one more login
 * that is marked to force new access and does not register again. It sets the user's
 * credentials-used flag to false at the start and to the outcome once the result arrives.
 */
package com.velrotor.reader.activityhelper;

import android.os.AsyncTask;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Product;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.parsers.AuthenticateResponse;
import com.velrotor.reader.model.network.Authenticate;
import com.velrotor.reader.purchase.ProductHandler;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.User;

import java.io.IOException;
import java.util.List;

public class AuthenticateUser extends AsyncTask<Void, Void, AuthenticateResponse> {
	public interface AuthenticateUserResponse {
		public void onResponse(AuthenticateResponse response);
	}

	private static final String logTag = AuthenticateUser.class.getSimpleName();
	private final AuthenticateUserResponse callback;

	private String customer;
	private int catalogId;
	private final String email;
	private final String password;
	private final String subscription;
	private final String voucher;

	private List<Product> products;

	/**
	 * True by default; false adds "&forcenew=true" to the request and sends every result straight
	 * to the callback.
	 */
	private boolean allowNew;

	public AuthenticateUser(String customer, int catalogId, String email, String password, String subscription, String voucher, AuthenticateUserResponse callback) {
		L.debug(logTag, "AuthenticateUser for " + customer + "/" + catalogId);
		this.customer = customer;
		this.catalogId = catalogId;
		this.email = email;
		this.password = password;
		this.subscription = subscription;
		this.voucher = voucher;
		this.allowNew = true;
		this.callback = callback;
	}

	@Override
	protected AuthenticateResponse doInBackground(Void... unused) {
		return authenticate(unused);
	}

	@Override
	protected void onPostExecute(AuthenticateResponse response) {
		deliverResponse(response);
	}
	
	protected AuthenticateResponse authenticate(Void... unused) {
		AuthenticateResponse ar = null;
		// Cleared before the request, so a failure or an exception never leaves an earlier success
		// flagged.
		User.setCredentialsUsed(false);
		try {
			// The latest provisional entry fills in both values and replaces the given ones for
			// the rest of the task, including the retry.
			if (customer == null || catalogId < 1) {
				List<Provisional> provisionals = Provisional.fetchLatest();
				if (!provisionals.isEmpty()) {
					Provisional provisional = provisionals.get(0);
					customer = provisional.getCustomer();
					catalogId = provisional.getCatalogId();
				}
			}
			if (customer != null && catalogId > 0) {
				// Example: allowNew true sends an empty extra parameter; false sends
				// "&forcenew=true".
				final String allowNewParameter = allowNew ? "" : "&forcenew=true";
				ar = Authenticate.authenticate(customer, catalogId, email, password, subscription, voucher, allowNewParameter);
				if (ar == null || !ar.isAuthenticated()) {
					// Products are fetched here on the background thread, so deliverResponse can
					// register them on the main thread without network access.
					products = ProductHandler.getProducts(customer, catalogId);
				}
			} else {
				// No usable customer or catalog: a failure response is built without any request.
				String msg = Application.getAppResources().getString(R.string.error_parsing_xml_data);
				ar = new AuthenticateResponse(msg, msg, "Customer or catalog was empty");
			}
		} catch (IOException ioe) {
			L.error(logTag, "IOException from auth: " + ioe.getMessage(), ioe);
			// A network failure becomes a failure response with the network error text and no
			// third value.
			String msg = Application.getAppResources().getString(R.string.network_error);
			ar = new AuthenticateResponse(msg, msg, null);
		}
		return ar;
	}

	protected void deliverResponse(final AuthenticateResponse response) {
		User.setCredentialsUsed(response != null && response.isAuthenticated());
		if (callback != null) {
			// A success, or any result of a retry, goes straight to the callback.
			if ((response != null && response.isAuthenticated()) || !allowNew) {
				L.debug(logTag, "AuthenticateUser responding " + (response != null ? response.isAuthenticated() : null));
				callback.onResponse(response);
			} else if (customer == null || catalogId < 1) {
				// Without a customer or catalog there is nothing to register, so the failure is
				// passed on as it is.
				L.debug(logTag, "AuthenticateUser responding " + (response != null ? response.isAuthenticated() : null));
				callback.onResponse(response);
			} else {
				// Make it possible to self-register
				registerProducts(customer, catalogId, products, response);
			}
		}
	}

	/**
	 * Registration is reported to the listener. New editions start a second task with this task's
	 * customer and catalog, but with the subscription number and voucher now held by User.
	 * Otherwise the first response goes to the callback.
	 */
	protected void registerProducts(String customer, int catalogId, List<Product> products, final AuthenticateResponse response) {
		ProductHandler.OnRegistrationFinishedListener registrationFinishedListener = new ProductHandler.OnRegistrationFinishedListener() {
			@Override
			public void onRegistrationFinished(boolean newEditions) {
				if (newEditions) {
					AuthenticateUser authenticateUser = new AuthenticateUser(
						AuthenticateUser.this.customer, AuthenticateUser.this.catalogId, email, password,
						User.getSubscriptionNumber(), User.getVoucher(), callback);
					authenticateUser.setAllowNew(false); // Set allowNew false to avoid looping if we haven't already registered...
					authenticateUser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					L.debug(logTag, "AuthenticateUser responding " + (response != null ? response.isAuthenticated() : null));
					callback.onResponse(response);
				}
			}
		};
		new ProductHandler().registerProducts(customer, catalogId, products, registrationFinishedListener);
	}

	public void setAllowNew(boolean allowNew) {
		this.allowNew = allowNew;
	}
	

}
