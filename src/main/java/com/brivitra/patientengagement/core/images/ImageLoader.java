package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.util.Size;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI;
import com.brivitra.patientengagement.core.utilities.documents.IBlobResourceWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A helper class to retrieve an image resource from different image sources.  This functions roughly as an image cache, except that it will
 * also cache "missing" urls (urls that failed once) and will deploy one web service request when loading the same url to several image views at once.
 */
public class ImageLoader {

    // The minimum size to load an image
    // Only worry about using this minimum size when loading provider photos - otherwise just load the full image
    private static final Size DEFAULT_SIZE = new Size(400, 400);

    // Use an eighth of the available memory (in KB) for the image cache
    private static final int MAX_MEMORY_KB = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * For example, a 256 MB heap gives 262144 KB, so the cache gets 32768 units. The cache's
     * sizeOf measures each entry in KB, so this limits the memory held by cached bitmaps.
     */
    private static final int CACHE_SIZE = MAX_MEMORY_KB / 8;

    // Services
    private static URLImageWebServiceAPI urlImageWebService = URLImageWebServiceAPI.getInstance();
    /**
     * These are not final, so tests or callers in the package could swap them.
     */
    private static IBlobImageWebServiceAPI blobImageWebService = GeneratedBlobImageWebServiceAPI.getInstance();
    private static final IBlobResourceWebServiceAPI blobResourceWebService = GeneratedBlobResourceWebServiceAPI.getInstance();

    //Caches
    //----------

    //Memory cache of loaded images, by cache key
    private static LruCache memoryCache = new LruCache(CACHE_SIZE) {
        @Override
        protected int sizeOf(Object key, Object value) {
            Bitmap bitmap = ((BitmapDrawable) value).getBitmap();
            return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
        }
    };

    //Hashset for missing urls
    private static HashSet missingUrls = new HashSet();
    /**
     * Provider IDs whose blob photo failed once. hasLoadableSource rejects them afterward for the
     * rest of the process.
     */
    private static HashSet unavailableProviderIds = new HashSet();

    //List of pending requests, shared by redundant loads of the same source
    private static final List pendingRequests = new ArrayList();

    //Interface for image load result callback
    //----------

    /**
     * The listener which will be notified of the results of a loadImage() call.
     */
    public interface ILoadingListener {
        void onLoaded(BitmapDrawable bitmapDrawable);

        void onFailure();
    }

    /**
     * The downloaded bytes are stored on the response before building the drawable, so
     * createDrawable sees the blob data.
     */
    private static void handleBlobPhotoBytes(ProviderBlobPhotoResponse response, Context context, ILoadingListener listener, byte[] bytes) {
        response.setBlobData(bytes);
        BitmapDrawable drawable = response.createDrawable(context);
        if (drawable != null) {
            listener.onLoaded(drawable);
        } else {
            listener.onFailure();
        }
    }

    private static void onBlobPhotoFailed(ILoadingListener listener, WebServiceFailedException
            wsfe) {
        listener.onFailure();
    }

    private static void handleProviderPhotoResponse(
            ILoadingListener listener,
            IOrganizationInfo orgInfo,
            PatientContext patientContext,
            Context context,
            ProviderBlobPhotoResponse response) {

        if (response == null) {
            listener.onFailure();
        } else {
            // The blob is downloaded only when it is not flagged unavailable and a ticket exists.
            // Otherwise the response's own data is used.
            if (!response.isBlobUnavailable() && !StringUtils.isBlank(response.getBlobTicket())) {
                // We have a blob to download.
                String externalOrgId = orgInfo != null && orgInfo.isExternal() ? orgInfo.getOrganizationID() : null;

                // Try to download the blob
                IWebService<byte[]> getBlobResourceRequest = GeneratedBlobResourceWebServiceAPI.getInstance()
                        .getBlobResource(patientContext, response.getBlobTicket(), externalOrgId);
                getBlobResourceRequest.setCompleteListener(bytes -> handleBlobPhotoBytes(response, context, listener, bytes))
                        .setErrorListener(wsfe -> onBlobPhotoFailed(listener, wsfe))
                        .run();
            } else {
                // No blob to download, build the drawable from the response itself
                BitmapDrawable drawable = response.createDrawable(context);
                if (drawable != null) {
                    listener.onLoaded(drawable);
                } else {
                    listener.onFailure();
                }
            }
        }
    }

