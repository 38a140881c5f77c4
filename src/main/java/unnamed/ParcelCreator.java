/*
 * Parcelable creator that rebuilds SavedState objects from a Parcel and allocates SavedState
 * arrays of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        return new SavedState(parcel);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new SavedState[size];
    }
}
