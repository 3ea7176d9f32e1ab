/*
 * Rebuilds PushContentParcel objects by passing the source Parcel to the PushContentParcel
 * constructor, and allocates typed arrays of the requested size.
 */
package ymst.android.sylalix.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator implementation for parcels
 */
final class PushContentParcelCreator implements Parcelable.Creator<PushContentParcel> {
	@Override
	public PushContentParcel createFromParcel(Parcel source) {
		return new PushContentParcel(source);
	}

	@Override
	public PushContentParcel[] newArray(int size) {
		return new PushContentParcel[size];
	}
}
