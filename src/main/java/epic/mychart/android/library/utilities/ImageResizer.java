package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.customobjects.StoredFile;

import java.util.Map;

/**
 * Intents that hand an image or file to another app.
 */
public final class ImageResizer {
    private ImageResizer() {
    }

    /** @return an intent viewing the uri in another app, of the given MIME type when one is given */
    public static Intent getViewIntent(Uri uri, @Nullable String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mimeType == null) {
            intent.setData(uri);
        } else {
            intent.setDataAndType(uri, mimeType);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * @return an intent asking an image editor to crop the image to width x height into a new
     * temporary file (its provider uri is the "output" extra and a key of outputFiles), or null when
     * no file can be made or no app can crop
     */
    @Nullable
    public static Intent createCropIntent(Context context, Uri source, int width, int height, Map<String, StoredFile> outputFiles, boolean returnData) {
        StoredFile output = new StoredFile(context, FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, "jpg");
        if (!output.hasFile()) {
            return null;
        }
        Uri outputUri = output.getProviderUri(context);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("return-data", returnData);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        outputFiles.put(outputUri.toString(), output);
        return intent;
    }
}
