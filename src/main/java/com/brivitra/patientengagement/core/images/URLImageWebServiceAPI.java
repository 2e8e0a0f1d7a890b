/*
 * Builds GET requests that download an image from a URL and decode it into a DecodedBitmap.
 * getImage sets up the WebService with the shared user agent and the GET request processor. It
 * also attaches a response processor that reads the whole stream into bytes and hands them to
 * decode. decode samples the image down to the larger side of the target size when one is given,
 * and returns null when the bytes do not decode as an image.
 */
package com.brivitra.patientengagement.core.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Fetches an image from its URL (GET) and decodes it: sampled down to the target size when one is
 * given, at full size otherwise.
 */
public class URLImageWebServiceAPI {

    /**
     * Created on the first getInstance call; the class holds no other state.
     */
    private static URLImageWebServiceAPI instance = null;

    public static URLImageWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new URLImageWebServiceAPI();
        }
        return instance;
    }

    public WebService<BitmapUtil.DecodedBitmap> getImage(@NonNull String url, @Nullable final Size targetSize) {
        WebService<BitmapUtil.DecodedBitmap> request = new WebService<>(true);
        request.setUrl(url);
        request.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        request.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
        request.setResponseProcessor(new IWebResponseProcessor<BitmapUtil.DecodedBitmap>() {
            @Override
            public BitmapUtil.DecodedBitmap getResponse(@NonNull InputStream inputStream, @NonNull Map<?, ?> headerFields) throws Exception {
                // The body is fully read before decoding starts, so the decoder always works on a
                // complete byte array rather than a partial stream.
                return decode(readBytes(inputStream), targetSize);
            }

            @Nullable
            @Override
            public String getMimeType() {
                return "image/*";
            }
        });
        return request;
    }

    @Nullable
    private static BitmapUtil.DecodedBitmap decode(@NonNull byte[] data, @Nullable Size targetSize) {
        // For a 300×200 target the limit passed is 300, the larger side; with no target the image
        // is decoded at its own full size.
        Bitmap bitmap = targetSize != null
                ? BitmapUtil.decodeScaledBitmap(data, Math.max(targetSize.getWidth(), targetSize.getHeight()))
                : BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap != null ? new BitmapUtil.DecodedBitmap(bitmap) : null;
    }

    @NonNull
    private static byte[] readBytes(@NonNull InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Reads in 8 KB chunks until read returns -1, so the whole body sits in memory before it
        // is decoded.
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