    private static void onProviderPhotoFailed(ILoadingListener listener, WebServiceFailedException wsfe) {
        listener.onFailure();
    }

    private static void handleDecodedBitmap(Context context, ILoadingListener listener, BitmapUtil.DecodedBitmap decodedBitmap) {
        if (decodedBitmap != null && decodedBitmap.isDecoded()) {
            listener.onLoaded(new BitmapDrawable(context.getResources(), decodedBitmap.getBitmap()));
        } else {
            listener.onFailure();
        }
    }

    private static void handleImageWebResponse(ILoadingListener listener, Context context,
                                               WebService<BitmapUtil.DecodedBitmap> webService, Size targetSize, BitmapUtil.DecodedBitmap decodedBitmap) {
        if (decodedBitmap == null) {
            listener.onFailure();
        } else if (decodedBitmap.isDecoded()) {
            // No sampling needed
            listener.onLoaded(new BitmapDrawable(context.getResources(), decodedBitmap.getBitmap()));

        } else if (decodedBitmap.needsSampling()) {
            // The decodedBitmap needs to be sampled down to the requested size
            ImageResponseProcessor processor = new ImageResponseProcessor(decodedBitmap, targetSize);
            // The same request is run a second time, with a processor that samples to targetSize,
            // because the first pass did not produce a decoded bitmap.
            webService.setResponseProcessor(processor);
            webService.setCompleteListener(decoded -> handleDecodedBitmap(context, listener, decoded));
            webService.run();

        } else {
            // A result that is neither decoded nor in need of sampling counts as a failure.
            listener.onFailure();
        }
    }

    private static void onImageWebFailed(ILoadingListener listener, WebServiceFailedException wsfe) {
        listener.onFailure();
    }


    //General image load static methods
    //--------------------------------------

    /**
     * Loads the organization's logo (its image URL) and reports the result to the listener.
     */
    public static void loadOrganizationLogo(Context context, com.brivitra.patientengagement.core.model.PEOrganizationInfo organization,
                                            final IImageLoaderListener listener) {
        loadImage(context, organization, listener);
    }

    /**
     * Loads the organization's logo into the image view; on failure the view keeps what it shows.
     */
    public static void loadOrganizationLogo(Context context, com.brivitra.patientengagement.core.model.PEOrganizationInfo organization,
                                            final android.widget.ImageView imageView) {
        loadImage(context, organization, new IImageLoaderListener() {
            @Override
            public void onImageLoadFailed(IImageDataSource source) {
            }

            @Override
            public void onImageLoaded(BitmapDrawable drawable, IImageDataSource source) {
                imageView.setImageDrawable(drawable);
            }
        });
    }

    /**
     * Loads an image from the given data source and reports the results to the listener.
     * <p>
     * {@link #canLoadImage(IImageDataSource)} can be used beforehand to determine whether the image can even be loaded according to the data source type.
     *
     * @param context The caller activity's context.
     * @param source Where to retrieve the image the data from.
     * @param listener The listener which will be notified and called back with the result.
     */
    public static void loadImage(Context context, IImageDataSource source, final IImageLoaderListener listener) {
        loadImageForPatient(context, source, listener, null);
    }

