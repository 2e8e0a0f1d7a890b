package epic.mychart.android.library.customobjects;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.MimeTypeHelper;
import epic.mychart.android.library.utilities.TextHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StoredFile implements Parcelable {
    /**
     * Null when the constructor could not create the file; hasFile and both Uri getters key off
     * this.
     */
    private File file;
    private Uri fileUri;
    private Uri providerUri;

    public StoredFile(Context context, FileUtil.FileType fileType, String extension) {
        // The name is the current time in milliseconds; a non-empty extension such as " jpg "
        // becomes a dot plus the trimmed, normalized text, and an empty one adds no dot.
        String fileName = System.currentTimeMillis() + "";
        String fileExt = TextHelper.isEmpty(extension) ? "" : "." + TextHelper.normalizeString(extension.trim());

        File storageDir = getStorageDir(context, fileType);
        File localFile = new File(storageDir, fileName + fileExt);

        try {
            // An IOException leaves file null, which callers must check with hasFile before using
            // the object.
            localFile.createNewFile();
            file = localFile;
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns null when the destination file cannot be created, the resolver gives no descriptor,
     * or any IOException occurs during the copy; otherwise returns the new file.
     */
    public static StoredFile copyFromUri(Context context, FileUtil.FileType fileType, Uri uri) {
        //Get the file extension
        String extension = MimeTypeHelper.getFileExtension(context, uri);

        //Create the file, copy the data
        StoredFile successfulFile = null;
        StoredFile newFile = new StoredFile(context, fileType, extension);
        if (newFile.hasFile()) {
            ContentResolver resolver = context.getContentResolver();
            FileOutputStream outputStream = null;
            AssetFileDescriptor attachment = null;
            InputStream inputStream = null;
            try {
                attachment = resolver.openAssetFileDescriptor(uri, "r");
                if (attachment != null) {
                    inputStream = attachment.createInputStream();
                    outputStream = new FileOutputStream(newFile.getFile());

                    // Attempt to rotate the file if it's a compressible image
                    boolean rotationSucceeded = false;
                    // The image type is chosen by the extension MimeTypeHelper reports, not by the
                    // file contents.
                    boolean isJPEG = extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg");
                    boolean isPNG = extension.equalsIgnoreCase("png");
                    // readExifOrientation opens its own descriptor, so inputStream is still at its
                    // start when it is decoded.
                    if (isJPEG || isPNG) {
                        // Read the orientation information
                        int imageOrientation = readExifOrientation(context, uri);
                        // decodeStream consumes the input stream, so if compression then fails,
                        // the byte-copy fallback reopens the source and the output file.
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        bitmap = rotateBitmap(bitmap, imageOrientation);
                        if (bitmap != null) {
                            Bitmap.CompressFormat fileFormat = isJPEG ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
                            // Write out with quality 50 to save space and time
                            boolean result = bitmap.compress(fileFormat, 50, outputStream);
                            // A false result from compress leaves rotationSucceeded false and
                            // sends the image to the byte-copy fallback.
                            if (result) {
                                rotationSucceeded = true;
                            }
                        }
                    }

                    // As a fall-back, simply perform the byte copy
                    if (!rotationSucceeded) {
                        // Only the image path has consumed the streams; for other types the
                        // original, still unread streams are used directly.
                        if (isJPEG || isPNG) {
                            ActivityUtils.closeQuietly(outputStream);
                            ActivityUtils.closeQuietly(inputStream);
                            ActivityUtils.closeQuietly(attachment);
                            attachment = resolver.openAssetFileDescriptor(uri, "r");
                            if (attachment == null) {
                                throw new IOException("Unable to reopen " + uri);
                            }
                            inputStream = attachment.createInputStream();
                            // A new FileOutputStream truncates the file, discarding any partial
                            // compressed output before the raw copy.
                            outputStream = new FileOutputStream(newFile.getFile());
                        }
                        byte[] mByte = new byte[8192];
                        int count;
                        // Copies in 8192-byte chunks until read returns -1 at end of stream.
                        while ((count = inputStream.read(mByte)) > 0) {
                            outputStream.write(mByte, 0, count);
                        }
                    }

                    successfulFile = newFile;
                }
            } catch (IOException e) {
                    successfulFile = null;
            } finally {
                // Closes the streams on every path, including the ones the fallback reopened.
                ActivityUtils.closeQuietly(outputStream);
                ActivityUtils.closeQuietly(inputStream);
                ActivityUtils.closeQuietly(attachment);
            }
        }
        return successfulFile;
    }

    /**
     * Return an ExifInterface orientation integer corresponding to the given URI
     * @param context Passed to ContentResolver
     * @param imageUri Uri of the file to read
     * @return ExifInterface orientation
     */
    private static int readExifOrientation(Context context, Uri imageUri) {
        ContentResolver resolver = context.getContentResolver();
        AssetFileDescriptor attachment = null;
        InputStream inputStream = null;
        // Returned unchanged when reading fails, so the image is then treated as upright.
        int imageOrientation = ExifInterface.ORIENTATION_NORMAL;

        try {
            attachment = resolver.openAssetFileDescriptor(imageUri, "r");
            // Read the image orientation
            inputStream = attachment.createInputStream();
            ExifInterface exifInterface = new ExifInterface(inputStream);
            imageOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ActivityUtils.closeQuietly(inputStream);
            ActivityUtils.closeQuietly(attachment);
        }

        return imageOrientation;
    }

    /**
     * Rotate the given bitmap given an ExifInterface orientation
     * @param bitmap bitmap a bitmap to rotate
     * @param orientation the ExifInterface orientation
     * @return a bitmap rotated according to the given orientation
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        // Only the three pure rotations are handled; any other EXIF value, mirrored ones included,
        // leaves the identity matrix.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }

        // A null bitmap from a failed decode is returned as null for the caller's null check.
        // The identity matrix still produces a new bitmap.
        if (bitmap == null) {
            return null;
        }
        // Filtering is on, so rotated pixels are smoothed rather than sampled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Directory lookup and creation are delegated to FileUtil for the given file type.
     */
    public static File getStorageDir(Context context, FileUtil.FileType fileType) {
        return FileUtil.getOrCreateDirectory(context, fileType);
    }

    protected StoredFile(Parcel in) {
        // Reads in the same order writeToParcel writes: file as Serializable, then fileUri, then
        // providerUri.
        file = (File)in.readSerializable();
        fileUri = (Uri)in.readParcelable(Uri.class.getClassLoader());
        providerUri = (Uri)in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(file);
        dest.writeParcelable(fileUri, flags);
        dest.writeParcelable(providerUri, flags);
    }

    Uri getFileUri() {
        if (file == null) {
            return null;
        }
        if (fileUri == null) {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    public Uri getProviderUri(Context context) {
        if (file == null) {
            return null;
        }
        // The first caller's context decides the FileProvider authority of the cached Uri; later
        // calls return it without consulting their own context.
        if (providerUri == null) {
            providerUri = FileProvider.getUriForFile(
                    context, FileUtil.getFileProviderAuthority(context), file
            );
        }
        return providerUri;
    }

    public File getFile() {
        return file;
    }

    public boolean hasFile() {
        return file != null;
    }

    public static final Creator<StoredFile> CREATOR = new Creator<StoredFile>() {
        @Override
        public StoredFile createFromParcel(Parcel in) {
            return new StoredFile(in);
        }

        @Override
        public StoredFile[] newArray(int size) {
            return new StoredFile[size];
        }
    };
}
