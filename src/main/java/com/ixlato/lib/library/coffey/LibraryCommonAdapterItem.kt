/*
 * Library list items must work with the simple recycler and be Parcelable.
 */
package com.ixlato.lib.library.coffey

import android.os.Parcelable
import com.ixlato.lib.component.recycler.simple.IDhSimpleRecyclerItem

interface LibraryCommonAdapterItem :
  IDhSimpleRecyclerItem,
  Parcelable
