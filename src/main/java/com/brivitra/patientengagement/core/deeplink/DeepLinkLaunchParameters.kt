package com.brivitra.patientengagement.core.deeplink

/**
 * Holder for deep link launch parameters.
 */
class DeepLinkLaunchParameters {

    /**
     * Left empty; no shared constants or factories are defined here yet.
     */
    companion object {
    }
}
