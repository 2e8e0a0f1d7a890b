/*
 * Wraps a bitmap for Gson as JPEG bytes at quality 50, stored as ints from 0 to 255 along with a
 * "JPG" file type. The bitmap itself is transient, so only the encoded data is serialized. A null
 * bitmap leaves the data null.
 */
package epic.mychart.android.library.personalize;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.utilities.ActivityUtils;

import java.io.ByteArrayOutputStream;

class PersonalPhoto {

    @SerializedName("FileType")
    private String _fileType;

    @SerializedName("Data")
    private int[] _data;

    private transient Bitmap bitmap;

    PersonalPhoto(Bitmap bitmap) {

        this.bitmap = bitmap;
        this._fileType = "JPG";

        if (null != bitmap) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            byte[] byteArray = outputStream.toByteArray();
            ActivityUtils.closeQuietly(outputStream);

            this._data = new int[byteArray.length];

            for (int i = 0; i < byteArray.length; i++) {

                // Masking turns the signed byte into 0–255; for example, byte -1 becomes 255.
                this._data[i] = (byteArray[i] & 0xff);
            }
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
