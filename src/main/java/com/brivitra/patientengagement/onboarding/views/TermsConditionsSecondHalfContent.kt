/*
 * Emits the terms content into a box scope as nested blocks. An outer block built on the caller's
 * modifier holds a weighted block first, then the accept and decline controls. The weighted block
 * holds the optional logo, a header row around the progress dots, and a card with the terms body.
 * A spinner follows the outer block while the view's isLoadingComplete is false;
 * OrgTermsWebViewClient sets that flag false when a page starts and true when it finishes. Each
 * composer.r() here is matched by one later composer.Q(), innermost first, and each T call by a J.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context

import androidx.compose.foundation.i1
import androidx.compose.foundation.k1
import androidx.compose.foundation.layout.a1
import androidx.compose.foundation.layout.b1
import androidx.compose.foundation.layout.d
import androidx.compose.foundation.layout.d1
import androidx.compose.foundation.layout.m
import androidx.compose.foundation.layout.o
import androidx.compose.foundation.layout.o0
import androidx.compose.foundation.layout.r
import androidx.compose.foundation.layout.x0
import androidx.compose.foundation.layout.z0
import androidx.compose.material.r1
import androidx.compose.runtime.j
import androidx.compose.runtime.p
import androidx.compose.runtime.y3
import androidx.compose.ui.c
import androidx.compose.ui.graphics.b3
import androidx.compose.ui.h
import androidx.compose.ui.i
import androidx.compose.ui.node.g

import com.brivitra.patientengagement.onboarding.R

/**
 * modifier reaches only the outermost block, view supplies the render helpers and the loading
 * flag, context supplies both labels and goes to both actions, showProgressDots picks the logo or
 * dots layout, and interactionSource is used only in the card modifier.
 */
