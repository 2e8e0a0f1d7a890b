/*
 * Retrofit endpoint that POSTs a multipart body to "upload" and suspends until the String reply
 * arrives.
 */
package com.ixlato.lib.patientSimplifier.api

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.POST

interface PatientSimplifierApiService {

    @POST("upload")
    suspend fun uploadFile(@Body body: MultipartBody): String
}
