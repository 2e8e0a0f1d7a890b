/*
 * Backs RasterCanvas with an Android Bitmap and Canvas. resize must run before any other call,
 * because it creates both lateinit fields. Each clipPath saves canvas state, even for a null path,
 * and reset restores it, so the two are called in pairs.
 */
package com.brivitra.patientengagement.svgrasterizer.platform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.brivitra.patientengagement.svgrasterizer.RasterCanvas

public class AndroidCanvas: RasterCanvas {
    public lateinit var bitmap:Bitmap
    public lateinit var canvas:Canvas

    override fun getWidth(): Int {
        return canvas.width
    }

    override fun getHeight(): Int {
        return canvas.height
    }

    override fun drawPath(path:Path, paint: Paint) {
        canvas.drawPath(path, paint)
    }

    override fun clipPath(path: Path?) {
        canvas.save()
        if(path != null) {
            canvas.clipPath(path)
        }
    }

    override fun reset() {
        canvas.restore()
    }

    override fun toBitmap(): Bitmap {
        return bitmap
    }

    override fun resize(width: Int, height: Int) {
        // Replaces any previous bitmap, so earlier drawing is discarded.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap)
    }
}
