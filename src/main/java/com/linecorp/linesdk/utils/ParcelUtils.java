/*
 * Writes and reads nullable Date and enum values in a Parcel, where the writes and reads must come
 * in the same order. A null date is written as -1, so a Date whose getTime() is -1 also reads back
 * as null. Enums travel by name, so Enum.valueOf throws IllegalArgumentException if the name read
 * is not a constant of enumType.
 */
package com.linecorp.linesdk.utils;

import android.os.Parcel;

import java.util.Date;

public final class ParcelUtils {
    private static final long TIME_NONE = -1;

    private ParcelUtils() {
    }

    public static void writeDate(Parcel dest, Date val) {
        dest.writeLong(val != null ? val.getTime() : TIME_NONE);
    }

    public static Date readDate(Parcel in) {
        long time = in.readLong();
        return (time != TIME_NONE) ? new Date(time) : null;
    }

    public static <T extends Enum> void writeEnum(Parcel dest, T val) {
        dest.writeString(val != null ? val.name() : null);
    }

    public static <T extends Enum<T>> T readEnum(Parcel in, Class<T> enumType) {
        String enumName = in.readString();
        return (enumName != null) ? Enum.valueOf(enumType, enumName) : null;
    }
}
