/*
 * File name used for the clicked-links database.
 */
package com.ixlato.lib.shared.links

const val CLICKED_LINKS_DATABASE_NAME = "clicked-links-database.db"