    /**
     * Loads an image from the given data source and reports the results to the listener.
     * <p>
     * {@link #canLoadImage(IImageDataSource)} can be used beforehand to determine whether the image can even be loaded according to the data source type.
     *
     * @param context The caller activity's context.
     * @param source         Where to retrieve the image the data from.
     * @param listener       The listener which will be notified and called back with the result.
     * @param patientContext Patient Context to support BLOB image loading
     */
    public static void loadImageForPatient(final Context context, final IImageDataSource source, final IImageLoaderListener listener, PatientContext patientContext) {

        //Pre check
        if (!canLoadImageForPatient(source, patientContext)) {
            listener.onImageLoadFailed(source);
            return;
        }

        //Check from cache
        // We can grab the theme from the local theme cache, since we don't necessarily need to make a network request, we lazy-load the image later
        IPETheme theme = ContextProvider.getCachedTheme();
        // A cache hit returns immediately and never joins or creates a pending request.
        Bitmap cachedBitmap = getCachedBitmap(source, theme);
        if (cachedBitmap != null) {
            listener.onImageLoaded(new BitmapDrawable(context.getResources(), cachedBitmap), source);
            return;
        }

        loadImageFromSource(context, source, theme, new ILoadingListener() {
            @Override
            public void onLoaded(BitmapDrawable bitmapDrawable) {
                // Save to cache
                if (source instanceof ICacheableImageDataSource) {
                    String key = getCacheKey((ICacheableImageDataSource)source);
                    if (!StringUtils.isBlank(key)) {
                        // Only successes are cached, under the same key getCacheKey computes for
                        // lookups.
                        getMemoryCache().put(key, bitmapDrawable);
                    }
                }
                // Notify the target that we succeeded
                listener.onImageLoaded(bitmapDrawable, source);
            }

            @Override
            public void onFailure() {
                // Failures are remembered either by provider ID or by URL, so later canLoad checks
                // reject the source without a network call.
                if (source instanceof IProviderImageDataSource && ((IProviderImageDataSource) source).hasImageOnBlob()) {
                    getUnavailableProviderIds().add(((IProviderImageDataSource) source).getProviderID());
                } else {
                    getMissingUrls().add(source.getImageURL());
                }
                listener.onImageLoadFailed(source);
            }
        }, patientContext);
    }

    private static void loadImageForKey(ImageKeyDataSource imageKeySource, IPETheme theme, ILoadingListener listener) {
        if (theme == null) {
            // No theme, use drawable from imagekeydatasource as our image
            BitmapDrawable drawable = imageKeySource.getDrawable();
            if (drawable != null) {
                listener.onLoaded(drawable);
            } else {
                listener.onFailure();
            }
        } else {
            // If the theme cannot supply the key, the data source's own drawable is used as a
            // fallback.
            theme.getImageForKey(imageKeySource.getImageKey(), new ILoadingListener() {
                @Override
                public void onLoaded(BitmapDrawable bitmapDrawable) {
                    listener.onLoaded(bitmapDrawable);
                }

                @Override
                public void onFailure() {
                    BitmapDrawable imageKeyDrawable = imageKeySource.getDrawable();
                    if (imageKeyDrawable != null) {
                        listener.onLoaded(imageKeyDrawable);
                    } else {
                        listener.onFailure();
                    }
                }
            });
        }
    }

    private static void loadPersonPhoto(final Context context, final PersonPhotoDataSource personPhotoDataSource, final ILoadingListener listener) {
        if (!personPhotoDataSource.hasImageOnBlob()) {
            listener.onFailure();
        } else {
            String resourceId = personPhotoDataSource.getBlobResourceTicket();
            if (StringUtils.isBlank(resourceId)) {
                listener.onFailure();
            } else {

                IApplicationComponentAPI appComponent = ComponentAPIProvider.getDefaultProvider()
                        .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                // The photo is fetched with the user context from the application component, not
                // the patient context.
                if (appComponent == null) {
                    // We need an application component to get an appropriate user context.
                    listener.onFailure();
                    return;
                }
                UserContext userContext = appComponent.getUserContext();
                blobResourceWebService.getUserBlobResource(userContext, resourceId, null)
                        .setCompleteListener(byteArray -> decodeAndDeliver(listener, context, byteArray))
                        .setErrorListener(wsfe -> onPersonPhotoFailed(listener, wsfe))
                        .run();
            }
        }
    }