internal class TermsConditionsSecondHalfContent(
    private val modifier: i,
    private val view: OrgTermsConditionsView,
    private val context: Context,
    private val showProgressDots: Boolean,
    private val interactionSource: k1
) : Function3<m, androidx.compose.runtime.m, Int, Unit> {

    /**
     * Returns nothing; either the whole body emits content through composer, or, when the dirty
     * test allows skipping, only composer.A() is called.
     */
    fun composeContent(boxScope: m, composer: androidx.compose.runtime.m, changed: Int) {
        // Only the lowest bit group (mask 6) is filled in here, from the composer's check of
        // boxScope: for changed = 0, a true check gives dirty = 4 and a false one gives 2.
        var dirty = changed
        if ((dirty and 6) == 0) {
            dirty = dirty or (if (composer.S(boxScope)) 4 else 2)
        }

        // The body is skipped only when (dirty and 19) is 18 and composer.s() is true; dirty = 18
        // gives 18 and may skip, while dirty = 4 gives 0 and always runs.
        if ((dirty and 19) != 18 || !composer.s()) {
            // p.Q here and p.P at the end of the body sit behind the same p.H() check, so both are
            // called or both are skipped.
            if (p.H()) {
                p.Q(
                    2128133120,
                    dirty,
                    -1,
                    "com.brivitra.patientengagement.onboarding.views.OrgTermsConditionsView.TermsConditionsSecondHalf.<anonymous> (OrgTermsConditionsView.kt:479)"
                )
            }

            // Outer column filling the available space.
            val outerModifier = b1.f(modifier, 0.0f, 1, null)
            // layoutRow's e() value is the first argument to all four o.a policies, and its b()
            // value is the arrangement for the header row.
            val layoutRow = d.a
            val outerPolicy = o.a(layoutRow.e(), c.a_4.k(), composer, 0)
            val outerHash = j.a(composer, 0)
            val outerLocals = composer.F()
            // The caller's modifier enters only here; every nested block's modifier starts from
            // i.a_4.
            val outerModifier2 = h.e(composer, outerModifier)
            val nodeFactory = g.q
            val outerUpdate = nodeFactory.a()
            // The same null check on composer.u() comes before each of the five blocks is begun.
            if (composer.u() == null) {
                j.c()
            }
            composer.r()
            if (composer.m()) {
                composer.x(outerUpdate)
            } else {
                composer.H()
            }

            val outerComposer = y3.a(composer)
            // Every block writes its values in this order: policy with c(), locals with e(), the
            // hash setter when needed, then the modifier with d().
            y3.c(outerComposer, outerPolicy, nodeFactory.c())
            y3.c(outerComposer, outerLocals, nodeFactory.e())
            val outerSetter = nodeFactory.b()
            // The hash is stored with K and the setter runs only when m() is true or g() differs
            // from outerHash; an equal hash skips both.
            if (outerComposer.m() || outerComposer.g() != outerHash) {
                outerComposer.K(outerHash)
                outerComposer.z(outerHash, outerSetter)
            }
            y3.c(outerComposer, outerModifier2, nodeFactory.d())

            // Weighted column holding the logo, the header row and the scrolling terms.
            val layoutColumn = r.a
            val columnModifier = layoutColumn.a(
                i.a_4,
                1.0f,
                true
            )
            val columnPolicy = o.a(layoutRow.e(), c.a_4.k(), composer, 0)
            val columnHash = j.a(composer, 0)
            val columnLocals = composer.F()
            val columnModifier2 = h.e(composer, columnModifier)
            val columnUpdate = nodeFactory.a()
            if (composer.u() == null) {
                j.c()
            }
            composer.r()
            if (composer.m()) {
                composer.x(columnUpdate)
            } else {
                composer.H()
            }

            val columnComposer = y3.a(composer)
            y3.c(columnComposer, columnPolicy, nodeFactory.c())
            y3.c(columnComposer, columnLocals, nodeFactory.e())
            val columnSetter = nodeFactory.b()
            if (columnComposer.m() || columnComposer.g() != columnHash) {
                columnComposer.K(columnHash)
                columnComposer.z(columnHash, columnSetter)
            }
            y3.c(columnComposer, columnModifier2, nodeFactory.d())

            // T and the matching J bracket the optional logo part; with showProgressDots true
            // nothing is emitted between them, so the logo appears only in the layout without
            // dots.
            composer.T(-907751338)
            if (!showProgressDots) {
                d1.a(
                    b1.i(
                        i.a_4,
                        androidx.compose.ui.unit.h.j(8.0f)
                    ),
                    composer,
                    6
                )
                d1.a(
                    o0.k(
                        i.a_4,
                        0.0f,
                        androidx.compose.ui.unit.h.j(8.0f),
                        1,
                        null
                    ),
                    composer,
                    6
                )

                // The logo goes through the view's static helper, built with 112.0f from b1.i,
                // 48.0f from o0.k and 8.0f as the last o0.m value.
                OrgTermsConditionsView.renderOrgLogoImageStatic(
                    view,
                    o0.m(
                        o0.k(
                            b1.i(
                                i.a_4,
                                androidx.compose.ui.unit.h.j(112.0f)
                            ),
                            androidx.compose.ui.unit.h.j(48.0f),
                            0.0f,
                            2,
                            null
                        ),
                        0.0f,
                        0.0f,
                        0.0f,
                        androidx.compose.ui.unit.h.j(8.0f),
                        7,
                        null
                    ),
                    composer,
                    6
                )
            }
            composer.J()

            // Horizontally centered column around the header row.
            val headerAlignment = c.a_4.g()
            // The header policy passes flag 48 and c.a_4.g(), where the outer, weighted and card
            // blocks pass 0 and c.a_4.k().
            val headerPolicy = o.a(layoutRow.e(), headerAlignment, composer, 48)
            val headerHash = j.a(composer, 0)
            val headerLocals = composer.F()
            val headerModifier = h.e(composer, i.a_4)
            val headerUpdate = nodeFactory.a()
            if (composer.u() == null) {
                j.c()
            }
            composer.r()
            if (composer.m()) {
                composer.x(headerUpdate)
            } else {
                composer.H()
            }

            val headerComposer = y3.a(composer)
            y3.c(headerComposer, headerPolicy, nodeFactory.c())
            y3.c(headerComposer, headerLocals, nodeFactory.e())
            val headerSetter = nodeFactory.b()
            if (headerComposer.m() || headerComposer.g() != headerHash) {
                headerComposer.K(headerHash)
                headerComposer.z(headerHash, headerSetter)
            }
            y3.c(headerComposer, headerModifier, nodeFactory.d())

            val rowArrangement = layoutRow.b()
            // The second o0.m value is 24.0f when progress dots are shown and 0.0f otherwise;
            // rowPadded then adds 8.0f as the last value.
            val rowTransparent = o0.m(
                o0.k(
                    i.a_4,
                    androidx.compose.ui.unit.h.j(16.0f),
                    0.0f,
                    2,
                    null
                ),
                0.0f,
                if (showProgressDots) {
                    androidx.compose.ui.unit.h.j(24.0f)
                } else {
                    androidx.compose.ui.unit.h.j(0.0f)
                },
                0.0f,
                0.0f,
                13,
                null
            )
            val rowPadded = o0.m(rowTransparent, 0.0f, 0.0f, 0.0f, androidx.compose.ui.unit.h.j(8.0f), 7, null)
            val rowPolicy = x0.b(rowArrangement, c.a_4.l(), composer, 6)
            val rowHash = j.a(composer, 0)
            val rowLocals = composer.F()
            val rowModifier = h.e(composer, rowPadded)
            val rowUpdate = nodeFactory.a()
            if (composer.u() == null) {
                j.c()
            }
            composer.r()
            if (composer.m()) {
                composer.x(rowUpdate)
            } else {
                composer.H()
            }

            val rowComposer = y3.a(composer)
            y3.c(rowComposer, rowPolicy, nodeFactory.c())
            y3.c(rowComposer, rowLocals, nodeFactory.e())
            val rowSetter = nodeFactory.b()
            if (rowComposer.m() || rowComposer.g() != rowHash) {
                rowComposer.K(rowHash)
                rowComposer.z(rowHash, rowSetter)
            }
            y3.c(rowComposer, rowModifier, nodeFactory.d())

            val rowScope = a1.a
            // With showProgressDots false, the row holds a 0.5f d1.a item, the progress dots call
            // and another 0.5f item; with it true, the leading item is dropped and the dots are
            // followed by one 0.5f item.
            composer.T(-1566246515)
            if (!showProgressDots) {
                d1.a(
                    z0.b(rowScope, i.a_4, 0.5f, false, 2, null),
                    composer,
                    0
                )
            }
            composer.J()

            view.renderProgressDots(showProgressDots, composer, 0)

            d1.a(
                z0.b(rowScope, i.a_4, 0.5f, false, 2, null),
                composer,
                0
            )

            // These end the row block and then the header block, so the card block that follows
            // sits directly in the weighted block.
            composer.Q()
            composer.Q()

            // interactionSource goes to i1.d with true, null and false; the inner value comes from
            // b1.h over an 8.0f o0.k and b3.a().
            val cardModifier = i1.d(
                androidx.compose.ui.draw.h.a(
                    b1.h(
                        o0.k(
                            i.a_4,
                            androidx.compose.ui.unit.h.j(8.0f),
                            0.0f,
                            2,
                            null
                        ),
                        0.0f,
                        1,
                        null
                    ),
                    b3.a()
                ),
                interactionSource,
                true,
                null,
                false,
                12,
                null
            )

            val cardAlignment = c.a_4.k()
            val cardPolicy = o.a(layoutRow.e(), cardAlignment, composer, 0)
            val cardHash = j.a(composer, 0)
            val cardLocals = composer.F()
            val cardModifier2 = h.e(composer, cardModifier)
            val cardUpdate = nodeFactory.a()
            if (composer.u() == null) {
                j.c()
            }
            composer.r()
            if (composer.m()) {
                composer.x(cardUpdate)
            } else {
                composer.H()
            }

            val cardComposer = y3.a(composer)
            y3.c(cardComposer, cardPolicy, nodeFactory.c())
            y3.c(cardComposer, cardLocals, nodeFactory.e())
            val cardSetter = nodeFactory.b()
            if (cardComposer.m() || cardComposer.g() != cardHash) {
                cardComposer.K(cardHash)
                cardComposer.z(cardHash, cardSetter)
            }
            y3.c(cardComposer, cardModifier2, nodeFactory.d())

            OrgTermsConditionsView.renderTermsBodyStatic(view, composer, 0)

            // These end the card block and then the weighted block, so the labels and actions
            // below land in the outer block after the weighted one.
            composer.Q()
            composer.Q()

            // Both labels are read from resources on every run of the body; only the two actions
            // are cached.
            val acceptLabel = context.getString(
                R.string.wp_onboarding_org_terms_positive_button
            )
            composer.T(-1592144293)
            // Kotlin's or does not short-circuit, so composer.l runs for both view and context
            // every time, even when the first returns true.
            val acceptChanged =
                composer.l(view) or composer.l(context)
            val existingAccept = composer.g()
            @Suppress("UNCHECKED_CAST")
            val acceptAction = if (acceptChanged || existingAccept == androidx.compose.runtime.m.a_4.a()) {
                val newAccept: () -> Unit = {
                    OrgTermsConditionsView.acceptOrgTermsStatic(view, context)
                }
                // also hands the new lambda to composer.K and still yields it as acceptAction.
                newAccept.also { composer.K(it) }
            } else {
                // The cast relies on g() returning the lambda given to K on an earlier run; a
                // value that is not a no-argument function throws ClassCastException.
                existingAccept as () -> Unit
            }
            composer.J()

            val declineLabel = context.getString(
                R.string.wp_onboarding_org_terms_negative_button
            )
            // Same caching as the accept action, with declineTerms in place of
            // acceptOrgTermsStatic.
            composer.T(-1592138948)
            val declineChanged =
                composer.l(view) or composer.l(context)
            val existingDecline = composer.g()
            @Suppress("UNCHECKED_CAST")
            val declineAction = if (declineChanged || existingDecline == androidx.compose.runtime.m.a_4.a()) {
                val newDecline: () -> Unit = {
                    OrgTermsConditionsView.declineTerms(view, context)
                }
                newDecline.also { composer.K(it) }
            } else {
                existingDecline as () -> Unit
            }
            composer.J()

            OrgTermsConditionsView.renderTermsButtonsStatic(
                view,
                acceptLabel,
                acceptAction,
                declineLabel,
                declineAction,
                composer,
                0
            )

            // Ends the outer block, so the spinner is emitted outside it and placed through
            // boxScope.b.
            composer.Q()

            // Shows a spinner over the content until the web view has finished loading.
            if (!view.isLoadingComplete.value) {
                // Positioned with boxScope.b and c.a_4.e(), and sized from b1.r with 64.0f.
                r1.a(
                    boxScope.b(
                        b1.r(
                            i.a_4,
                            androidx.compose.ui.unit.h.j(64.0f)
                        ),
                        c.a_4.e()
                    ),
                    0L,
                    0.0f,
                    0L,
                    0,
                    composer,
                    0,
                    30
                )
            }

            if (p.H()) {
                p.P()
            }
        } else {
            // Reached only when the skip test passes; the whole body, label reads and action
            // checks included, is bypassed.
            composer.A()
        }
    }

    /**
     * Only forwards to composeContent, so the class can be passed wherever a function of box
     * scope, composer and change bits is expected.
     */
    override fun invoke(boxScope: m, composer: androidx.compose.runtime.m, changed: Int) {
        composeContent(boxScope, composer, changed)
    }
}
