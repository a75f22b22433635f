/*
 * Stand-in for Google Tag Manager's Container (the SDK is not served here): the values of the
 * bundled container resource and the registered macro callbacks.
 */
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class Container {

    public interface FunctionCallMacroCallback {
        Object getValue(String functionName, Map<String, Object> parameters);
    }

    private final Map<String, String> values;
    private final Map<String, FunctionCallMacroCallback> macros = new HashMap<>();

    Container(Map<String, String> values) {
        this.values = values;
    }

    public String getString(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }

    public void registerFunctionCallMacroCallback(String functionName, FunctionCallMacroCallback callback) {
        macros.put(functionName, callback);
    }

    /**
     * Evaluates a function-call macro as a tag would, with the data layer's values as its
     * parameters; null when no callback is registered.
     */
    public Object evaluateMacro(String functionName, Map<String, Object> parameters) {
        FunctionCallMacroCallback callback = macros.get(functionName);
        return callback != null ? callback.getValue(functionName, parameters) : null;
    }
}
