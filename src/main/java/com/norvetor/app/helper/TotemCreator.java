/*
 * Parcelable.Creator that rebuilds TotemHelper.Totem objects from a Parcel. The raw-typed
 * overrides delegate to the typed helpers, and the Totem constructor must read fields in the same
 * order they were written.
 */
package com.norvetor.app.helper;

import android.os.Parcel;
import android.os.Parcelable;

final class TotemCreator implements Parcelable.Creator {
	public TotemHelper.Totem parseTotem(Parcel parcel) {
		return new TotemHelper.Totem(parcel);
	}

	public TotemHelper.Totem[] allocateTotems(int size) {
		return new TotemHelper.Totem[size];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return parseTotem(in);
	}

	@Override
	public Object[] newArray(int size) {
		return allocateTotems(size);
	}
}
