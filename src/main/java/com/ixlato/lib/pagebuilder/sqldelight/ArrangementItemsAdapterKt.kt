/*
 * Stores an id list as one comma-joined string, so ["a","b"] becomes "a,b".
 */
package com.ixlato.lib.pagebuilder.sqldelight

import app.cash.sqldelight.ColumnAdapter

val pageContentArrangementItemsAdapter: ColumnAdapter<List<String>, String> = object : ColumnAdapter<List<String>, String> {
   override fun decode(databaseValue: String): List<String> {
       // Without this check, splitting "" would yield a one-element list holding an empty string.
       return if (databaseValue.isEmpty()) {
           emptyList()
       } else {
           databaseValue.split(",")
       }
   }

   override fun encode(value: List<String>): String {
       return value.joinToString(",")
   }
}
