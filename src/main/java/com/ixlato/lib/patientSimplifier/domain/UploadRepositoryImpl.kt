/*
 * Uploads a file as multipart form data and parses the reply into a Summary. The work runs as a
 * cold flow that emits one Resource once collected, and failures become Error values instead of
 * thrown exceptions.
 */
package com.ixlato.lib.patientSimplifier.domain

import android.net.http.HttpException
import com.ixlato.lib.patientSimplifier.api.PatientSimplifierApiService
import com.ixlato.lib.patientSimplifier.domain.model.Resource
import com.ixlato.lib.patientSimplifier.domain.model.Summary
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

internal class UploadRepositoryImpl(private val uploadApi: PatientSimplifierApiService) :
    UploadRepository {
    override suspend fun uploadFile(file: File): Flow<Resource<Summary>> {
        return flow {
            try {
                // The part is named "file" and keeps the file's own name.
                val part = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.name, file.asRequestBody())
                    .build()
                val body = uploadApi.uploadFile(part)
                // A JSON parse failure falls to the generic catch below.
                val obj = Gson().fromJson(body, Summary::class.java)
                emit(Resource.Success(obj))
            } catch (e: HttpException) {
                // HttpException is caught before the broader Exception, so it gets its own
                // fallback message.
                emit(Resource.Error(e.localizedMessage ?: "Unknown Network Error"))
            } catch (e: Exception) {
                emit(Resource.Error(e.localizedMessage ?: "Unknown Error"))
            }
        }
    }
}
