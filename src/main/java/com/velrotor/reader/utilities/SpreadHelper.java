package com.velrotor.reader.utilities;

import com.velrotor.reader.model.content.Spread;

import java.util.ArrayList;
import java.util.List;

/**
 * The spreads of the publication that the reader shows and the current one.
 */
public final class SpreadHelper {

    private static List<Spread> spreads = new ArrayList<>();
    private static int current;

    private SpreadHelper() {
    }

    public static synchronized void setSpreads(List<Spread> list, int position) {
        spreads = new ArrayList<>(list);
        current = position;
    }

    public static synchronized void setCurrent(int position) {
        current = position;
    }

    /**
     * The current spread, or null when the reader shows none.
     */
    public static synchronized Spread getCurrentSpread() {
        return current >= 0 && current < spreads.size() ? spreads.get(current) : null;
    }

    /**
     * The spread after the current one, or null at the end.
     */
    public static synchronized Spread getNextSpread() {
        return current + 1 >= 0 && current + 1 < spreads.size() ? spreads.get(current + 1) : null;
    }
}
