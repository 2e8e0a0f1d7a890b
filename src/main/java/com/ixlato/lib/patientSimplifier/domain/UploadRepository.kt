/*
 * Uploading a file yields a flow of Resource values that wrap the resulting Summary.
 */
package com.ixlato.lib.patientSimplifier.domain

import com.ixlato.lib.patientSimplifier.domain.model.Resource
import com.ixlato.lib.patientSimplifier.domain.model.Summary
import java.io.File
import kotlinx.coroutines.flow.Flow

interface UploadRepository {
    suspend fun uploadFile(file: File): Flow<Resource<Summary>>
}
