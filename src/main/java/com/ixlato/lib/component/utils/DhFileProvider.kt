/*
 * Subclasses AndroidX FileProvider with no members of its own, inheriting all its behavior.
 */
package com.ixlato.lib.component.utils

import androidx.core.content.FileProvider

class DhFileProvider : FileProvider()
