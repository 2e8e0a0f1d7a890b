package epic.mychart.android.library.springboard;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds a patient's springboard feature list. addCustomFeatures must run before
 * addStandardFeatures, because it fills the added and skipped sets that keep standard features
 * from being added twice.
 */
public class SpringboardFeatureBuilder {
    private final Set<BaseFeatureType> addedFeatures;
    private final Set<BaseFeatureType> skippedFeatures;
    private IWPPatient patient;

    public SpringboardFeatureBuilder() {
        addedFeatures = EnumSet.noneOf(BaseFeatureType.class);
        skippedFeatures = EnumSet.noneOf(BaseFeatureType.class);
    }

    /**
     * Add a custom feature under its base feature type
     */
    private void addCustomFeature(Context ctx,
                                  List<PatientSpringboardItem> primaryFeatures,
                                  Map<?, Integer> badgeInfo,
                                  Set<BaseFeatureType> filteredFeatures,
                                  CustomFeature feature) {
        // A custom feature with no base type cannot be placed and is dropped.
        BaseFeatureType baseType = feature.getBaseType();
        if (baseType == null) {
            return;
        }

        // Use the feature name if there is one, otherwise default to the base feature name
        String featureName = feature.getTitle();
        if (!TextHelper.isEmpty(featureName)) {
            // The custom title is written onto the shared base type, so later getName calls on
            // that type can return this custom title.
            baseType.setName(featureName);
        } else {
            featureName = baseType.getName(ctx);
        }

        baseType.addToSpringboard(featureName, primaryFeatures, badgeInfo, filteredFeatures);
    }

    /**
     * Returns true if we have already added a feature or custom feature with the given type.
     * @param baseType The feature type.
     * @return true if added or skipped, false otherwise.
     */
    private boolean isAddedOrSkipped(@NonNull BaseFeatureType baseType) {
        // Skipped types count too, so a type hidden by a custom feature is not brought back as a
        // standard feature.
        return addedFeatures.contains(baseType) || skippedFeatures.contains(baseType);
    }

    /**
     * Don't add anything (used when there's an invalid response but we want to avoid re-requesting)
     */
    void addNothing(Context ctx,
                    List<PatientSpringboardItem> primaryFeatures,
                    Map<?, Integer> badgeInfo) {
        // Don't add anything (used when there's an invalid response, but we want to avoid call again)
    }

    /**
     * Adds every feature in the 'feature set' that was not already added or skipped
     * and is not filtered out.
     */
    void addStandardFeatures(Context ctx,
                             List<PatientSpringboardItem> primaryFeatures,
                             Map<?, Integer> badgeInfo,
                             @SuppressWarnings("SameParameterValue") List<BaseFeatureType> featureTypeFilter) {
        // filteredFeatures is recomputed from the current patient; call setPatient before
        // building.
        Set<BaseFeatureType> featureTypes = BaseFeatureType.getFeatureSet();
        Set<BaseFeatureType> filteredFeatures = BaseFeatureType.filterEnabledFeatures(patient, featureTypes);
        // Iterate over all types in a natural order
        for (BaseFeatureType baseType : BaseFeatureType.getAllTypesInOrder()) {
            // Was a custom feature already added with this type?
            if (isAddedOrSkipped(baseType) ||
                    BaseFeatureType.isFeatureFiltered(baseType, featureTypeFilter)) {
                // Only types that did not go through custom handling and pass featureTypeFilter
                // get their default name and entry.
                continue;
            }

            baseType.addToSpringboard(baseType.getName(ctx), primaryFeatures, badgeInfo, filteredFeatures);
        }
    }

    /**
     * The standard custom features are merged in with the features options; other items
     * are added when they are available for the patient
     */
    void addCustomFeatures(Context ctx,
                           List<PatientSpringboardItem> primaryFeatures,
                           Map<?, Integer> badgeInfo,
                           List<PatientSpringboardItem> customFeatures,
                           List<BaseFeatureType> featureTypeFilter) {
        // Clearing here lets the builder be reused for another patient without carrying state
        // over.
        addedFeatures.clear();
        skippedFeatures.clear();

        // Filter the features that are enabled for this patient
        Set<BaseFeatureType> featureTypes = BaseFeatureType.getFeatureSet();
        Set<BaseFeatureType> filteredFeatures = BaseFeatureType.filterEnabledFeatures(patient, featureTypes);
        for (PatientSpringboardItem item : customFeatures) {
            if (item instanceof CustomFeature) {
                CustomFeature feature = (CustomFeature)item;
                // Skip internal features unless this is a branded app
                if (feature.getFeatureType() == CustomFeature.WPFeatureType.INTERNAL && !MyChartManager.isBrandedApp()) {
                    continue;
                }
                // Standard features are merged in by their base feature type
                if (feature.getFeatureType() == CustomFeature.WPFeatureType.STANDARD) {
                    // Determine the base feature type
                    BaseFeatureType baseType = feature.getBaseType();
                    // A standard feature with an unknown base type is dropped entirely; it is
                    // neither added nor marked skipped, so the standard pass may still add that
                    // type.
                    if (baseType == null) {
                        continue;
                    }
                    // If no name has been specified, default to the base feature type name
                    if (StringUtils.isBlank(feature.getTitle())) {
                        // Fills in a blank title here, so addCustomFeature never sees an empty
                        // title for a standard feature.
                        feature.setTitle(baseType.getName(ctx));
                    }

                    // Skip hidden or filtered features
                    boolean filtered = BaseFeatureType.isFeatureFiltered(baseType, featureTypeFilter);
                    if (feature.isHidden() || filtered) {
                        // Recording the type as skipped keeps addStandardFeatures from showing a
                        // type the custom config hid.
                        skippedFeatures.add(feature.getBaseType());
                        continue;
                    }

                    // Add the custom feature for display
                    addCustomFeature(ctx, primaryFeatures, badgeInfo, filteredFeatures, feature);
                    addedFeatures.add(feature.getBaseType());
                    continue;
                }
            }

            // Non-standard items, including non-CustomFeature items, are added as-is only when
            // available for this patient.
            if (item.isAvailableFor(patient)) {
                primaryFeatures.add(item);
            }
        }
    }

    public void setPatient(IWPPatient patient) {
        this.patient = patient;
    }
}
