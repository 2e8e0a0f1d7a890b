/*
 * Lists three kinds of picker entry: family, add-account and person.
 */
package com.ixlato.lib.picker.ui.dialog.model

enum class PickerType {
    FAMILY, ADD_ACCOUNT, PERSON
}
