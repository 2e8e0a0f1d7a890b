package epic.mychart.android.library.general

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.UiUtil

import epic.mychart.android.library.api.interfaces.IWPPersonPhotoListener
import epic.mychart.android.library.general.theme.BrandedTheme
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.ViewHelper

/**
 * Helper to perform operations on a given person's photo.
 */
object PersonPhotoHelper {

    /**
     * Loads the given person's photo. If a listener is given, the photo is also loaded asynchronously and the
     * listener is told the result. Returns the cached photo, drawn into the person's icon if [fallbackToIcon]
     * is set, or null if there is no context.
     *
     * @param context         Context Context used to load the photo.
     * @param person          MyChartPerson Person whose photo we desire.
     * @param fallbackToIcon  boolean Whether to fall back to the person's icon.
     * @param listener        IImageLoaderListener Listener to obtain the loaded picture.
     * @return Bitmap
     */
    @JvmStatic
    fun getPhoto(
        context: Context?,
        person: MyChartPerson,
        fallbackToIcon: Boolean,
        listener: IImageLoaderListener?
    ): Bitmap? {
        // Without a context nothing is loaded and the listener is never called.
        if (context == null) return null
        if (listener != null) {
            // This asynchronous load runs alongside the synchronous cache lookup below, so a
            // caller can get a cached bitmap now and a callback later.
            ImageLoader.loadImage(
                context,
                PersonPhotoDataSource(person, person.photoBlobResourceTicket, person.photo),
                object : IImageLoaderListener {
                    override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource?) {
                        listener.onImageLoaded(image, source)
                    }

                    override fun onImageLoadFailed(source: IImageDataSource) {
                        // On failure a 150dp icon is built from the person's color and nickname
                        // with no photo and reported as loaded. With fallbackToIcon set, the
                        // listener therefore never sees a failure.
                        if (fallbackToIcon) {
                            val icon = UiUtil.createPersonIcon(
                                context,
                                null,
                                person.getColor(context),
                                person.nickname,
                                UiUtil.convertDpToPx(context, 150f).toInt()
                            )
                            listener.onImageLoaded(BitmapDrawable(context.resources, icon), source)
                        } else {
                            listener.onImageLoadFailed(source)
                        }
                    }
                })
        }
        // Returns null when nothing is cached and fallbackToIcon is off.
        return createPhotoBitmap(context, person, fallbackToIcon)
    }

    /**
     * Light wrapper on getPhoto that reports the result to the given IWPPersonPhotoListener.
     *
     * @param context        Context Context used to load the photo.
     * @param person         MyChartPerson Person whose photo we desire.
     * @param fallbackToIcon boolean Whether to fall back to the person's icon.
     * @param listener       IWPPersonPhotoListener Listener which has the bitmapLoaded or bitmapFailedToLoad methods called.
     * @return Bitmap
     */
    @JvmStatic
    fun getPhoto(
        context: Context?,
        person: MyChartPerson,
        fallbackToIcon: Boolean,
        listener: IWPPersonPhotoListener?
    ): Bitmap? {
        // A listener object is always passed, so the asynchronous load starts even when listener
        // is null. In that case the results are dropped.
        return getPhoto(context, person, fallbackToIcon, object : IImageLoaderListener {
            override fun onImageLoadFailed(source: IImageDataSource) {
                listener?.onBitmapFailedToLoad()
            }

            override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource?) {
                listener?.onBitmapLoaded(image.bitmap)
            }
        })
    }

    /**
     * Returns the appropriate color for the profile pic if the person has no photo from the api.
     */
    fun getColor(context: Context, person: MyChartPerson): Int {
        // Theme colors apply only when the server supports the home page feature and has a theme.
        // Otherwise the color comes from the account ID.
        return if (WebServer.instance
                ?.isFeatureAvailable(SupportedFeature.HOME_PAGE) == true
        ) {
            val theme = WebServer.instance?.themeInstance
            theme?.getPersonColor(context, person.colorIndex) ?: ViewHelper.resolveColor(
                context, person.accountId
            )
        } else ViewHelper.resolveColor(context, person.accountId)
    }

    /**
     * Returns the appropriate color for text for the profile pic if the person has no photo from the api.
     */
    fun getTextColor(context: Context, person: MyChartPerson): Int {
        return if (WebServer.instance
                ?.isFeatureAvailable(SupportedFeature.HOME_PAGE) == true
        ) {
            val theme = WebServer.instance?.themeInstance
            // Without a theme text color, the fallback is the account color darkened.
            theme?.getPersonTextColor(context, person.colorIndex)
                ?: BrandedTheme.darkenColor(
                    ViewHelper.resolveColor(
                        context, person.accountId
                    )
                )
        } else ViewHelper.resolveColor(context, person.accountId)
    }

    /**
     * Gets the person's cached photo for the current theme, drawn into the person's icon if [fallbackToIcon] is set.
     *
     * @param context        Context Context used to get the theme & res.
     * @param person         MyChartPerson Used to obtain the bytes for the person's photo.
     * @param fallbackToIcon boolean Is this a photo which will fall back to an icon?
     * @return Bitmap Cached Bitmap for the given photo.
     */
    private fun createPhotoBitmap(
        context: Context,
        person: MyChartPerson,
        fallbackToIcon: Boolean
    ): Bitmap? {
        val photoDataSource = PersonPhotoDataSource(
            person, person.photoBlobResourceTicket, person.photo
        )
        var icon = ImageLoader.getCachedBitmap(photoDataSource, WebServer.getCurrentTheme())
        if (fallbackToIcon)
            // The cached photo, possibly null, is passed in, so one 150dp icon is built whether or
            // not a photo is cached.
            icon = UiUtil.createPersonIcon(
                context,
                icon,
                person.getColor(context),
                person.nickname,
                UiUtil.convertDpToPx(context, 150f).toInt()
            )
        return icon
    }
}
