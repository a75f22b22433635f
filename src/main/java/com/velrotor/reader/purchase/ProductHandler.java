package com.velrotor.reader.purchase;

import android.os.Handler;
import android.os.Looper;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Product;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.image.Utils;
import com.velrotor.reader.utilities.strings.Replace;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * The products that give access to a catalog, and their registration with the app store. No app
 * store is reached from this build: the store answers that nothing has been bought, so no
 * registration brings new editions.
 */
public class ProductHandler {

    private static final String tag = ProductHandler.class.getSimpleName();

    private static boolean storeReportsPurchase;

    /**
     * For tests only: what the store stand-in answers; it answers unpaid unless a test sets it.
     */
    public static void setStoreReportsPurchaseForTest(boolean purchase) {
        storeReportsPurchase = purchase;
    }

    /**
     * Told when the products have been registered; newEditions when a purchase gave access.
     */
    public interface OnRegistrationFinishedListener {
        void onRegistrationFinished(boolean newEditions);
    }

    /**
     * The products of the catalog from the content server (url_products); none when it cannot be
     * asked.
     */
    public static List<Product> getProducts(String customer, int catalogId) {
        List<Product> products = new ArrayList<>();
        Response response = null;
        try {
            String url = URLHelper.fillPlaceholders(Replace.from(Application.getAppResources().getString(R.string.url_products)))
                    .put("CUSTOMER", customer)
                    .put("CATALOG", catalogId)
                    .format().toString();
            response = URLHelper.fetchUrl(url);
            JSONArray items = new JSONObject(response.body().string()).getJSONArray("products");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                products.add(new Product(item.getString(Product.IDENTIFIER), item.getString(Product.TYPE)));
            }
        } catch (IOException | JSONException e) {
            L.warn(tag, e.getMessage(), e);
        } finally {
            Utils.closeQuietly(response);
        }
        return products;
    }

    /**
     * Registers the user's purchases of the products; the store reports none (unless a test says
     * otherwise), so the listener hears that there are no new editions.
     */
    public void registerProducts(String customer, int catalogId, List<Product> products, final OnRegistrationFinishedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRegistrationFinished(storeReportsPurchase);
            }
        });
    }
}
