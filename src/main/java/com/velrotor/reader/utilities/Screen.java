/*
 * Answers screen-shape questions from resource booleans and the current display metrics. The
 * tablet flag decides both the device type and the screen type. Landscape and large-WebP support
 * compare pixel dimensions. isWebpSupported defers to DebugPrefsUtil.
 */
package com.velrotor.reader.utilities;

import android.util.DisplayMetrics;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;

public final class Screen {

    private static final String tag = Screen.class.getSimpleName();

    private Screen() {

    }


    /**
     * The value comes from a boolean resource, so resource qualifiers decide it rather than a size
     * computed here.
     */
    public static boolean isTablet() {
        return Application.getAppResources().getBoolean(R.bool.is_tablet);
    }

    public enum ScreenTypes {
        LARGE_SCREEN(1, "high"),
        MEDIUM_SCREEN(2, "medium"),
        SMALL_SCREEN(3, "low");

        private final int level;
        private final String label;

        private ScreenTypes(int level, String label) {
            this.level = level;
            this.label = label;
        }
    }

    public enum DeviceTypes {
        PHONE(1, "phone"),
        TABLET(2, "tablet");

        private final int id;
        private final String label;

        private DeviceTypes(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Returns only LARGE_SCREEN or SMALL_SCREEN, so this method never yields MEDIUM_SCREEN.
     */
    public static ScreenTypes getScreenType() {
        return isTablet() ? ScreenTypes.LARGE_SCREEN : ScreenTypes.SMALL_SCREEN;
    }

    public static DeviceTypes getDeviceType() {
        return isTablet() ? DeviceTypes.TABLET : DeviceTypes.PHONE;
    }


    /**
     * Compares pixels of the current configuration, so a square display counts as portrait.
     */
    public static boolean isLandscape() {

        DisplayMetrics displayMetrics = Application.getAppResources().getDisplayMetrics();

        return displayMetrics.widthPixels > displayMetrics.heightPixels;
    }


    public static boolean hasTwoPanes() {
        return Application.getAppResources().getBoolean(R.bool.has_two_panes);
    }


    public static boolean isWebpSupported() {
        return DebugPrefsUtil.isWebpSupported();
    }


    /**
     * Both dimensions must exceed 1024 pixels, whatever the orientation. For example, 1080x1920
     * qualifies and 800x1280 does not. The flag must also be on.
     */
    public static boolean isLargeWebpSupported() {

        boolean valid = Application.getAppResources().getBoolean(R.bool.large_webp_support_enabled);

        if (valid) {

            DisplayMetrics displayMetrics = Application.getAppResources().getDisplayMetrics();
            valid = displayMetrics.widthPixels > 1024 && displayMetrics.heightPixels > 1024;
        }

        return valid;
    }

}
