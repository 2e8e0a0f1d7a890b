/*
 * Declares a base URL and the flow to run once the introduction finishes.
 */
package com.ixlato.lib.introduction

import com.ixlato.lib.mvvm.Mvvm

interface IntroProvider {
    val baseUrl: String
    val onFinishedFlow: Mvvm.Flow
}
