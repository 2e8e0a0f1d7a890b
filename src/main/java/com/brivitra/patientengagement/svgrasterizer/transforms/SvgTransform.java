/*
 * Base for transforms that take a Matrix and return a Matrix paired with a String.
 */
package com.brivitra.patientengagement.svgrasterizer.transforms;

import android.graphics.Matrix;

import kotlin.Pair;

public abstract class SvgTransform {

    public SvgTransform(){
    }

    public abstract Pair<Matrix, String> apply(Matrix matrix);
}
