package com.brivitra.patientengagement.core.webservice.processor

import android.os.Handler
import android.os.Looper
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.annotation.TokenType

/**
 * The default response processor class
 */
abstract class MyChartResponseProcessor<T> : IWebResponseProcessor<T> {
    /**
     * Stays null with the no-argument constructor, and then handleHeaders never stores a token.
     */
    private var userContext: UserContext? = null

    /**
     * Constructor without a user context
     */
    constructor()


    /**
     * Constructor that takes the user context
     * @param context The context to use
     */
    constructor(context: UserContext?) {
        userContext = context
    }

    /**
     * Handle the response headers. This will update the user's MyChart token if the authenticator header is present.
     * @param headerFields The response headers
     */
    fun handleHeaders(headerFields: Map<String, List<String>?>?) {
        var authToken: String? = null
        //parse out the token
        authToken = getAuthenticatorHeader(headerFields)

        // A missing or blank header never replaces the stored token.
        if (!StringUtils.isBlank(authToken)) {
            //we have a header and we have a user. Set the value
            if (userContext != null && userContext!!.user != null) {
                val finalAuthToken = authToken
                // The token is set later on the main thread. setTokenOnUser checks the user again
                // because the user may be gone by the time the post runs.
                Handler(Looper.getMainLooper()).post {
                    //do this on the main thread
                    setTokenOnUser(this@MyChartResponseProcessor, finalAuthToken)
                }
            }
        }
    }

    private fun getAuthenticatorHeader(headerFields: Map<String, List<String>?>?): String? {

        // The key lookup is case-sensitive. When the header repeats, only its first value is used.
        if (headerFields != null && headerFields.containsKey("X-Epic-Authenticator")) {
            //if we find our auth header, return its first value
            val fieldData = headerFields["X-Epic-Authenticator"]
            if (!fieldData.isNullOrEmpty()) {
                return fieldData[0]
            }
        }

        return null
    }

    companion object {
        private fun setTokenOnUser(processor: MyChartResponseProcessor<*>, token: String?) {
            if (processor.userContext != null) {
                //and store the value on the user
                if (processor.userContext!!.user != null) {
                    processor.userContext!!.user!!.setToken(token!!, TokenType.MyChart)
                }
            }
        }
    }
}
