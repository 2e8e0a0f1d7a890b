/*
 * Shows a barcode bitmap with an optional set number, inflating covid_barcode into itself from its
 * single constructor. setBarcode hides the whole card when there is no bitmap. applyTheme draws a
 * white background with a border in the theme's tint color behind the image. The view fields are
 * assigned in initViews, so the other methods depend on the constructor having run it.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.infectioncontrol.R;

/**
 * The view that shows a barcode image with an optional set number
 */
public class CovidBarcodeCardView extends LinearLayout {
    private ImageView barcodeImage;
    private MyChartTextView setNumberText;
    private View container;

    public CovidBarcodeCardView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        container = inflater.inflate(R.layout.covid_barcode, this);
        barcodeImage = (ImageView) container.findViewById(R.id.wp_covid_barcode_card_image);
        setNumberText = (MyChartTextView) container.findViewById(R.id.wp_covid_barcode_card_set_number);
    }

    /**
     * A null bitmap hides the card and leaves the earlier image and text as they were. A null
     * setNumber also leaves the set number text untouched, so its visibility comes from the layout
     * or from an earlier call.
     */
    public void setBarcode(@Nullable final Bitmap code, final String setNumber) {
        if (code == null) {
            this.setVisibility(GONE);
            return;
        }

        this.setVisibility(VISIBLE);
        barcodeImage.setImageBitmap(code);
        if (setNumber != null) {
            setNumberText.setText(setNumber);
            setNumberText.setVisibility(VISIBLE);
        }
    }

    public void applyTheme(IPETheme theme) {
        final GradientDrawable drawable = (GradientDrawable)ResourcesCompat.getDrawable(getResources(), R.drawable.covid_barcode_border, null);
        if (drawable != null) {
            // Mutating gives this drawable its own state, so the stroke and fill do not change
            // other users of the same resource.
            drawable.mutate();
            // The border is 2 dp converted to pixels, drawn in the theme's tint color.
            drawable.setStroke(Math.round(UiUtil.dpToPixels(getContext(), 2)), theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            drawable.setColor(getResources().getColor(R.color.wp_White));
            barcodeImage.setBackground(drawable);
        }
    }

    /**
     * Sets the text screen readers announce for the barcode image.
     */
    public void setBarcodeContentDescription(final String label) {
        barcodeImage.setContentDescription(label);
    }
}
