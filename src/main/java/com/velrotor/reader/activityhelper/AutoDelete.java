/*
 * Deletes downloaded catalogs that are older than the number of days set in the "auto_delete"
 * preference, and records each deletion in tracking. The setting is read when the object is built
 * and used when run executes. The value "0" means nothing is deleted; instead, if the suggestion
 * has not been shown yet, a flag to show it is set when too many full downloads are kept. Starred
 * catalogs and catalogs whose content is not fully downloaded are never selected.
 */
package com.velrotor.reader.activityhelper;

import android.content.res.Resources;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.DownloadManager;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.TrackingUtilities;

import java.util.List;

public class AutoDelete implements Runnable {
	private static final String logTag = AutoDelete.class.getSimpleName();

	private final Resources resources;
	private final DatabaseHelper database;
	private final String autoDeleteDays;

	public AutoDelete() {
		resources = Application.getAppResources();
		database = DatabaseHelper.getInstance(Application.getAppContext());
		// Kept as a string because it is compared to "0" and placed as text into the SQL date
		// expression.
		autoDeleteDays = ReaderPreferenceUtilities.getString("auto_delete", resources.getString(R.string.auto_delete_default_value));
	}

	@Override
	public void run() {
		
		/* If auto delete is disabled (0), and auto_delete_suggestion message has not been shown before,
		   set the auto_delete_suggestion_display_message if the number of catalogs is too damn high */
		if("0".equals(autoDeleteDays)) {
			L.info(logTag, resources.getString(R.string.log_info_auto_delete, "disabled", autoDeleteDays));
			
			// This only sets the display flag; the shown flag is read here and never written.
			if (!ReaderPreferenceUtilities.getBoolean("auto_delete_suggestion_message_shown", false)){
				
				String fullyDownloadedSelectionClause = "star != 1 AND "
						+ "partialcontent = '" + AbstractCatalogData.PartialContent.Full.name() + "'";
				
				List<Catalog> catalogs = database.getCatalogs(null, null, fullyDownloadedSelectionClause);
				
				// Example: with a limit of 20, 21 kept catalogs set the flag and 20 do not.
				if (catalogs.size() > Application.getAppResources().getInteger(R.integer.auto_delete_suggestion_message_catalog_count)) {
					ReaderPreferenceUtilities.putBoolean("auto_delete_suggestion_display_message", true);
				}
				
			}
					
			return;
		}

		L.info(logTag, resources.getString(R.string.log_info_auto_delete, "enabled", autoDeleteDays));
		
		// Example: with "7" the clause keeps catalogs published before now plus 2 hours minus 7
		// days, in SQLite DATETIME terms.
		String selectionClause = "published < (SELECT DATETIME('now', '+2 hour', '-" + autoDeleteDays + " day')) AND " +
				"star != 1 AND " +
				"partialcontent = '" + AbstractCatalogData.PartialContent.Full.name() + "'";
		List<Catalog> catalogs = database.getCatalogs(null, null, selectionClause);
		
		for (Catalog catalog : catalogs) {
			L.info(logTag, resources.getString(R.string.log_info_auto_delete_catalog, catalog.getCatalogId(), catalog.getTitle()));
			// The deletion is only tracked when deleteCatalog reports success.
			if (new DownloadManager().deleteCatalog(catalog)) {
				TrackingUtilities.getInstance().deletePublication(catalog, true);
			}
		}
	}
}
