/*
 * Stores the superclass view state plus one int progress; the Parcel constructor must read the
 * superclass part first and the int last, the order writeToParcel writes them, or the parcel is
 * misread.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * A VerticalProgressBar's saved state: its progress.
 */
public final class SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new ParcelCreator();
    public final int progress;

    public SavedState(final Parcelable superState, final int progress) {
        super(superState);
        this.progress = progress;
    }

    public SavedState(final Parcel parcel) {
        super(parcel);
        progress = parcel.readInt();
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(progress);
    }
}
