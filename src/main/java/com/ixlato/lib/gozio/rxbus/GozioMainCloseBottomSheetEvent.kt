package com.ixlato.lib.gozio.rxbus

// Event posted on the rx bus to close the bottom sheet of the main Gozio screen.
object GozioMainCloseBottomSheetEvent
