package com.ixlato.lib.wayfinding.api.response
