/*
 * Builds an alert dialog that lists the people whose identifiers were passed in, each shown with
 * nickname and round photo, under a title naming the organization. newInstance packs the
 * identifiers and organization into the fragment arguments, and onCreateDialog reads them back.
 * People are looked up in the person list of the user context for the current organization and its
 * first user. Rows appear in the order of the identifier list, and the OK button only dismisses
 * the dialog.
 */
package com.brivitra.patientengagement.core.ui

import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.DialogFragment
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compat.getParcelable as getParcelableCompat
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.UserContext

/**
 * Shows the list of resource subjects associated with the current organization for H2G access.
 */
class ShowSubjectsForH2GOrgFragment : DialogFragment() {

    /**
     * Linear scan of the person list; returns null when the list is null or nothing matches, and
     * the first match wins if identifiers repeat.
     */
    private fun findPersonById(userContext: UserContext, subjectAccountId: String): IPEPerson? {
        return userContext.personList?.firstOrNull { it.identifier == subjectAccountId }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity?.let { activity ->
            val builder = AlertDialog.Builder(activity)

            val inflater = requireActivity().layoutInflater
            val view = inflater.inflate(R.layout.wp_h2g_datasource_fragment, null)
            val title = view.findViewById<TextView>(R.id.wp_community_datasource_title)!!
            // Read once here so that both the title choice and the row loop below use the same
            // list.
            val sharingIds = arguments?.getStringArrayList(ARG_SUBJECT_IDS)
            arguments?.let { bundle ->
                val org = bundle.getParcelableCompat(ARG_ORG, PEOrganizationInfo::class.java)
                org?.let {
                    // The payer name is preferred; the organization name is used only when the
                    // payer name is null.
                    val orgName = if (org.payerName != null) {
                        org.payerName
                    } else {
                        org.organizationName
                    }
                    // The single-subject title is used only for exactly one identifier; a null,
                    // empty or longer list gets the other title string.
                    if (sharingIds != null && sharingIds.size == 1) {
                        title.text = view.context.resources.getString(R.string.wp_community_information_for_title_single, orgName)
                    } else {
                        title.text = view.context.resources.getString(R.string.wp_community_information_for_title, orgName)
                    }
                }
            }
            val entriesParent = view.findViewById<LinearLayout>(R.id.wp_community_datasource_listroot)!!

            var userContext: UserContext? = null

            // The user context is built only when the organization context, its organization and
            // its first user are all present; otherwise it stays null.
            ContextProvider.get().getOrganizationContext()?.let {
                val org = it.organization
                val primaryUser = it.users?.get(0)
                primaryUser?.let {
                    org?.let {
                        userContext = ContextProvider.get().getUserContext(org, primaryUser)
                    }
                }
            }

            // Without identifiers or a user context, the dialog shows just the title and the OK
            // button.
            if (sharingIds != null && userContext != null) {
                for (current in sharingIds) {
                    val user = findPersonById(userContext!!, current)
                    // Identifiers with no matching person are skipped without adding a row.
                    if (user != null) {
                        val entry = inflater.inflate(R.layout.wp_h2g_datasource_item, entriesParent, false) as LinearLayout
                        val authIcon = entry.findViewById<ImageView>(R.id.wp_community_datasource_logo)!!
                        val dsName = entry.findViewById<TextView>(R.id.wp_community_datasource_name)!!
                        val errorIcon = entry.findViewById<ImageView>(R.id.wp_community_datasource_error_indicator)!!

                        // The photo loads through a callback, so the row is added now and the
                        // round image is set later; on failure the logo keeps whatever the item
                        // layout gives it.
                        user.getPhoto(context, true, object : IImageLoaderListener {
                            override fun onImageLoadFailed(imageSource: IImageDataSource) {
                            }
                            override fun onImageLoaded(imageData: BitmapDrawable, imageSource: IImageDataSource) {
                                val logoDrawable = RoundedBitmapDrawableFactory.create(activity.resources, imageData.bitmap).apply { isCircular = true }
                                authIcon.setImageDrawable(logoDrawable)
                            }
                        })
                        dsName.text = user.nickname
                        // Every row hides the error indicator.
                        errorIcon.visibility = View.GONE
                        entriesParent.addView(entry)
                    }
                }
            }
            builder.setView(view)
            builder.setPositiveButton(R.string.wp_generic_ok) { di, _ ->
                di.dismiss()
            }
            return builder.create() ?: throw IllegalStateException("Activity cannot be null")
        }
        // Reached when the fragment has no activity, since the let block above always returns.
        throw IllegalStateException("Activity cannot be null")
    }

    companion object {
        /**
         * These keys are shared by newInstance and onCreateDialog, so both must use the same
         * constants.
         */
        private const val ARG_SUBJECT_IDS = "ARG_SUBJECT_IDS"
        private const val ARG_ORG = "ARG_ORG"

        /**
         * Creates a new instance of [ShowSubjectsForH2GOrgFragment] with the data source list.
         *
         * @param subjectIds Resource subject IDs to display in the list.
         * @param org Organization for which the subjects are shared.
         * @return New instance of [ShowSubjectsForH2GOrgFragment].
         */
        fun newInstance(subjectIds: ArrayList<String>, org: PEOrganizationInfo): ShowSubjectsForH2GOrgFragment {
            // Arguments are set before the fragment is shown, so onCreateDialog can read them.
            return ShowSubjectsForH2GOrgFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList(ARG_SUBJECT_IDS, subjectIds)
                    putParcelable(ARG_ORG, org)
                }
            }
        }
    }
}
