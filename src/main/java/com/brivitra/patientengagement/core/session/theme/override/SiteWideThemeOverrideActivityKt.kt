/*
 * Renders a scrollable screen for editing site-wide theme style overrides. At the top is a button
 * that runs the caller's ugly sweater setup, followed by one section per style with a gray divider
 * between sections. Each section shows the style name and one text field per property, prefilled
 * from the matching style in the theme settings. Edits go out only through onUpdateSetting as
 * style name, property name and new value. Neither function stores them itself.
 */
package com.brivitra.patientengagement.core.session.theme.override

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.brivitra.patientengagement.core.compose.MyChartTextField
import com.brivitra.patientengagement.core.compose.stringText
import com.brivitra.patientengagement.core.session.theme.models.ThemeSettings
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.session.theme.styles.IBaseStyle
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

@Composable
fun siteWideOverrideView(
    themeStyles: List<IBaseStyle>,
    themeSettings: ThemeSettings,
    onUpdateSetting: (String, String, String) -> Unit,
    configureUglySweater: () -> Unit
) {
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top
    ) {
        // CoreButton is a classic Android View, so it is hosted through AndroidView. Its label,
        // look and click listener are set only in the factory, not in an update block.
        AndroidView(
            factory = { context ->
                CoreButton(context).apply {
                    type = CoreButton.ButtonType.STANDARD
                    text = "Use Ugly Sweater"
                    priority = ButtonPriority.PRIMARY
                    tone = ButtonTone.POSITIVE

                    setOnClickListener {
                        configureUglySweater.invoke()
                    }
                }
            },
            modifier = Modifier.fillMaxWidth().padding(8.dp)
        )

        // Index 0 skips the divider, so three styles yield two separators. An empty list shows
        // only the button.
        themeStyles.forEachIndexed { index, style ->
            if (index != 0) {
                // Thin separator line between consecutive styles
                Spacer(modifier = Modifier.height(1.dp).background(Color.Gray).fillMaxWidth())
            }
            SiteWideStyleView(style, themeSettings, onUpdateSetting)
        }
    }
}

@Composable
fun SiteWideStyleView(style: IBaseStyle?, themeSettings: ThemeSettings, onUpdateSetting: (String, String, String) -> Unit) {
    Column(modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 8.dp)) {
        // A null style still emits the padded Column, just with no content.
        if (style != null) {
            stringText(text = style.styleName, modifier = Modifier.padding(top = 8.dp, bottom = 8.dp), fontRamp = FontRamp.H3)

            // Each property looks up the settings style whose name equals styleName, taking the
            // first if several match. A missing style or attribute starts the field empty.
            style.propertyNames.forEach { propertyName ->
                val styleValue =
                    themeSettings.getStyles().firstOrNull { it.getName() == style.styleName }?.getAttributeValue(propertyName) ?: ""

                // The hint shows the raw property name. Each change reports styleName and
                // propertyName with the new value.
                MyChartTextField(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    hint = propertyName,
                    onTextChangedCallback = { value ->
                        onUpdateSetting.invoke(style.styleName, propertyName, value)
                    },
                    startingValue = styleValue,
                    singleLine = false
                )
            }
        }
    }
}
