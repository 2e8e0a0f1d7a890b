/*
 * Combines five validity flags into one result. The builder receives the data flag before the
 * assets flag, the reverse of this function's parameter order.
 */
package com.ixlato.lib.gozio.api

private object GozioResultBuilder: (Boolean, Boolean, Boolean, Boolean, Boolean) -> GozioRepository.GozioResult {
    override fun invoke(validAssets: Boolean, validData: Boolean, validNav: Boolean, validNavVoice: Boolean, validPlaces: Boolean): GozioRepository.GozioResult {
        return GozioRepository.GozioResult.buildGozioResult(validData, validAssets, validNav, validNavVoice, validPlaces)
    }
}
