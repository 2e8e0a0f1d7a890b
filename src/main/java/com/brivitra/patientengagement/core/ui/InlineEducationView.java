// The info button beside a health record item that opens the patient education linked to it.
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.LifecycleOwner;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class InlineEducationView extends AppCompatImageView {

    @Nullable
    private IComponentHost componentHost;
    @Nullable
    private PatientContext patientContext;
    @Nullable
    private String topicId;

    public InlineEducationView(Context context) {
        this(context, null);
    }

    public InlineEducationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setImageResource(android.R.drawable.ic_dialog_info);
    }

    /**
     * Links the view to the item's education.
     *
     * @param encounterContext the hospital stay the item belongs to, or null; it is the patient
     *                         context the education opens in when given
     * @return whether the item has education the patient can open
     */
    public boolean bind(@Nullable IInlineEducationSource source, @Nullable IComponentHost componentHost,
                        @Nullable PatientContext patientContext, @Nullable EncounterContext encounterContext,
                        @Nullable LifecycleOwner lifecycleOwner) {
        this.componentHost = componentHost;
        this.patientContext = encounterContext != null ? encounterContext : patientContext;
        this.topicId = null;
        if (source == null || !source.hasInlineEducation() || this.patientContext == null) {
            return false;
        }
        IEducationComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
        if (api == null || api.checkEducationAccess(this.patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return false;
        }
        topicId = !StringUtils.isBlank(source.getEducationId()) ? source.getEducationId() : source.getEducationName();
        return !StringUtils.isBlank(topicId);
    }

    /**
     * Opens the education of the bound item.
     */
    public void toggle() {
        IEducationComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
        if (api != null && componentHost != null && patientContext != null && !StringUtils.isBlank(topicId)) {
            componentHost.navigateTo(api.getEducationTopicFragment(patientContext, topicId), NavigationType.DRILLDOWN);
        }
    }
}
