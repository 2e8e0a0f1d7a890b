/*
 * Builds the filtered, sorted provider lists behind the care-team screen from one array of
 * CareTeamItem. The constructor splits the array once into a main list, a list of providers added
 * via RTLS or still in progress, and a pinned list, and picks a sort option from the first
 * provider. rebuildDisplayedList then derives the displayed list from the main list using the mode
 * checks and the showAll and hideStandard flags. Every setter calls it again, so the three lists
 * stay sorted by the current option. Getters hand out copies of the internal lists.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class CareTeamProviderList {
    /**
     * The array as given, or an empty array when null was passed, so later length checks need no
     * null test.
     */
    private final CareTeamItem[] providers;

    private SortOption sortOption;

    private boolean showAll = false;
    private boolean hideStandard = false;

    /**
     * Main list that rebuildDisplayedList filters into displayedProviders; otherProviders is never
     * filtered, only sorted.
     */
    private ArrayList allProviders = new ArrayList();
    private ArrayList otherProviders = new ArrayList();
    private ArrayList displayedProviders = new ArrayList();
    private ArrayList pinnedProviders = new ArrayList();

    CareTeamProviderList(Context context, CareTeamItem[] providerList) {
        if (providerList == null) {
            this.providers = new CareTeamItem[0];
        } else {
            this.providers = providerList;
        }

        // Only the first element's type is tested, yet every element is then cast. Example: an
        // incomplete provider with a linked encounter, or any provider added via RTLS, goes to
        // otherProviders. A complete provider goes to allProviders even with a linked encounter.
        // Pinned providers are added to pinnedProviders as well as to one of the other two lists.
        if (this.providers.length > 0 && this.providers[0] instanceof EncounterSpecificListableProvider) {
            boolean nonScheduledProvider;
            for (CareTeamItem providerItem : this.providers) {
                EncounterSpecificListableProvider encounterSpecificListableProvider = (EncounterSpecificListableProvider) providerItem;

                nonScheduledProvider = !encounterSpecificListableProvider.isComplete() && encounterSpecificListableProvider.getLinkedEncounter() != null;
                if (!encounterSpecificListableProvider.isAddedViaRtls() && !nonScheduledProvider) {
                    allProviders.add(providerItem);
                } else {
                    otherProviders.add(providerItem);
                }

                if (encounterSpecificListableProvider.isPinned()) {
                    pinnedProviders.add(providerItem);
                }
            }
        } else {
            // Providers of any other kind are all treated as main-list entries, and the other and
            // pinned lists stay empty.
            allProviders = new ArrayList<>(Arrays.asList(this.providers));
        }

        // The first option offered by the providers becomes the default. With no options, a
        // comparator that returns 0 is used. Collections.sort is stable, so that comparator leaves
        // the incoming order unchanged.
        ArrayList<SortOption> options = loadProviders(context);
        if (options.size() > 0) {
            sortOption = options.get(0);
        } else {
            sortOption =
                    new SortOption(0, "", new Comparator<CareTeamItem>() {
                        @Override
                        public int compare(CareTeamItem o1, CareTeamItem o2) {
                            return 0;
                        }
                    });
        }

        rebuildDisplayedList();
    }

    /**
     * Returns true for an empty array, and ignores items that are not encounter-specific
     * providers.
     */
    private boolean allProvidersComplete() {
        for (CareTeamItem providerItem : this.providers) {
            if (providerItem instanceof EncounterSpecificListableProvider) {
                EncounterSpecificListableProvider encounterSpecificListableProvider = (EncounterSpecificListableProvider) providerItem;

                if (!encounterSpecificListableProvider.isComplete()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The instanceof checks test the runtime type of the array itself, not its elements. An array
     * created as CareTeamItem[] yields no options even if every element is encounter-specific. The
     * options come from the first provider only.
     */
    public ArrayList loadProviders(Context context) {
        ArrayList<SortOption> options;

        if (providers.length > 0 &&
                (providers instanceof EncounterSpecificListableProvider[] ||
                providers instanceof OutpatientProvider[])) {
            options = providers[0].getSortOptions(context);
        } else {
            options = new ArrayList<SortOption>();
        }

        return options;
    }

    /**
     * Membership is decided by contains, so by each item's equals method. The pinned list is
     * copied once per call through getPinnedProviders.
     */
    public ArrayList excludePinned(ArrayList providers) {
        ArrayList filteredList = new ArrayList();

        ArrayList pinnedProviders = getPinnedProviders();
        for (Object providerObj : providers) {
            CareTeamItem provider = (CareTeamItem) providerObj;
            if (!pinnedProviders.contains(provider)) {
                filteredList.add(provider);
            }
        }

        return filteredList;
    }

    /**
     * Must run after any change to sortOption, showAll or hideStandard. The setters below call it
     * for that reason.
     */
    public void rebuildDisplayedList() {
        displayedProviders.clear();

        // In encounter mode without showAll, only complete or visible-by-default providers are
        // kept. In outpatient mode without hideStandard, providers with care-team-hidden set are
        // dropped. In every other case the whole main list is shown. Items of an unexpected type
        // pass both filters.
        if (isEncounterSpecificMode() && !isShowAll()) {
            for (Object providerObj : allProviders) {
                if (providerObj instanceof EncounterSpecificListableProvider) {
                    EncounterSpecificListableProvider provider = (EncounterSpecificListableProvider) providerObj;
                    if (provider.isComplete() || provider.isVisibleByDefault()) {
                        displayedProviders.add(providerObj);
                    }
                } else {
                    displayedProviders.add(providerObj);
                }
            }
        } else if (isOutpatientMode() && !isHideStandard()) {
            for (Object providerObj : allProviders) {
                if (providerObj instanceof OutpatientProvider) {
                    OutpatientProvider provider = (OutpatientProvider) providerObj;
                    if (!provider.isCareTeamHidden()) {
                        displayedProviders.add(providerObj);
                    }
                } else {
                    displayedProviders.add(providerObj);
                }
            }
        } else {
            displayedProviders = new ArrayList(allProviders);
        }

        // All three lists share one comparator, so pinned, displayed and other sections appear in
        // the same order.
        Collections.sort(displayedProviders, SortOption.getComparator(sortOption));
        Collections.sort(otherProviders, SortOption.getComparator(sortOption));
        Collections.sort(pinnedProviders, SortOption.getComparator(sortOption));
    }

    public void setSortOption(SortOption sortOption) {
        this.sortOption = sortOption;
        rebuildDisplayedList();
    }

    public void setHideStandard(boolean hideStandard) {
        this.hideStandard = hideStandard;
        rebuildDisplayedList();
    }

    public ArrayList getSortOptionNames(Context context) {
        ArrayList<SortOption> options = loadProviders(context);
        ArrayList<String> strings = new ArrayList<>();
        for (SortOption sortOption : options) {
            strings.add(sortOption.getName());
        }
        return strings;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        rebuildDisplayedList();
    }

    /**
     * True as soon as one provider allows hiding, which is what enables the hideStandard filter.
     */
    public boolean isOutpatientMode() {
        if (providers.length > 0 && providers instanceof OutpatientProvider[]) {
            for (CareTeamItem provider : providers) {
                if (((OutpatientProvider) provider).isHideAllowed()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Encounter mode needs a non-empty array created as an encounter-specific array, with at least
     * one provider not yet complete. Once all are complete, the showAll filter stops applying.
     */
    public boolean isEncounterSpecificMode() {
        return providers.length > 0 && !allProvidersComplete() && providers instanceof EncounterSpecificListableProvider[];
    }

    /**
     * Returns a new list each call, so callers may modify the result without touching this
     * object's state.
     */
    public ArrayList getPinnedProviders() {
        return new ArrayList(pinnedProviders);
    }

    public ArrayList getOtherProviders() {
        return new ArrayList(otherProviders);
    }

    public ArrayList getDisplayedProviders() {
        return new ArrayList(displayedProviders);
    }

    public SortOption getSortOption() {
        return this.sortOption;
    }

    /**
     * Scans the raw array rather than the split lists and stops at the first linked encounter.
     */
    public boolean hasLinkedEncounter() {
        boolean linkedEncounter = false;

        for (CareTeamItem item : providers) {
            if (item instanceof EncounterSpecificListableProvider) {
                EncounterSpecificListableProvider encounterProvider = (EncounterSpecificListableProvider)item;
                if (encounterProvider.getLinkedEncounter() != null) {
                    linkedEncounter = true;
                    break;
                }
            }
        }

        return linkedEncounter;
    }

    /**
     * Pinned providers are not counted on their own; they count only through the displayed or
     * other list.
     */
    public boolean hasAnyProviders() {
        return getDisplayedProviders().size() > 0 || getOtherProviders().size() > 0;
    }

    public boolean isHideStandard() { return hideStandard; }
    public boolean isShowAll() { return showAll; }

    /**
     * Pairs an id and display name with the comparator that rebuildDisplayedList applies to all
     * three lists.
     */
    public static class SortOption {
        private final String name;
        private final int id;
        private final Comparator comparator;

        SortOption(int id, String name, Comparator comparator) {
            this.name = name;
            this.id = id;
            this.comparator = comparator;
        }

        /**
         * Static and package-private, so only this package can reach the comparator itself.
         */
        static Comparator getComparator(SortOption sortOption) {
            return sortOption.comparator;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
