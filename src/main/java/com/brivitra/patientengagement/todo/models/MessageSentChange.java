/*
 * Records a sent-message change: its change action type, whether single-recipient info is
 * available, and the provider contacted. The Parcel constructor and writeToParcel move these three
 * values in the same order: the type's int value, a one-element boolean array, then the provider.
 * CREATOR rebuilds an object through that constructor.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class for getting Provider contacted
 */

public class MessageSentChange extends ChangeAction implements Parcelable {

    EscalationProvider provider;

    private boolean singleRecipientInfoAvailable;


    public MessageSentChange() {
    }

    public MessageSentChange(ChangeActionType a, boolean b, EscalationProvider p) {
        super(a);
        singleRecipientInfoAvailable = b;
        provider = p;
    }

    /**
     * Sets the inherited changeActionType straight from the stored int rather than through the
     * super constructor.
     */
    public MessageSentChange(Parcel p) {
        changeActionType = ChangeActionType.fromInt(p.readInt());
        boolean values[] = new boolean[1];
        p.readBooleanArray(values); //Note: the order of reading in matters, and must equal the order of writing out
        singleRecipientInfoAvailable = values[0];
        provider = p.readParcelable(EscalationProvider.class.getClassLoader());
    }

    public EscalationProvider getProvider(){
        return provider;
    }
    public boolean isSingleRecipientInfoAvailable(){
        return singleRecipientInfoAvailable;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int a) {
        // The type goes out as its int value so the Parcel constructor can map it back with
        // ChangeActionType.fromInt.
        p.writeInt(changeActionType.getValue());
        boolean values[] = new boolean[1];
        values[0] = singleRecipientInfoAvailable;
        p.writeBooleanArray(values);
        p.writeParcelable(provider, a);

    }

    public static final Parcelable.Creator<MessageSentChange> CREATOR
            = new Parcelable.Creator<MessageSentChange>()
    {
        public MessageSentChange createFromParcel(Parcel in)
        {
            return new MessageSentChange(in);
        }
        public MessageSentChange[] newArray(int size)
        {
            return new MessageSentChange[size];
        }
    };
}
