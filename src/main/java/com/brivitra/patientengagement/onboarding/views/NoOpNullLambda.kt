/*
 * Ignores its argument and always returns null.
 */
package com.brivitra.patientengagement.onboarding.views

private object NoOpNullLambda : Function1<Any?, Void?> {
    override fun invoke(p1: Any?): Void? {
        return null
    }
}
