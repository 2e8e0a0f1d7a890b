/*
 * Lays out a hint label and a link button side by side and stacks them vertically when their
 * natural widths don't fit the row, keeping the stacking choice in step with an optional paired
 * instance. Each change in the hint label's bounds measures both labels, stores the result in
 * shouldCollapse, then re-applies the layout here and on sisterView. An instance stacks if either
 * its own or its sister's shouldCollapse is true. setLabels fills the texts, shows or hides the
 * link area and can apply a theme.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.UiUtil

internal class CollapsibleLabels : LinearLayout, View.OnLayoutChangeListener {

    lateinit var hintLabel: MyChartTextView
    private lateinit var linkLabel: CoreButton

    private lateinit var groupLayout: LinearLayout

    private lateinit var linkLayout: FrameLayout
    /**
     * Paired instance whose shouldCollapse also forces this one to stack; changes here refresh it
     * as well.
     */
    var sisterView: CollapsibleLabels? = null


    /**
     * Only this instance's own measured need to stack; the layout actually shown also depends on
     * sisterView.
     */
    var shouldCollapse = false

    private var isCollapsed = false

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    private fun changeCollapseState(shouldCollapse: Boolean) {
        this.shouldCollapse = shouldCollapse
        updateView()
        sisterView?.updateView()
    }

    /**
     * True only once the group has a non-zero width and hint plus link reach the width minus 8dp.
     * Example: a 300px group with a 24px margin, a 180px hint and a 100px link gives 280 >= 276,
     * so the labels stack.
     */
    private fun checkStackIfNeeded(): Boolean {
        val margin = UiUtil.dpToPx(context, 8F)
        val containerWidth = groupLayout.width.toFloat() - margin

        // UNSPECIFIED specs give each label's unwrapped width, not the width it currently has in
        // the row.
        linkLabel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val linkWidth = linkLabel.measuredWidth
        hintLabel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val hintWidth = hintLabel.measuredWidth
        return (groupLayout.width != 0) && (linkWidth + hintWidth >= containerWidth)
    }

    private fun collapseViews() {
        groupLayout.orientation = VERTICAL
        // The cast requires the link's parent to be a FrameLayout; START gravity puts the stacked
        // link at the leading edge.
        val linkLP = (linkLabel.layoutParams as FrameLayout.LayoutParams)
        linkLP.gravity = Gravity.START
        linkLabel.layoutParams = linkLP
        isCollapsed = true
    }

    private fun initView() {
        val view = inflate(context, R.layout.wp_collapsible_labels, this)
        // Collapse checks are driven only by layout changes of the hint label.
        hintLabel = ViewCompat.requireViewById<MyChartTextView>(view, R.id.wp_hint).apply {
            addOnLayoutChangeListener(this@CollapsibleLabels)
        }
        linkLabel = ViewCompat.requireViewById(view, R.id.wp_link)
        groupLayout = ViewCompat.requireViewById(view, R.id.wp_group)
        linkLayout = ViewCompat.requireViewById(view, R.id.wp_link_group)
    }

    private fun uncollapseViews() {
        groupLayout.orientation = HORIZONTAL
        val linkLP = (linkLabel.layoutParams as FrameLayout.LayoutParams)
        linkLP.gravity = Gravity.END
        linkLabel.layoutParams = linkLP
        isCollapsed = false
    }

    private fun updateView() {
        // The sister is checked first, so this view stacks even when its own labels fit.
        if (sisterView?.shouldCollapse == true) {
            collapseViews()
        } else if (shouldCollapse) {
            collapseViews()
        } else {
            uncollapseViews()
        }
    }

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Only a real change in the hint label's bounds leads to a new measurement.
        if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
            return
        }

        changeCollapseState(checkStackIfNeeded())
    }

    fun setLabels(hint: String, link: String?, loginTheme: IPETheme?, onLinkClicked: (() -> Unit)) {
        hintLabel.setText(hint)
        if (link != null) {
            linkLabel.text = link
            linkLayout.visibility = VISIBLE
            linkLabel.setOnClickListener {
                onLinkClicked()
            }
        } else {
            linkLabel.text = ""
            linkLayout.visibility = GONE
        }

        // A null theme leaves any earlier theme override in place.
        if(loginTheme != null) {
            linkLabel.themeOverride = loginTheme
        }
    }
}
