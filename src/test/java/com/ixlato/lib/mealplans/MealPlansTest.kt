/*
 * Meal plans viewer: a meal_plans link shows the plan, its days and the recipes of a day.
 */
package com.ixlato.lib.mealplans

import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.shows
import com.ixlato.lib.content.ContentJobs.tap
import com.ixlato.app.enterprise.testing.ProgramReset
import java.nio.file.Paths
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class MealPlansTest {

    /** Clears what an earlier test's program left, and this one's for the tests after it. */
    @Before
    @After
    fun clearProgram() = ProgramReset.clear()

    @Test
    fun mealPlanViewer() {
        Program.standIn("home", "content").use {
            openLink("meal_plans/heart").use {
                tap(it.get(), "Day 1")
                shows(it.get(), "Oat Porridge")
            }
        }
    }

    @Test
    fun mealPlanWithNoDefaultLevelShowsItsFirstLevel() {
        Program.standIn("home", "content").use { server ->
            // No level is flagged isDefault and nothing is stored, so the first level is shown.
            server.answer("GET", "/api/static_json/plain", 200, Paths.get(javaClass.getResource("/standin/content/meal-plan-no-default.json")!!.toURI()))
            openLink("meal_plans/plain").use {
                tap(it.get(), "Day 1")
                shows(it.get(), "Oat Porridge")
            }
        }
    }
}
