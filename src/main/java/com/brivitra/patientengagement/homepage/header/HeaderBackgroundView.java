/*
 * Draws a header background clipped to a wide oval. A vertical gradient of the organization's
 * header color comes first, then the brand image is applied as a multiply mask, then a
 * header-colored fill goes behind everything drawn so far. The brand image loads asynchronously
 * from initialize() and triggers a redraw when it arrives. setHeight, either immediately or
 * through a 150 ms animation, updates both the drawing height and the oval's bottom. The gradient
 * setters only change values read by onDraw.
 */
package com.brivitra.patientengagement.homepage.header;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.brivitra.patientengagement.homepage.QuickLinkLayout;

/**
 * Header background clipped to an oval: a gradient of the organization's header color,
 * with the organization's brand image multiplied over it when one is loaded.
 */
public class HeaderBackgroundView extends View implements View.OnTouchListener {

    private String selectedName = null;
    private int selectedIndex = 0;

    private String backgroundNames[] = {
            "Abstract Floral",
            "Appalachian Exploration",
            "Arctic Beauty",
            "Beach Days",
            "Beirut Skyline",
            "Boston Skyline",
            "Bubble Up",
            "Canyon Mood",
            "Celebration",
            "Chalk Stars",
            "Chicago Skyline",
            "Conventional Contours",
            "Cosmos",
            "Cozy Neighborhood",
            "Dallas Skyline",
            "Desert Vista",
            "Detroit Skyline",
            "Dimensional Decor",
            "Enchanted Forest",
            "Everglades Hang Out",
            "Farmscape",
            "Flower Field",
            "Fruit Explosion",
            "Fun Forest",
            "Geo Flower Power",
            "Gradient Black",
            "Gradient White",
            "Handdrawn Floral",
            "Happy Hearts",
            "Helsinki Skyline",
            "Houston Skyline",
            "Just Dots",
            "Los Angeles Skyline",
            "Madison Skyline",
            "Medical Pattern",
            "Minneapolis Skyline",
            "Modern Blocks",
            "My Community",
            "New Orleans Skyline",
            "New York City Skyline",
            "Pediatric Planets",
            "Philadelphia Skyline",
            "Playful Palms",
            "Rockies",
            "Saint Louis Skyline",
            "San Francisco Skyline",
            "Seattle Skyline",
            "Serenity Lake",
            "Staccato Scores",
            "Starburst",
            "Sunflowers",
            "Thick Zig Zag",
            "Triangles",
            "Under The Sea",
            "Upward Paths",
            "Valley Shores",
            "Washington DC Skyline",
            "Watercolor Paper"
    };


    /**
     * Reused on every draw so onDraw allocates no path or rectangle.
     */
    private Path clipPath;
    private RectF clipRect;

    /**
     * Remains 0, which is fully transparent, when no organization context is available.
     */
    private int headerColor;
    private Paint overlayPaint;


    /**
     * Null until the image loader's callback supplies a bitmap.
     */
    private Bitmap brandBitmap;
    private RectF bitmapRect;
    private Paint imagePaint;
    private Rect srcRect;

    /**
     * currentHeight sizes the gradient and image area. collapseHeight is the oval's bottom edge.
     * setHeight keeps the two equal, and setCollapseHeight changes only the latter.
     */
    private float currentHeight;
    private float collapseHeight;
    /**
     * Gradient band center in pixels, later divided by currentHeight to get a shader position.
     */
    private float gradientLocationCenter;
    private float gradientAlpha;
    private Paint gradientPaint;

