package com.brivitra.patientengagement.core.compose;

import android.content.Context;
import android.text.method.TransformationMethod;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.a;

/**
 * Function object that captures the text field settings now and builds the field only when invoked
 * with a Context, so one instance can be reused for each Context it is given.
 */
public final class MyChartTextFieldComposable implements Function1 {
    public final Integer maxLength;
    public final String value;
    public final String hint;
    public final Boolean enabled;
    public final Integer minLines;
    public final a onValueChange;
    public final TransformationMethod transformation;
    public final Validator validator;
    public final Function1 contentProvider;

    public MyChartTextFieldComposable(Integer num, String str, String str2, Boolean bool, Integer num2, a aVar, TransformationMethod transformationMethod, Validator validator, Function1 function1) {
        this.maxLength = num;
        this.value = str;
        this.hint = str2;
        this.enabled = bool;
        this.minLines = num2;
        this.onValueChange = aVar;
        this.transformation = transformationMethod;
        this.validator = validator;
        this.contentProvider = function1;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is cast to Context, so invoking with any other type throws
        // ClassCastException. Every captured value is passed through as is, including nulls.
        return MyChartTextFieldKt.newTextField(this.maxLength, this.value, this.hint, this.enabled, this.minLines, this.onValueChange, this.transformation, this.validator, this.contentProvider, (Context) obj);
    }
}
