/*
 * Screen shown on idle timeout. When it is created, it resolves EpicRepository lazily from Koin
 * and at once calls logout with itself.
 */
package com.ixlato.lib.milton.setu

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.ixlato.lib.component.di.getKoin

class EpicIdleTimeoutActivity : AppCompatActivity(){

    private val loginRepository: EpicRepository by getKoin().inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginRepository.logout(this)
    }
}
