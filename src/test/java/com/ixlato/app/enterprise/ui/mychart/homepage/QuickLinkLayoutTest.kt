/*
 * The home page's quick link row: a row laid out in one line (the arc of the menu's quick links,
 * or landscape) with no quick links at all gives an empty layout of one row instead of failing.
 */
package com.ixlato.app.enterprise.ui.mychart.homepage

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.brivitra.patientengagement.homepage.QuickLinkLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QuickLinkLayoutTest {

    @Test
    fun aSingleRowWithoutQuickLinksLaysOutEmpty() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val layout = QuickLinkLayout.layoutItems(context, 1080, QuickLinkLayout.getQuickLinkSmallSize(context), false, 0)
        assertEquals(0, layout.xPositions.size)
        assertEquals(1, layout.rowCount)
    }
}
