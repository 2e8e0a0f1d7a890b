/*
 * Stores text-field settings when constructed and, when invoked with an Android Context, passes
 * them all to MyChartTextFieldKt.createView to build the view. Acting as a one-argument Kotlin
 * function lets the caller supply only the Context, because every other input is fixed at
 * construction. The invoke argument must be a Context, or the cast throws ClassCastException.
 */
package com.brivitra.patientengagement.core.compose;

import android.content.Context;
import android.text.method.TransformationMethod;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;

public final class MyChartTextFieldComposable implements Function1 {
    public final Integer hintResId;
    public final String hint;
    public final String startingValue;
    public final Boolean singleLine;
    public final Integer inputType;
    public final Function0 onEditorAction;
    public final TransformationMethod transformation;
    public final Validator validator;
    public final Function1 onTextChanged;

    public MyChartTextFieldComposable(Integer num, String str, String str2, Boolean bool, Integer num2, Function0 function0, TransformationMethod transformationMethod, Validator validator, Function1 function1) {
        this.hintResId = num;
        this.hint = str;
        this.startingValue = str2;
        this.singleLine = bool;
        this.inputType = num2;
        this.onEditorAction = function0;
        this.transformation = transformationMethod;
        this.validator = validator;
        this.onTextChanged = function1;
    }

    @Override
    public final Object invoke(Object obj) {
        // Arguments keep the constructor's order, followed by the cast Context and a trailing null
        // as the final argument.
        return MyChartTextFieldKt.createView(this.hintResId, this.hint, this.startingValue, this.singleLine, this.inputType, this.onEditorAction, this.transformation, this.validator, this.onTextChanged, (Context) obj, null);
    }
}