    private static void loadProviderPhotoFromBlob(
            final Context context,
            final IProviderImageDataSource providerImageDataSource,
            final PatientContext patientContext,
            final ILoadingListener listener) {

        IOrganizationInfo orgInfo = providerImageDataSource.getOrganization();
        String organizationId = orgInfo == null ? null : orgInfo.getOrganizationID();
        boolean isExternal = orgInfo != null && orgInfo.isExternal();

        IWebService<ProviderBlobPhotoResponse> webService = blobImageWebService.createRequest(
                patientContext,
                providerImageDataSource.getProviderID(),
                organizationId,
                isExternal,
                providerImageDataSource.isProviderIdEncrypted(),
                true);

        // The request asks for a thumbnail, so the response normally carries a blob ticket to
        // download.
        webService
                .setCompleteListener(resp -> handleProviderPhotoResponse(listener, orgInfo, patientContext, context, resp))
                .setErrorListener(wsfe -> onProviderPhotoFailed(listener, wsfe))
                .run();
    }

    private static void loadImageFromUrl(
            final Context context,
            final IImageDataSource imageDataSource,
            final ILoadingListener listener,
            final Size targetSize) {
        String url = imageDataSource.getImageURL();
        if (StringUtils.isBlank(url)) {
            listener.onFailure();
        } else {
            final WebService<BitmapUtil.DecodedBitmap> webService = urlImageWebService.getImage(url, targetSize);
            webService.setCompleteListener(decodedBitmap -> handleImageWebResponse(listener, context, webService, targetSize, decodedBitmap));
            webService.setErrorListener(wsfe -> onImageWebFailed(listener, wsfe));
            webService.run();
        }
    }

    /**
     * targetSize is non-null only for provider sources. Other URLs load at full size.
     */
    private static void loadImageFromSource(final Context context, final IImageDataSource imageDataSource, final IPETheme theme, final ILoadingListener listener, final PatientContext patientContext) {
        //Prepare the size, only worry about size when loading provider images
        Size targetSize = imageDataSource instanceof IProviderImageDataSource ? DEFAULT_SIZE : null;

        // Join a pending request for the same source, or register a new one
        ILoadingListener theListener = listener;
        if (imageDataSource instanceof ICacheableImageDataSource) {
            // Looking up and registering a request happen under one lock. This way two concurrent
            // loads of the same source cannot both start a network request.
            synchronized (pendingRequests) {
                RedundantCachedImageRequest alreadyPendingRequest = findPendingRequest((ICacheableImageDataSource)imageDataSource);
                if (alreadyPendingRequest != null) {
                    // The joining caller returns at once and is notified through the existing
                    // request. Its own listener never runs a separate load.
                    alreadyPendingRequest.getWaitingListeners().add(listener);
                    return;
                }

                theListener = createRedundantRequest((ICacheableImageDataSource)imageDataSource, listener);
            }
        }

        if (imageDataSource instanceof ImageKeyDataSource) {
            // We lazy-load the image to our IPETheme
            loadImageForKey((ImageKeyDataSource)imageDataSource, theme, theListener);
        } else if (imageDataSource instanceof IProviderImageDataSource && ((IProviderImageDataSource) imageDataSource).hasImageOnBlob() && patientContext != null) {
            loadProviderPhotoFromBlob(context, (IProviderImageDataSource) imageDataSource, patientContext, theListener);
        } else if (imageDataSource instanceof PersonPhotoDataSource) {
            loadPersonPhoto(context, (PersonPhotoDataSource) imageDataSource, theListener);
        } else {
            loadImageFromUrl(context, imageDataSource, theListener, targetSize);
        }
    }


