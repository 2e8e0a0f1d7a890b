package com.brivitra.patientengagement.svgrasterizer.transforms;

import android.graphics.Matrix;

import kotlin.o;

/**
 * A transform applied by changing the given Matrix.
 */
public abstract class SvgTransform {

    public SvgTransform(){
    }

    public abstract o apply(Matrix matrix);
}
