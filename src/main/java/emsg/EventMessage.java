/*
 * An immutable value holding one event message (scheme URI, value, timescale, id and payload
 * bytes) as an ExoPlayer metadata entry that can cross process boundaries as a Parcel.
 * writeToParcel and the Parcel constructor handle the fields in the same order, so changing one
 * without the other garbles unparcelling. Equality compares all five fields, the byte array by
 * content. The hash is computed on first use and cached in a mutable field.
 */
package emsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;

public final class EventMessage implements Metadata.Entry {
    public static final Parcelable.Creator<EventMessage> CREATOR = new Parcelable.Creator<EventMessage>() {
        @Override
        public EventMessage createFromParcel(Parcel in) {
            return new EventMessage(in);
        }

        @Override
        public EventMessage[] newArray(int size) {
            return new EventMessage[size];
        }
    };
    /**
     * Cache for hashCode, where 0 means not yet computed; a message whose real hash is 0 is simply
     * recomputed on each call.
     */
    public int hash;
    public final String schemeIdUri;
    public final long id;
    /**
     * Stored as passed in, so changing the array afterwards leaves a cached hash out of step with
     * equals.
     */
    public final byte[] messageData;
    public final long timescale;
    public final String value;

    public EventMessage(String schemeIdUri, String value, long timescale, long id, byte[] messageData) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.timescale = timescale;
        this.id = id;
        this.messageData = messageData;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class match, so equals stays symmetric; null strings compare equal through
        // Util.areEqual.
        if (obj == null || EventMessage.class != obj.getClass()) {
            return false;
        }
        EventMessage eventMessage = (EventMessage) obj;
        return this.timescale == eventMessage.timescale && this.id == eventMessage.id && Util.areEqual(this.schemeIdUri, eventMessage.schemeIdUri) && Util.areEqual(this.value, eventMessage.value) && Arrays.equals(this.messageData, eventMessage.messageData);
    }

    @Override
    public final int hashCode() {
        if (this.hash == 0) {
            String scheme = this.schemeIdUri;
            int valueHash = 0;
            // Folds the fields as 17, then times 31 plus each field's hash in turn; e.g. null
            // scheme and value, timescale 1, id 0, null data give ((527*31)*31 + 1)*31*31 =
            // 486696528.
            int schemeHash = (527 + (scheme != null ? scheme.hashCode() : 0)) * 31;
            String text = this.value;
            if (text != null) {
                valueHash = text.hashCode();
            }
            long scale = this.timescale;
            long eventId = this.id;
            // Each long is folded to an int by XOR of its high and low 32 bits, matching
            // Long.hashCode.
            this.hash = Arrays.hashCode(this.messageData) + ((((((schemeHash + valueHash) * 31) + ((int) (scale ^ (scale >>> 32)))) * 31) + ((int) ((eventId >>> 32) ^ eventId))) * 31);
        }
        return this.hash;
    }

    @Override
    public final String toString() {
        // Timescale and payload bytes are left out of the text.
        return "EMSG: scheme=" + this.schemeIdUri + ", id=" + this.id + ", value=" + this.value;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.schemeIdUri);
        parcel.writeString(this.value);
        parcel.writeLong(this.timescale);
        parcel.writeLong(this.id);
        parcel.writeByteArray(this.messageData);
    }

    /**
     * Reads must follow the write order exactly: scheme, value, timescale, id, then the byte
     * array.
     */
    public EventMessage(Parcel parcel) {
        this.schemeIdUri = parcel.readString();
        this.value = parcel.readString();
        this.timescale = parcel.readLong();
        this.id = parcel.readLong();
        this.messageData = parcel.createByteArray();
    }
}
