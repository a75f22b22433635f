/*
 * Holds an activity's result code and optional Intent as an immutable Parcelable value.
 * writeToParcel writes the code first, then a 0/1 flag for whether the Intent is present, then the
 * Intent's own parcel data only when it exists. Anything that reads this parcel must consume the
 * fields in that same order. toString turns the two standard Android codes into their constant
 * names.
 */
package unnamed;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public final class ActivityResult implements Parcelable {
    public final int resultCode;
    public final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }


    public final int describeContents() {
        return 0;
    }

    @NotNull
    public final String toString() {
        StringBuilder sb = new StringBuilder("ActivityResult{resultCode=");
        int i = this.resultCode;
        String str;
        // A code of -1 prints as RESULT_OK and 0 prints as RESULT_CANCELED, matching the Android
        // Activity constants; any other code, for example 5, prints as its plain number.
        if (i != -1) {
            if (i != 0) {
                str = String.valueOf(i);
            } else {
                str = "RESULT_CANCELED";
            }
        } else {
            str = "RESULT_OK";
        }
        sb.append(str);
        sb.append(", data=");
        sb.append((Object)this.data);
        sb.append('}');
        return sb.toString();
    }

    public final void writeToParcel(@NotNull Parcel dest, int flags) {
        Preconditions.checkNotNullParameter(dest, "dest");
        dest.writeInt(this.resultCode);
        Intent intent = this.data;
        // The flag lets a null Intent round-trip: for null, only the 0 is written and nothing
        // follows it.
        dest.writeInt((int)(intent == null ? 0 : 1));
        if (intent != null) {
            intent.writeToParcel(dest, flags);
        }
    }

    /**
     * Android requires a public static CREATOR field on every Parcelable class; here it is an
     * IndexedCreator built with index 1.
     */
    @NotNull
    public static final Parcelable.Creator<ActivityResult> CREATOR = (Parcelable.Creator)new IndexedCreator(1);
}
