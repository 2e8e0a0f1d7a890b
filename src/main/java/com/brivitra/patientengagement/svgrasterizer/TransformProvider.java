/*
 * Exposes one accessor that returns a transform as an SvgEvent value.
 */
package com.brivitra.patientengagement.svgrasterizer;

public interface TransformProvider {
    SvgEvent getTransform();
}
