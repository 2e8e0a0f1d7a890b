/*
 * Defines document simplifier actions; scanning a document is the only one.
 */
package com.ixlato.lib.patientSimplifier.ui.documentSimplifier

interface DocumentSimplifierAction {

    data object ScanDocument : DocumentSimplifierAction
}
