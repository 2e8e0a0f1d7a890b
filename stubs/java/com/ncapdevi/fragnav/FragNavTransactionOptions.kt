/*
 * Stand-in for the FragNav library, which no registry serves: the animations and state-loss rule of
 * a fragment transaction.
 */
package com.ncapdevi.fragnav

/**
 * Holds only four animations and state loss; FragNav's options also carry shared elements and
 * transition settings.
 */
class FragNavTransactionOptions private constructor(builder: Builder) {
    val enterAnimation = builder.enterAnimation
    val exitAnimation = builder.exitAnimation
    val popEnterAnimation = builder.popEnterAnimation
    val popExitAnimation = builder.popExitAnimation
    val allowStateLoss = builder.allowStateLoss

    class Builder internal constructor() {
        internal var enterAnimation = 0
        internal var exitAnimation = 0
        internal var popEnterAnimation = 0
        internal var popExitAnimation = 0
        var allowStateLoss = false

        fun customAnimations(
            enter: Int,
            exit: Int,
            popEnter: Int,
            popExit: Int,
        ): Builder = apply {
            enterAnimation = enter
            exitAnimation = exit
            popEnterAnimation = popEnter
            popExitAnimation = popExit
        }

        fun build() = FragNavTransactionOptions(this)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
