/*
 * Top-level shortcuts that look up the application, MyChartRef and authentication component APIs
 * in ComponentAPIProvider, each passing its ComponentAPIKey with the interface class expected
 * there. Every function returns a nullable type, so callers must handle null. The alias functions
 * only forward to the full-named lookups and add no behaviour of their own.
 */
package com.brivitra.patientengagement.core.component.util

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI

/**
 * Shortcuts over [ComponentAPIProvider] for the component APIs most callers need.
 */
fun getApplicationComponentAPI(): IApplicationComponentAPI? =
    ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)

/** Same as [getApplicationComponentAPI]. */
fun getComponentAPI(): IApplicationComponentAPI? = getApplicationComponentAPI()

/** Same as [getApplicationComponentAPI]. */
fun componentAPI(): IApplicationComponentAPI? = getApplicationComponentAPI()

/**
 * Looks up the MyChartRef API under its key; as with the other lookups, the caller handles a null
 * result.
 */
fun getMyChartRefComponentAPI(): IMyChartRefComponentAPI? =
    ComponentAPIProvider.getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

/**
 * getAuthenticationApi forwards here, so both names give the same result.
 */
fun getAuthenticationComponentAPI(): IAuthenticationComponentAPI? =
    ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)

/** Same as [getAuthenticationComponentAPI]. */
fun getAuthenticationApi(): IAuthenticationComponentAPI? = getAuthenticationComponentAPI()
