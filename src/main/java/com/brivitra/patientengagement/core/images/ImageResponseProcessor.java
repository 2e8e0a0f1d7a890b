// Decodes an image answer sampled down to the requested size (for images too large to decode whole).
package com.brivitra.patientengagement.core.images;

import android.graphics.Bitmap;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

public class ImageResponseProcessor implements IWebResponseProcessor<BitmapUtil.DecodedBitmap> {

    @Nullable
    private final BitmapUtil.DecodedBitmap m_previous;
    @Nullable
    private final Size m_targetSize;

    /**
     * @param previous   the undecoded answer of an earlier pass; its bytes are used when the new answer is empty
     * @param targetSize the size to sample down to
     */
    public ImageResponseProcessor(@Nullable BitmapUtil.DecodedBitmap previous, @Nullable Size targetSize) {
        m_previous = previous;
        m_targetSize = targetSize;
    }

    @Nullable
    @Override
    public BitmapUtil.DecodedBitmap getResponse(@NonNull InputStream inputStream, @NonNull Map<?, ?> headerFields) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        byte[] data = out.toByteArray();
        if (data.length == 0 && m_previous != null && m_previous.getData() != null) {
            data = m_previous.getData();
        }
        int maxSize = m_targetSize != null ? Math.max(m_targetSize.getWidth(), m_targetSize.getHeight()) : 0;
        Bitmap bitmap = BitmapUtil.decodeScaledBitmap(data, maxSize);
        return bitmap != null ? new BitmapUtil.DecodedBitmap(bitmap) : null;
    }

    @Nullable
    @Override
    public String getMimeType() {
        return "image/*";
    }
}
