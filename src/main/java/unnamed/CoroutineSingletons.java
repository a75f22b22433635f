/*
 * Marker values for coroutine suspension state, with an entries list built once from values() and
 * cached.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public enum CoroutineSingletons {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    private static final EnumEntryList ENTRIES = EnumEntriesHelper.entriesOf(values());

    @NotNull
    public static EnumEntryList getEntries() {
        return ENTRIES;
    }
}
