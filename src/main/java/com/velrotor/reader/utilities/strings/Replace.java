package com.velrotor.reader.utilities.strings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fills {KEY} placeholders in a template. Keys that are put but not in the template are ignored;
 * placeholders that get no value stay as they are.
 */
public final class Replace {

    private final CharSequence template;
    private final Map<String, String> values = new LinkedHashMap<>();

    private Replace(CharSequence template) {
        this.template = template;
    }

    public static Replace from(CharSequence template) {
        return new Replace(template);
    }

    public boolean contains(String key) {
        return template.toString().contains("{" + key + "}");
    }

    public Replace put(String key, Object value) {
        values.put(key, value == null ? "" : value.toString());
        return this;
    }

    public CharSequence format() {
        String result = template.toString();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return result;
    }
}
