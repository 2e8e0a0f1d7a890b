package com.ixlato.app.enterprise.providers

internal val CommonActionHandlerImpl.AppLink.authority
    get() = apiKey
