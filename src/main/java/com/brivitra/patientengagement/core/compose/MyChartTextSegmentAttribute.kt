/*
 * Style flags a text segment can carry: underline or bold.
 */
package com.brivitra.patientengagement.core.compose

enum class MyChartTextSegmentAttribute {
    UNDERLINE,
    BOLD
}