    public HeaderBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HeaderBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        OrganizationContext context = ContextProvider.getInstance().getOrganizationContext();
        if(context != null && context.getOrganization() != null) {
            // The callback may run after construction, so it calls invalidate to redraw with the
            // image.
            context.getOrganization().getBrandHeader(getContext(), new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable image, IImageDataSource imageSource) {
                    brandBitmap = image.getBitmap();
                    invalidate();
                }

                @Override
                public void onImageLoadFailed(IImageDataSource imageSource) {
                }
            });

            headerColor = ColorUtil.shadeColor(ColorUtil.scaleColor(context.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR), 0.25f), 1.75f);
        }

        clipRect = new RectF();
        bitmapRect = new RectF();
        srcRect = new Rect();
        clipPath = new Path();

        overlayPaint = new Paint();
        // DST_OVER paints only behind existing pixels, so the overlay fills whatever the gradient
        // and mask left transparent.
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        imagePaint = new Paint();
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        // The RGB rows are zero with offset 255, so every pixel turns white, and alpha becomes
        // 0.6*A + 51. An opaque image pixel (A 255) gives 204, and a transparent one gives 51.
        // Under MULTIPLY, a white source scales the destination by its alpha, which keeps about
        // 80% of the gradient where the image is opaque and 20% where it is transparent.
        imagePaint.setColorFilter(new ColorMatrixColorFilter(new float[] {
                0.0f, 0.0f, 0.0f, 0.0f, 255,
                0.0f, 0.0f, 0.0f, 0.0f, 255,
                0.0f, 0.0f, 0.0f, 0.0f, 255,
                0.0f, 0.0f, 0.0f, 0.6f, 51
        }));

        // onTouch returns false, so registering this listener leaves normal touch handling
        // unchanged.
        setOnTouchListener(this);

        // Both heights start from QuickLinkLayout.getHeaderWidth for this context.
        currentHeight = collapseHeight = QuickLinkLayout.getHeaderWidth(getContext());

        gradientLocationCenter = UiUtil.dpToPx(getContext(), 52f);

        gradientPaint = new Paint();
        gradientPaint.setDither(true);
    }

    /**
     * No invalidate here, so the new oval bottom shows on the next draw.
     */
    public void setCollapseHeight(int collapsedHeight) {
        collapseHeight = collapsedHeight;
    }

    public void setGradientAlpha(float alpha) {
        gradientAlpha = Math.max(0f, Math.min(1f, alpha));
        invalidate();
    }

    public void setGradientLocationCenter(float center) {
        gradientLocationCenter = center;
        invalidate();
    }

    /**
     * ofInt produces Integer values, hence the cast. requestLayout lets the new height affect
     * layout on each frame.
     */
    private void applyAnimatedHeight(ValueAnimator animator) {
        currentHeight = collapseHeight = (int) animator.getAnimatedValue();
        requestLayout();
        invalidate();
    }

    /**
     * The non-animated path only invalidates and does not request a new layout.
     */
    public void setHeight(int height, boolean animated) {
        if (animated) {
            ValueAnimator animator = ValueAnimator.ofInt((int)currentHeight, height);
            animator.setDuration(150);
            animator.addUpdateListener(this::applyAnimatedHeight);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    invalidate();
                }
            });
            animator.start();
        } else {
            currentHeight = collapseHeight = height;
            invalidate();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float overflow = QuickLinkLayout.getHeaderOverflowWidth(getContext());
        // The oval runs from -currentHeight/2 to collapseHeight vertically and extends overflow
        // pixels past each side, so only its lower curve falls inside the view. For example, with
        // width 1000, overflow 100, currentHeight 400 and collapseHeight 300, the oval bounds are
        // (-100, -200, 1100, 300).
        float hOffset = currentHeight/2f;
        clipRect.left = -overflow;
        clipRect.top = -hOffset;
        clipRect.right = getWidth() + overflow;
        clipRect.bottom = collapseHeight;
        clipPath.reset();
        clipPath.addOval(clipRect, Path.Direction.CW);
        clipPath.close();

        canvas.clipPath(clipPath);


        int[] colors = new int[] {
                ColorUtil.scaleColor(headerColor, 0.9f * gradientAlpha),
                ColorUtil.scaleColor(headerColor, 0.9f * gradientAlpha),
                headerColor,
                headerColor
        };

        // Example: a center of 104 px with currentHeight 400 gives 0.26, so the stops are 0, 0.11,
        // 0.41 and 1. The color scaled by 0.9*gradientAlpha holds until 0.11 and blends into the
        // full header color by 0.41.
        float normalizedGradCenterLoc = gradientLocationCenter / (float)currentHeight;
        float[] locations = new float[] {
                0.f,
                normalizedGradCenterLoc - 0.15f,
                normalizedGradCenterLoc + 0.15f,
                1.f
        };

        LinearGradient gradient = new LinearGradient(0, 0, 0, getHeight(),
                colors, locations, Shader.TileMode.CLAMP);
        gradientPaint.setShader(gradient);

        canvas.drawRect(0, 0, getWidth(), currentHeight, gradientPaint);


        // Center-crops the image to the view's aspect ratio. For example, with a 1000x400 view
        // (2.5) and a 1200x800 image (1.5), the scaled height is 800*1.5/2.5 = 480 and the offset
        // is 160, so rows 160 to 640 are drawn at full width.
        if (brandBitmap != null) {
            bitmapRect.set(0, 0, getWidth(), currentHeight);
            float imageAspect = brandBitmap.getWidth() / (float) brandBitmap.getHeight();
            float viewAspect = bitmapRect.width() / bitmapRect.height();

            if (viewAspect > imageAspect) {
                srcRect.left = 0;
                srcRect.right = brandBitmap.getWidth();
                int scaledHeight = (int) (brandBitmap.getHeight() * (imageAspect / viewAspect));
                int vOffset = (brandBitmap.getHeight() - scaledHeight)/2;
                srcRect.top = vOffset;
                srcRect.bottom = brandBitmap.getHeight() - vOffset;
            } else {
                int scaledWidth = (int) (brandBitmap.getWidth() * (viewAspect / imageAspect));
                int srcHOffset = (brandBitmap.getWidth() - scaledWidth)/2;
                srcRect.left = srcHOffset;
                srcRect.right = brandBitmap.getWidth() - srcHOffset;
                srcRect.top = 0;
                srcRect.bottom = brandBitmap.getHeight();
            }
            // A paint color with full alpha leaves the bitmap's own alpha to drive the color
            // filter.
            imagePaint.setColor(Color.WHITE);
            canvas.drawBitmap(brandBitmap, srcRect, bitmapRect, imagePaint);
        } else {
            // Through the color filter, the transparent color becomes white at alpha 51, so the
            // whole gradient is kept at about 20%, the same as a transparent image pixel.
            imagePaint.setColor(Color.TRANSPARENT);
            canvas.drawRect(0, 0, getWidth(), getHeight(), imagePaint);
        }

        // At gradientAlpha 1 the fill is scaled by 0.9, and at 0 it uses the unscaled header
        // color.
        overlayPaint.setColor(ColorUtil.scaleColor(headerColor, 1f - (0.1f * gradientAlpha)));
        canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
