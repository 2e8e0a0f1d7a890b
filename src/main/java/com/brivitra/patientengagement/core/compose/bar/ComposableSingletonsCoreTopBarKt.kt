/*
 * Exposes nine row-scoped content lambdas as JVM fields, each copied from the instance field of
 * its own object when this object initializes. Fields named with Menu point to a close button
 * followed by the bar menu, and fields named with Close point to a close button alone.
 */
package com.brivitra.patientengagement.core.compose.bar

/**
 * Shared content lambdas used by the CoreTopBar compositions.
 */
object ComposableSingletonsCoreTopBarKt {

    @JvmField
    val topBarMenuContent1 =
        ComposableSingletonsCoreTopBarKt1.instance

    @JvmField
    val topBarCloseContent2 =
        ComposableSingletonsCoreTopBarKt2.instance

    @JvmField
    val topBarCloseContent3 =
        ComposableSingletonsCoreTopBarKt3.instance

    @JvmField
    val topBarCloseContent4 =
        ComposableSingletonsCoreTopBarKt4.instance

    @JvmField
    val topBarMenuContent5 =
        ComposableSingletonsCoreTopBarKt5.instance

    @JvmField
    val topBarCloseContent6 =
        ComposableSingletonsCoreTopBarKt6.instance

    @JvmField
    val topBarMenuContent7 =
        ComposableSingletonsCoreTopBarKt7.instance

    @JvmField
    val topBarMenuContent8 =
        ComposableSingletonsCoreTopBarKt8.instance

    @JvmField
    val topBarCloseContent9 =
        ComposableSingletonsCoreTopBarKt9.instance
}
