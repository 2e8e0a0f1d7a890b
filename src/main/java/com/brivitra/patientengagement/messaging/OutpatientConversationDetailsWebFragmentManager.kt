/*
 * Configures the conversation details web view and records whether the message is a conversation
 * or a legacy message. The type is written into the argument bundle at construction and read back
 * by restoreArguments. It alone decides remote organization support, because the external flag
 * passed to the base class is fixed to false.
 */
package com.brivitra.patientengagement.messaging

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.brivitra.patientengagement.core.compat.getParcelableCompat

/**
 * An [OutpatientConversationWebViewFragmentManager] for a [OutpatientConversationMode.DETAILS] web view fragment.
 */
class OutpatientConversationDetailsWebFragmentManager(private var messageType: MessageType? = null) : OutpatientConversationWebViewFragmentManager(OutpatientConversationMode.DETAILS, false) {
    companion object{
        private const val messageTypeKey = "KEY_MESSAGE_TYPE"
    }

    /**
     * Parceled as its int value; an int that matches no entry makes createFromParcel throw
     * NoSuchElementException from first.
     */
    enum class MessageType(val value : Int) : Parcelable {
        CONVERSATION(0),
        LEGACY_MESSAGE(1);

        override fun describeContents(): Int { return 0 }
        override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.writeInt(value) }
        companion object CREATOR : Parcelable.Creator<MessageType> {
            override fun createFromParcel(parcel: Parcel): MessageType {
                val value = parcel.readInt()
                return entries.first { it.value == value }
            }
            override fun newArray(size: Int): Array<MessageType?> { return arrayOfNulls(size) }
        }
    }

    init {
        this.bundle.putParcelable(messageTypeKey, messageType)
    }

    /**
     * A bundle without the key leaves the constructor value in place.
     */
    override fun restoreArguments(args: Bundle?) {
        super.restoreArguments(args)
        args?.getParcelableCompat(messageTypeKey, MessageType::class.java)?.let {
            this.messageType = it
        }
    }

    override fun isRemoteOrganizationSupported(): Boolean {
        return this.messageType == MessageType.CONVERSATION
    }
}
