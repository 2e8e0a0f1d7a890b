// Tints the schedule's small icons (chevrons, status icons) in one colour.
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.widget.ImageView;

class TintHelper {

    static void tintImageView(ImageView imageView, int color) {
        imageView.setColorFilter(color);
    }
}
