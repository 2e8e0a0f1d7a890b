/*
 * Binds one linked organization page: the holder looks up its child views and theme once, then
 * bind fills them from a LinkedAccountItem for the given person. Binding picks a logo source, sets
 * the payer label, title, action buttons, proxy-accounts icon, unread bell and failure markers,
 * and builds the title's spoken description along the way. Each of these views has its visibility
 * set in both branches, so a recycled page shows nothing left over from an earlier item. Tapping
 * the accounts icon opens a dialog fragment built in the companion from the item's user ids and
 * organization.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.linkedaccounts

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.ui.ShowSubjectsForH2GOrgFragment
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.homepage.FeatureListener
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.auxiliary.TabColorHelper
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.ViewPagerFeedCell.Item
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.ViewPagerFeedCell.ViewHolder
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountItem

/**
 * Every view id looked up in init must exist in the page layout. The listener is handed to the
 * action buttons on each bind.
 */
class LinkedAccountViewHolder(private val view: View, private val listener: FeatureListener) : ViewHolder(view) {
    private val logoView: ImageLoaderImageView
    private val theme: IPETheme?
    private val titleView: MyChartTextView
    private val payerIcon: ImageView
    private val payerText: MyChartTextView
    private val buttonsControl: FeedActionButtonsControl
    private val accountsIcon: ImageView
    private val alertIcon: ImageView
    private val failedIcon: ImageView
    private val errorView: MyChartTextView

    init {

        logoView = view.findViewById(R.id.wp_hmp_linked_account_item_org_logo)
        // The theme is read once when the holder is created, not on each bind.
        theme = ContextProvider.getTheme()
        titleView = view.findViewById(R.id.wp_hmp_linked_account_item_title)
        payerIcon = view.findViewById(R.id.wp_hmp_linked_account_payer_only_org_icon)
        payerText = view.findViewById(R.id.wp_hmp_linked_account_payer_only_org_text)
        buttonsControl = view.findViewById(R.id.wp_feed_buttons_control)
        accountsIcon = view.findViewById(R.id.wp_hmp_linked_account_ce)
        alertIcon = view.findViewById(R.id.wp_hmp_linked_account_has_alerts)
        failedIcon = view.findViewById(R.id.wp_hmp_linked_account_failed_link)
        errorView = view.findViewById(R.id.wp_hmp_linked_account_error)
    }

    /**
     * A failed item is drawn from a grayscale copy of the bitmap. The result is always a circular
     * drawable on the default portrait background color.
     */
    private fun createPortraitDrawable(linkedItem: LinkedAccountItem, bitmap: Bitmap): Drawable {
        var bitmap = bitmap

        if (linkedItem.isFailed()) {
            bitmap = UiUtil.toGrayscale(bitmap)!!
        }

        val color = logoView.context.resources.getColor(com.brivitra.patientengagement.core.R.color.wp_portrait_default_background)
        return CircularBitmapDrawable(logoView.context, bitmap, ' ', color, 1.0f)
    }

    fun bind(item: Item, person: IPEPerson?) {
        val linkedItem: LinkedAccountItem = item as LinkedAccountItem
        logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE)

        if (linkedItem.isPayer()) {
            payerIcon.setVisibility(View.VISIBLE)
            payerText.setVisibility(View.VISIBLE)
        } else {
            payerIcon.setVisibility(View.GONE)
            payerText.setVisibility(View.GONE)
        }

        // Prefer the organization's logo bitmap, otherwise load the image from its URL
        if (linkedItem.isPayer() && linkedItem.getOrganization() != null && linkedItem.getOrganization()!!
                .hasLogoBitmap()
        ) {
            // Only payer items whose organization has a logo bitmap use that bitmap directly.
            logoView.setVisibility(View.VISIBLE)
            val bitmap: Bitmap? = linkedItem.getOrganization()?.getLogoBitmap()


            logoView.setImage(createPortraitDrawable(linkedItem, bitmap!!))

        } else if (!StringUtils.isBlank(linkedItem.getImageUrl())) {
            logoView.setVisibility(View.VISIBLE)

            // The callback turns a loaded image into the same circular, grayscale-when-failed
            // portrait. When the load yields no drawable, a plain color drawable is shown instead.
            logoView.loadImage(
                object : ICacheableImageDataSource {
                    override fun getImageURL(): String {
                        return linkedItem.getImageUrl()!!
                    }
                },
                null,
                null,
                null
            ) { drawable ->
                if (drawable != null) {
                    createPortraitDrawable(linkedItem, drawable.getBitmap())
                } else {
                    ColorDrawable(-0x1)
                }
            }
        } else if (!StringUtils.isBlank(linkedItem.getRawKey())) {
            // The raw key is passed as the image URL and loaded without a transform, so this image
            // is neither made circular nor grayed for failed items.
            logoView.setVisibility(View.VISIBLE)
            logoView.loadImage(
                object : ICacheableImageDataSource {
                    override fun getImageURL(): String {
                        return linkedItem.getRawKey()!!
                    }
                },
                null,
                null,
                null,
                null
            )
        } else {
            // INVISIBLE, unlike GONE, keeps the logo's layout space.
            logoView.setVisibility(View.INVISIBLE)
        }

        titleView.setText(linkedItem.getDisplayName())

        // Runs before setupActions, which is then given the same item twice along with its launch
        // organization id, the person and the listener.
        linkedItem.updateAccountLabel(buttonsControl.context, person)
        buttonsControl.setupActions(
            linkedItem, linkedItem.getLaunchOrgId(), person, listener, linkedItem, true
        )

