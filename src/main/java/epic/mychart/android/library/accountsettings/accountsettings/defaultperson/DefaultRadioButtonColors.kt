package epic.mychart.android.library.accountsettings.accountsettings.defaultperson

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.material.RadioButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

/**
 * Defines colors used for radio buttons.
 */
@Immutable
internal class DefaultRadioButtonColors(
    private val selectedColor: Color,
    private val unselectedColor: Color,
    private val disabledColor: Color
) : RadioButtonColors {
    /**
     * Represents the color used for the radio button, depending on [enabled] and [selected].
     *
     * @param enabled Whether the component is enabled or not
     * @param selected Whether the component is selected or not
     */
    @Composable
    override fun radioColor(enabled: Boolean, selected: Boolean): State<Color> {
        // A disabled button always takes the disabled color, whatever its selection.
        val targetColor = when {
            !enabled -> disabledColor
            !selected -> unselectedColor
            else -> selectedColor
        }
        // Only enabled buttons fade between colors over 200 ms; a disabled button switches at
        // once.
        return if (enabled) {
            animateColorAsState(targetColor, tween(durationMillis = 200))
        } else {
            rememberUpdatedState(targetColor)
        }
    }
}
