package com.ixlato.lib.locations.ui.category
