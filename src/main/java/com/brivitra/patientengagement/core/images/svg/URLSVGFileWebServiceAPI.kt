package com.brivitra.patientengagement.core.images.svg

import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor
import com.brivitra.patientengagement.svgrasterizer.SvgFile

/**
 * A weberviceAPI that can load images from web url
 */
class URLSVGFileWebServiceAPI {
    /**
     * Retrieves the network service for image loading from a web URL.
     *
     * @param url The URL of the image resource to load.
     * @return WebService The network service.
     */
    fun createWebService(url: String): WebService<SvgFile> {
        // Each call builds a fresh service, so nothing is shared between image URLs.
        val svgWebService = WebService<SvgFile>(true)
        svgWebService.url = url
        svgWebService.setUserAgent(UserAgentProvider.getInstance().userAgent)
        svgWebService.setRequestProcessor(GetRequestProcessor())
        // Responses are read as whole SVG text, never as binary image data.
        svgWebService.setResponseProcessor(SVGResponseProcessor())
        return svgWebService
    }

    companion object {
        /**
         * Lazily created and unsynchronized, so two threads racing here may each build an
         * instance.
         */
        private var instance: URLSVGFileWebServiceAPI? = null

        /**
         * Never returns null in practice; the nullable type only reflects the backing field.
         */
        fun getInstance(): URLSVGFileWebServiceAPI? {
            if (instance == null) {
                instance = URLSVGFileWebServiceAPI()
            }
            return instance
        }
    }
}