    //Other utility functions
    //----------

    /**
     * @param orgContext The organization context.
     * @return Whether the given organization context's organization has the org logo enabled feature or not.
     */
    public static boolean isOrgLogoEnabled(OrganizationContext orgContext) {
        if (orgContext != null) {
            IPEOrganization org = orgContext.getOrganization();
            if (org != null) {
                return org.isFeatureAvailable(SupportedFeature.SHOULD_USE_ORG_LOGO_CE);
            }
        }
        return false;
    }

    static LruCache getMemoryCache() {
        return memoryCache;
    }

    static HashSet getUnavailableProviderIds() {
        return unavailableProviderIds;
    }

    static HashSet getMissingUrls() {
        return missingUrls;
    }

    static List getPendingRequests() {
        return pendingRequests;
    }

    /**
     * Determines whether we have a valid data source for the given {@link IImageDataSource} object.
     *
     * @param source Where to retrieve the image data from.
     * @return Whether an image can be loaded from the given source or not.
     */
    public static boolean canLoadImage(IImageDataSource source) {
        // With a null context, provider sources that have an image on a blob are always reported
        // as not loadable.
        return canLoadImageForPatient(source, null);
    }

    /**
     * Determines whether we have a valid data source for the given {@link IImageDataSource} object and patient.
     *
     * @param source Where to retrieve the image data from.
     * @param patientContext Patient Context to support BLOB image loading
     * @return Whether an image can be loaded from the given source or not.
     */
    public static boolean canLoadImageForPatient(IImageDataSource source, PatientContext patientContext) {
        return hasLoadableSource(source, patientContext);
    }

    /**
     * Creates a new redundant request for the given ICacheableImageDataSource instance with the listener
     * and adds it to the pending requests list.
     *
     * @param dataSource Where to retrieve the image data from.
     * @param listener Listener to deliver the Drawable.
     * @return the new Request.
     */
    // Called only while holding the pendingRequests lock.
    private static RedundantCachedImageRequest createRedundantRequest(ICacheableImageDataSource dataSource, ILoadingListener listener) {
        RedundantCachedImageRequest newRequest = new RedundantCachedImageRequest(dataSource, listener);
        pendingRequests.add(newRequest);
        return newRequest;
    }

