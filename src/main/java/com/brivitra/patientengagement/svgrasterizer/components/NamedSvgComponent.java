/*
 * Base for named SVG components. The name is fixed at construction and its getter is final. Each
 * subclass renders onto a RasterCanvas within a region, given file, parent group and attributes,
 * and returns a String.
 */
package com.brivitra.patientengagement.svgrasterizer.components;

import android.graphics.Rect;

import com.brivitra.patientengagement.svgrasterizer.RasterCanvas;
import com.brivitra.patientengagement.svgrasterizer.SvgFile;
import com.brivitra.patientengagement.svgrasterizer.SvgGroup;

public abstract class NamedSvgComponent {
    private final String name;

    public NamedSvgComponent(String name) {
        this.name = name;
    }

    public final String getName(){
        return name;
    }

    public abstract String render(RasterCanvas canvas, Rect drawableRegion, SvgFile svgFile, SvgGroup parentGroup, SvgAttributes attributes);
}
