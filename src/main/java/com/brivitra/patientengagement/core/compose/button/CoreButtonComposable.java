/*
 * Stores button settings when constructed and, when invoked with an Android Context, forwards them
 * to ComposableCoreButtonKt.createCoreButton to build the button. As a one-argument Kotlin
 * function, it lets the caller supply only the Context. A non-Context argument makes the cast in
 * invoke throw ClassCastException.
 */
package com.brivitra.patientengagement.core.compose.button;

import android.content.Context;

import androidx.compose.ui.graphics.t1;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.a;

public final class CoreButtonComposable implements Function1 {
    public final t1 shape;
    public final CoreButton.ButtonType type;
    public final String text;
    public final boolean enabled;
    public final ButtonPriority priority;
    public final ButtonTone tone;
    public final a onClick;
    public final IPETheme theme;

    /**
     * Parameter order differs from the field declaration order but matches the argument order of
     * createCoreButton below.
     */
    public CoreButtonComposable(CoreButton.ButtonType buttonType, boolean z10, String str, t1 t1Var, ButtonPriority buttonPriority, ButtonTone buttonTone, IPETheme iPETheme, a aVar) {
        this.type = buttonType;
        this.enabled = z10;
        this.text = str;
        this.shape = t1Var;
        this.priority = buttonPriority;
        this.tone = buttonTone;
        this.theme = iPETheme;
        this.onClick = aVar;
    }

    @Override
    public final Object invoke(Object obj) {
        // Fields are passed in constructor order, with the Context last.
        return ComposableCoreButtonKt.createCoreButton(this.type, this.enabled, this.text, this.shape, this.priority, this.tone, this.theme, this.onClick, (Context) obj);
    }
}