    /**
     * Loads a cacheable image into the given view as a circular portrait.
     *
     * @param context  The caller context
     * @param item     A cacheable image data set.
     * @param portrait Portrait imageView
     */
    public static void loadCircularPortrait(final Context context, ICacheableImageDataSource item, final ImageView portrait) {
        final int bgColor = context.getResources().getColor(R.color.wp_portrait_default_background);
        loadImage(context, item, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource imageDataSource) {
                // The ' ' character and the 1.0f scale are passed through to
                // CircularBitmapDrawable unchanged.
                CircularBitmapDrawable d = new CircularBitmapDrawable(context, bitmapDrawable.getBitmap(), ' ', bgColor, 1.0f);
                portrait.setImageDrawable(d);
            }

            @Override
            public void onImageLoadFailed(IImageDataSource imageDataSource) {
                portrait.setImageResource(R.drawable.wp_external_data_default_logo);
            }
        });
    }

    /**
     * Gets a cache key if there is any that the item's image would be cached on.
     *
     * @param item A cacheable image data set to get the key for.
     * @return The unique image key to retrieve the cache with.
     */
    static String getCacheKey(ICacheableImageDataSource item) {
        String organizationId = null;
        OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
        if (orgContext != null && orgContext.getOrganization() != null) {
            // The org from the current session prefixes keys, so identical URLs under different
            // orgs are cached separately.
            organizationId = orgContext.getOrganization().getIdentifier();
        }

        if (item instanceof IProviderImageDataSource) {
            IProviderImageDataSource providerImageDataSource = (IProviderImageDataSource) item;
            if (providerImageDataSource.hasImageOnBlob()) {
                String providerId = providerImageDataSource.getProviderID();
                if (StringUtils.isBlank(providerId)) {
                    return null;
                }

                IOrganizationInfo orgInfo = providerImageDataSource.getOrganization();
                // An external org's ID replaces the session org in provider keys. The key would
                // be, for example, "ORG|42|Provider|P1".
                if (orgInfo != null && orgInfo.isExternal()) {
                    organizationId = orgInfo.getOrganizationID();
                }

                // A blob provider key needs an org. Without one, the image is uncacheable, and
                // hasLoadableSource reports the source as unloadable.
                if (StringUtils.isBlank(organizationId)) {
                    return null;
                }

                return prefixWithOrg(organizationId) + "Provider|" + providerId;
            }
        }

        String url = item.getImageURL();
        if (!StringUtils.isBlank(url)) {
            // If no organization id is available, just use the url
            if (StringUtils.isBlank(organizationId)) {
                return url;
            }

            // Otherwise, prefix the key with "ORG|{Organization Id}|"
            return prefixWithOrg(organizationId) + url;
        }

        return null;
    }

    private static String prefixWithOrg(String organizationId) {
        return "ORG|" + organizationId + "|";
    }

    /**
     * Gets an already loaded bitmap for the data source in the memory cache.
     *
     * @param source The image data to get a bitmap for.
     * @return The bitmap that is already in memory from previous loading the same source. A null bitmap if it is not available in memory.
     */
    public static Bitmap getCachedBitmap(IImageDataSource source, IPETheme theme) {
        // Check from local source
        if (source instanceof LocalImageDataSource) {
            // Local and image-key drawables are converted on every call and never stored in
            // memoryCache.
            return BitmapUtil.toBitmap(((LocalImageDataSource)source).getDrawable());
        }
        if (source instanceof ImageKeyDataSource) {
            if (theme == null) {
                return BitmapUtil.toBitmap(((ImageKeyDataSource)source).getDrawable());
            }
            // We can leverage the local bitmap if it exists within this theme
            Bitmap imageKeyBitmap = theme.getImageForKeyFromLocal(((ImageKeyDataSource)source).getImageKey());
            if (imageKeyBitmap != null) {
                // Local bitmap found, use it
                return imageKeyBitmap;
            }
        }
        if (source instanceof PersonPhotoDataSource) {
            Bitmap personBitmap = ((PersonPhotoDataSource)source).getLocalResource();
            if (personBitmap != null) {
                return personBitmap;
            }
        }

        // check from cache
        if (source instanceof ICacheableImageDataSource) {
            String key = getCacheKey((ICacheableImageDataSource)source);
            if (!StringUtils.isBlank(key)) {
                // The cache holds BitmapDrawables, and callers receive only the bitmap.
                BitmapDrawable cachedResult = (BitmapDrawable) memoryCache.get(key);
                return cachedResult == null ? null : cachedResult.getBitmap();
            }
        }

        return null;
    }


    //The redundant cache image request object
    //----------
    private static class RedundantCachedImageRequest implements ILoadingListener {
        private final List waitingListeners = new ArrayList();

        private final ICacheableImageDataSource dataSource;
        private final ILoadingListener listener;

        public RedundantCachedImageRequest(ICacheableImageDataSource dataSource,
                                           ILoadingListener loadingListener) {
            this.dataSource = dataSource;
            listener = loadingListener;
        }

        List getWaitingListeners() {
            return waitingListeners;
        }

        ICacheableImageDataSource getDataSource() {
            return dataSource;
        }

        @Override
        public void onLoaded(BitmapDrawable bitmapDrawable) {
            // Callbacks run while the lock is held. A listener that starts a load of the same
            // source would join this request, which is removed right after.
            synchronized (getPendingRequests()) {
                listener.onLoaded(bitmapDrawable);
                for (ILoadingListener ll : (List<ILoadingListener>) waitingListeners) {
                    ll.onLoaded(bitmapDrawable);
                }
                // Removal comes after notifying everyone, so a request that arrives during
                // delivery is added to waitingListeners and then notified in the same pass.
                getPendingRequests().remove(this);
            }
        }

        @Override
        public void onFailure() {
            synchronized (getPendingRequests()) {
                listener.onFailure();
                for (ILoadingListener ll : (List<ILoadingListener>) waitingListeners) {
                    ll.onFailure();
                }
                getPendingRequests().remove(this);
            }
        }
    }

    private static RedundantCachedImageRequest findPendingRequest(ICacheableImageDataSource dataSource) {
        // The caller must hold the pendingRequests lock, since the list is shared across threads.
        for (RedundantCachedImageRequest pendingRequest : (List<RedundantCachedImageRequest>) pendingRequests) {
            ICacheableImageDataSource requestDS = pendingRequest.getDataSource();

            if (requestDS.matchesDataSource(dataSource)) {
                return pendingRequest;
            }
        }
        return null;
    }

    public static void removeFromCache(ICacheableImageDataSource itemToRemove) {
        String key = getCacheKey(itemToRemove);
        if (!StringUtils.isBlank(key)) {
            memoryCache.remove(key);
        }
    }

    public static boolean isProviderPhotosEnabled() {
        OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
        if (orgContext != null && orgContext.getOrganization() != null) {
            return orgContext.getOrganization().isFeatureAvailable(SupportedFeature.PROVIDER_PHOTOS);
        }

        return false;
    }

    private static boolean hasLoadableSource(IImageDataSource source, OrganizationContext orgContext) {
        if (source == null) {
            return false;
        } else if (source instanceof LocalImageDataSource) {
            return ((LocalImageDataSource)source).getDrawable() != null;
        } else if (source instanceof ImageKeyDataSource) {
            ImageKeyDataSource imageKeyDataSource = (ImageKeyDataSource) source;
            return imageKeyDataSource.getImageKey() != null || imageKeyDataSource.getDrawable() != null;
        } else if (source instanceof PersonPhotoDataSource) {
            PersonPhotoDataSource personPhotoDataSource = (PersonPhotoDataSource) source;
            return personPhotoDataSource.getLocalResource() != null || personPhotoDataSource.hasImageOnBlob();
        } else if (source instanceof ICacheableImageDataSource && StringUtils.isBlank(getCacheKey((ICacheableImageDataSource)source))) {
            return false;
        } else if (source instanceof IProviderImageDataSource && ((IProviderImageDataSource) source).hasImageOnBlob()) {
            return orgContext != null
                    && orgContext.getOrganization() != null
                    && orgContext.getOrganization().isFeatureAvailable(SupportedFeature.PROVIDER_PHOTOS)
                    && !StringUtils.isBlank(((IProviderImageDataSource) source).getProviderID())
                    && !getUnavailableProviderIds().contains(((IProviderImageDataSource) source).getProviderID());
        } else {
            String url = source.getImageURL();
            // A URL that failed before is never retried, because missingUrls is never cleared
            // here.
            return !StringUtils.isBlank(url) && URLUtil.isValidUrl(url) && !getMissingUrls().contains(url);
        }
    }

    private static void decodeAndDeliver(
            final ILoadingListener listener,
            final Context context,
            final byte[] byteArray) {

        // A null payload from the service counts as a failure, not as an empty image.
        if (byteArray == null) {
            // No image from web service
            listener.onFailure();
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        if (bitmap != null) {
            listener.onLoaded(new BitmapDrawable(context.getResources(), bitmap));
        } else {
            listener.onFailure();
        }
    }

    private static void onPersonPhotoFailed(ILoadingListener listener, WebServiceFailedException wsfe) {
        listener.onFailure();
    }
}
