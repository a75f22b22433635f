package com.velrotor.reader.utilities.android;

import android.content.res.Resources;

import com.velrotor.reader.utilities.AppConfig;

import org.json.JSONObject;

/**
 * Resources whose string, bool and integer values can be replaced by the app configuration: a
 * setting with a resource's name wins over the bundled value. The settings are read again after
 * {@link #invalidate()}.
 */
public class VolatileResources extends Resources {

    private JSONObject settings;

    @SuppressWarnings("deprecation")
    public VolatileResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }

    /**
     * Drops the settings read so far, so the next value comes from the current configuration.
     */
    public synchronized void invalidate() {
        settings = null;
    }

    private synchronized Object override(int id) {
        if (settings == null) {
            settings = AppConfig.getConfig().getSettings();
        }
        try {
            return settings.opt(getResourceEntryName(id));
        } catch (NotFoundException e) {
            return null;
        }
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        Object value = override(id);
        return value != null ? value.toString() : super.getText(id);
    }

    @Override
    public String getString(int id) throws NotFoundException {
        return getText(id).toString();
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        return String.format(getConfiguration().getLocales().get(0), getString(id), formatArgs);
    }

    @Override
    public boolean getBoolean(int id) throws NotFoundException {
        Object value = override(id);
        return value != null ? Boolean.parseBoolean(value.toString()) : super.getBoolean(id);
    }

    @Override
    public int getInteger(int id) throws NotFoundException {
        Object value = override(id);
        if (value != null) {
            try {
                return Integer.parseInt(value.toString());
            } catch (NumberFormatException ignored) {
                // the bundled value stands
            }
        }
        return super.getInteger(id);
    }
}