        // Starts as the plain title. The bell branch and then the failure branch may each replace
        // it, so failure wording wins over alert wording. For example, an active, failed item with
        // a sign-up option ends with the sign-up-needed description.
        var accessibilityDescription = titleView.getText()
        // The icon needs an organization, at least one user id and proxy subjects in the current
        // user context. For example, one user id but no proxy subjects hides it.
        val hasOrgAccounts = linkedItem.getOrganization() != null && linkedItem.getUserIds().size > 0
        val currentUserContext = TabColorHelper.getCurrentUserContext()
        val hasProxy = currentUserContext != null && currentUserContext.hasProxySubjects()
        if (hasOrgAccounts && hasProxy) {
            accountsIcon.setVisibility(View.VISIBLE)
            // With a null person the tint is cleared.
            if (person != null) {
                accountsIcon.setColorFilter(person.getColor(accountsIcon.context))
            } else {
                accountsIcon.clearColorFilter()
            }

            accountsIcon.setContentDescription(
                accountsIcon.context.resources.getString(R.string.wp_switch_accounts_ax_show_accounts_at_org)
            )
            ViewCompat.setAccessibilityDelegate(
                accountsIcon, object : AccessibilityDelegateCompat() {
                    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                        info.S0(titleView)
                        super.onInitializeAccessibilityNodeInfo(host, info)
                    }
                }
            )

            // Clicks open the dialog only when the view's context is an AppCompatActivity.
            // Otherwise any listener left from an earlier bind is removed.
            val activity: AppCompatActivity? = accountsIcon.getContext() as? AppCompatActivity

            if (activity != null) {
                accountsIcon.setOnClickListener({ view: View? ->
                    showSubjectsDialog(
                        linkedItem, activity, view
                    )
                })
            } else {
                accountsIcon.setOnClickListener(null)
            }
        } else {
            accountsIcon.setVisibility(View.GONE)
        }

        // Show the bell if flagged as having new information
        if (linkedItem.isActive()) {
            // The bell is tinted white and set on an oval background in the theme's unread-dot
            // color. A fixed fallback color is used when there is no theme or it returns null.
            val bellDrawable: Drawable = alertIcon.getResources()
                .getDrawable(R.drawable.wp_linked_account_bell)
            UiUtil.tintDrawable(bellDrawable, Color.WHITE)
            val gradientDrawable = GradientDrawable()
            gradientDrawable.setShape(GradientDrawable.OVAL)
            val BRANDED_ACCENT_COLOR = theme?.getBrandedColor(
                alertIcon.context,
                IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR
            )

            val blueDotColor = if (BRANDED_ACCENT_COLOR != null
            ) BRANDED_ACCENT_COLOR else Color.parseColor("#005ebb")
            gradientDrawable.setColor(blueDotColor)

            alertIcon.setBackground(gradientDrawable)
            alertIcon.setImageDrawable(bellDrawable)
            alertIcon.setVisibility(View.VISIBLE)
            accessibilityDescription = alertIcon.getResources().getString(
                R.string.wp_switch_accounts_ax_org_name_with_alerts, titleView.getText()
            )
        } else {
            alertIcon.setVisibility(View.GONE)
        }

        if (linkedItem.isFailed()) {
            // The error text shows only when the failed item has no secondary action.
            if (linkedItem.getSecondaryAction() == null) {
                errorView.setVisibility(View.VISIBLE)
            } else {
                errorView.setVisibility(View.GONE)
            }

            failedIcon.setVisibility(View.VISIBLE)

            var warningIcon: Drawable
            // A sign-up option selects the question icon and sign-up wording. Otherwise the
            // warning icon and failed-link wording are used.
            if (linkedItem.hasSignUpOption()) {
                warningIcon = errorView.getContext().getResources()
                    .getDrawable(R.drawable.wp_question_circle)
                accessibilityDescription =
                    alertIcon.getResources().getString(
                        R.string.wp_switch_accounts_ax_org_name_signup_needed,
                        titleView.getText()
                    )
            } else {
                warningIcon = errorView.getContext().getResources()
                    .getDrawable(R.drawable.warning_banner_icon)
                accessibilityDescription =
                    alertIcon.getResources().getString(
                        R.string.wp_switch_accounts_ax_org_name_failed_link,
                        titleView.getText()
                    )
            }

            failedIcon.setImageDrawable(warningIcon)
        } else {
            errorView.setVisibility(View.GONE)
            failedIcon.setVisibility(View.GONE)
        }

        // Set after both branches above, so the final description reflects both alert and failure
        // state.
        titleView.setContentDescription(accessibilityDescription)

        // Allow each piece to be focusable separately
        titleView.setFocusable(true)
        view.setFocusable(false)
        titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        buttonsControl.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        // Marking only the root as not important leaves its title and buttons reachable as
        // separate nodes.
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
    }

    companion object {
        /**
         * Kept in the companion, so the click lambda needs only the item and the activity. It
         * requires a non-null organization, which bind checks before showing the icon.
         */
        private fun showSubjectsDialog(
            linkedItem: LinkedAccountItem, activity: AppCompatActivity, view: View?
        ) {
            val userIds = linkedItem.getUserIds()
            val linkedOrg = linkedItem.getOrganization()
            val f: ShowSubjectsForH2GOrgFragment = ShowSubjectsForH2GOrgFragment.newInstance(
                userIds, linkedOrg!!
            )
            f.show(activity.getSupportFragmentManager(), "fordata")
        }
    }
}
