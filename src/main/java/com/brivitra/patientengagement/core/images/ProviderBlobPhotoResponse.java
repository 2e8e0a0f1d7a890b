package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to GetProviderBlobPhoto: either the photo itself (Base64) or a ticket for the blob
 * resource that holds it, which ImageLoader then downloads and hands back through setBlobData.
 */
public class ProviderBlobPhotoResponse {

    @SerializedName("Photo")
    private String photo;

    @SerializedName("BlobTicket")
    private String blobTicket;

    @SerializedName("IsBlobUnavailable")
    private boolean blobUnavailable;

    @Nullable
    private transient byte[] blobData;

    @Nullable
    public String getBlobTicket() {
        return blobTicket;
    }

    public boolean isBlobUnavailable() {
        return blobUnavailable;
    }

    public void setBlobData(@Nullable byte[] blobData) {
        this.blobData = blobData;
    }

    /**
     * @return The photo from the downloaded blob, else from the response itself; null when there is
     * none or it is no image.
     */
    @Nullable
    public BitmapDrawable createDrawable(Context context) {
        byte[] data = blobData;
        if (data == null && photo != null && !photo.isEmpty()) {
            try {
                data = Base64.decode(photo, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        if (data == null || data.length == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }
}
