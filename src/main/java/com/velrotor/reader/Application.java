package com.velrotor.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.squareup.leakcanary.RefWatcher;
import com.velrotor.reader.activityhelper.AutoDelete;
import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.receivers.AutoDownloadReceiver;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.DebugPrefsUtil;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.UDID;
import com.velrotor.reader.utilities.android.VolatileResources;
import com.velrotor.reader.utilities.statistic.GoogleTagManagerTracker;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The application: holds the process-wide context and resources and the build flags, and starts
 * the trackers, the automatic download (where enabled) and the auto delete.
 */
public class Application extends android.app.Application {

    private static final String tag = Application.class.getSimpleName();

    private static Application instance;

    private static VolatileResources resources;

    private static Configuration resourcesConfiguration;

    private static final Map<Context, RegisteringFragmentStatePagerAdapter.Registry> registries = new WeakHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        resources = null;
        // the device's id exists from the first start (the About screen shows it)
        UDID.get(this);
        registerTrackers();
        if (getAppResources().getBoolean(R.bool.auto_download_enable)) {
            new AutoDownloadReceiver(this);
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                new AutoDelete().run();
            }
        });
    }

    /**
     * Registers the analytics trackers that every event is fanned out to. The comScore tracker is
     * kept for loading by name, so it is looked up that way.
     */
    private void registerTrackers() {
        TrackingUtilities trackingUtilities = TrackingUtilities.getInstance();
        trackingUtilities.addTracker(GoogleTagManagerTracker.getInstance());
        try {
            Class<?> comScoreTracker = Class.forName("dk.jaldarex.reader.ComScoreTracker");
            trackingUtilities.addTracker((AbstractTracker) comScoreTracker.getMethod("getInstance").invoke(null));
        } catch (ReflectiveOperationException e) {
            L.error(tag, e.getMessage(), e);
        }
    }

    /**
     * LeakCanary's watcher; the no-op build is used, so nothing is watched.
     */
    public static RefWatcher getRefWatcher(Context context) {
        return RefWatcher.DISABLED;
    }

    /**
     * The page fragment registry of a screen.
     */
    public static synchronized RegisteringFragmentStatePagerAdapter.Registry getRegistry(Context context) {
        RegisteringFragmentStatePagerAdapter.Registry registry = registries.get(context);
        if (registry == null) {
            registry = new RegisteringFragmentStatePagerAdapter.Registry();
            registries.put(context, registry);
        }
        return registry;
    }

    /**
     * The app's resources as VolatileResources, whose values the configuration can replace.
     */
    public static VolatileResources getVR() {
        return (VolatileResources) getAppResources();
    }

    public static String getApplicationName() {
        return instance.getApplicationInfo().loadLabel(instance.getPackageManager()).toString();
    }

    /**
     * Applies the language chosen in the settings ("DEFAULT": the device's) to the resources.
     */
    @SuppressWarnings("deprecation")
    public static void updateLanguage(Resources resources) {
        String language = DebugPrefsUtil.getLanguage();
        Locale locale = "DEFAULT".equals(language) ? Locale.getDefault() : new Locale(language);
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (resources instanceof VolatileResources) {
            ((VolatileResources) resources).invalidate();
        }
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * The app's resources, in the device's current configuration; values that the configuration's
     * settings hold under a resource's name take the place of the bundled ones.
     */
    public static synchronized Resources getAppResources() {
        Configuration current = instance.getResources().getConfiguration();
        // made anew when the device's configuration has changed since (a rotation, a new locale)
        if (resources == null || resourcesConfiguration.diff(current) != 0) {
            resourcesConfiguration = new Configuration(current);
            resources = new VolatileResources(instance.getResources());
        }
        return resources;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            L.error(tag, e.getMessage(), e);
            return new PackageInfo();
        }
    }

    public static String getVersionName() {
        String versionName = getPackageInfo().versionName;
        return versionName != null ? versionName : "";
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static boolean isDebuggable() {
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugBuild() {
        return instance.getResources().getBoolean(R.bool.debug);
    }

    public static boolean isInternalBuild() {
        return instance.getResources().getBoolean(R.bool.internal_build);
    }

    public static boolean isTestBuild() {
        return instance.getResources().getBoolean(R.bool.test_build);
    }

    /**
     * True once the debug information has been revealed on the About screen.
     */
    public static boolean isDebugMode() {
        return DebugPrefsUtil.debugEnabled;
    }

    /**
     * Whether catalogs open as articles rendered from their template package instead of pages.
     */
    public static boolean useDynamicArticles() {
        return getAppResources().getBoolean(R.bool.use_dynamic_articles);
    }

    public static boolean isContainerRefreshEnabled() {
        return getAppResources().getBoolean(R.bool.container_refresh_enabled);
    }

    public static boolean isLoggingEnabled() {
        return isDebugBuild() || isDebuggable() || isDebugMode();
    }
}
