/*
 * Adds featured, priority, there-now and RTLS-added flags to an encounter provider and offers four
 * ways to sort a care team list of such providers. Each comparator from getSortOptions applies
 * compareFeatured first, so featured providers lead and are ordered by priority among themselves;
 * the comparator then breaks ties with its own keys and finally by name. The Parcel constructor
 * reads the parent's fields and then these four, in the order writeToParcel writes them.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcel;

import com.brivitra.patientengagement.careteam.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class EncounterSpecificListableProvider extends EncounterSpecificProviderBase implements CareTeamItem {
    @SerializedName("IsFeatured")
    private final boolean _isFeatured;
    @SerializedName("FeaturePriority")
    private final int _featurePriority;
    @SerializedName("IsThereNow")
    private final boolean _thereNow;
    @SerializedName("WasAddedViaRTLS")
    private final boolean _wasAddedViaRTLS;

    /**
     * super(source) must run first because the parent's fields come before these in the parcel;
     * each boolean is a single byte, with nonzero meaning true.
     */
    EncounterSpecificListableProvider(Parcel source) {
        super(source);
        _isFeatured = source.readByte() != 0;
        _featurePriority = source.readInt();
        _thereNow = source.readByte() != 0;
        _wasAddedViaRTLS = source.readByte() != 0;
    }

    /**
     * Compares Featured items by their priority
     * @return the priority difference if both are featured; -1 if only `o1` is featured;
     * 1 if only `o2` is featured; 0 if neither is
     */
    static int compareFeatured(EncounterSpecificListableProvider o1, EncounterSpecificListableProvider o2) {
        return o1.compareFeaturedTo(o2);
    }

    /**
     * Compares Featured items by their priority
     * @return the priority difference if both are featured; -1 if only this object is featured;
     * 1 if only `o` is featured; 0 if neither is
     */
    private int compareFeaturedTo(EncounterSpecificListableProvider o) {
        // A smaller priority sorts first: priorities 2 and 5 give 2 - 5 = -3, so the provider with
        // priority 2 comes before the one with priority 5.
        if (_isFeatured && o._isFeatured) {
            return _featurePriority - o._featurePriority;
        } else if (_isFeatured) {
            return -1;
        } else if (o._isFeatured) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public ArrayList getSortOptions(final Context context) {
        ArrayList options = new ArrayList();
        // Recency order puts featured providers first, then current ones before others, then the
        // newest recency date, and finally sorts by name.
        options.add(new CareTeamProviderList.SortOption(R.id.wp_careteam_providerlist_filter_menu_sortby_recency_item, context.getResources().getString(R.string.wp_care_team_sorting_recency_option), new Comparator() {
            public int compare(Object lhs, Object rhs) {
                // If either object is not this type, the pair compares as equal (0).
                return lhs instanceof EncounterSpecificListableProvider && rhs instanceof EncounterSpecificListableProvider ? compareItems((EncounterSpecificListableProvider)lhs, (EncounterSpecificListableProvider)rhs) : 0;
            }

            private int compareItems(EncounterSpecificListableProvider lhs, EncounterSpecificListableProvider rhs) {
                int featureComparison = compareFeatured(lhs, rhs);
                if (featureComparison != 0) {
                    return featureComparison;
                } else if (lhs.isCurrent() && !rhs.isCurrent()) {
                    return -1;
                } else if (!lhs.isCurrent() && rhs.isCurrent()) {
                    return 1;
                } else {
                    // A missing date becomes the earliest possible Date, and comparing right to
                    // left puts newer dates first, so providers without a date end up after those
                    // with one. For example, a null left date and a set right date give
                    // right.compareTo(earliest) > 0, which places left after right.
                    Date leftDate = lhs.getRecencyDate() == null ? new Date(-9223372036854775808L) : lhs.getRecencyDate();
                    Date rightDate = rhs.getRecencyDate() == null ? new Date(-9223372036854775808L) : rhs.getRecencyDate();
                    int timeComparison = rightDate.compareTo(leftDate);
                    return timeComparison != 0 ? timeComparison : lhs.getName().compareTo(rhs.getName());
                }
            }
        }));
        // Name order puts featured providers first, then compares names with String.compareTo,
        // which is case-sensitive.
        options.add(new CareTeamProviderList.SortOption(R.id.wp_careteam_providerlist_filter_menu_sortby_name_item, context.getResources().getString(R.string.wp_care_team_sorting_name_option), new Comparator() {
            public int compare(Object lhs, Object rhs) {
                return lhs instanceof EncounterSpecificListableProvider && rhs instanceof EncounterSpecificListableProvider ? compareItems((EncounterSpecificListableProvider)lhs, (EncounterSpecificListableProvider)rhs) : 0;
            }

            private int compareItems(EncounterSpecificListableProvider lhs, EncounterSpecificListableProvider rhs) {
                int featureComparison = compareFeatured(lhs, rhs);
                if (featureComparison != 0) {
                    return featureComparison;
                } else {
                    return lhs.getName().compareTo(rhs.getName());
                }
            }
        }));
        options.add(new CareTeamProviderList.SortOption(R.id.wp_careteam_providerlist_filter_menu_sortby_role_item, context.getResources().getString(R.string.wp_care_team_sorting_role_option), new Comparator() {
            public int compare(Object lhs, Object rhs) {
                return lhs instanceof EncounterSpecificListableProvider && rhs instanceof EncounterSpecificListableProvider ? compareItems((EncounterSpecificListableProvider)lhs, (EncounterSpecificListableProvider)rhs) : 0;
            }

            private int compareItems(EncounterSpecificListableProvider lhs, EncounterSpecificListableProvider rhs) {
                int featureComparison = compareFeatured(lhs, rhs);
                if (featureComparison != 0) {
                    return featureComparison;
                } else {
                    // Role names are resolved through the Context captured by getSortOptions and
                    // compared as strings, with the name breaking ties.
                    int roleComparison = lhs.getRoleName(context).compareTo(rhs.getRoleName(context));
                    return roleComparison != 0 ? roleComparison : lhs.getName().compareTo(rhs.getName());
                }
            }
        }));
        options.add(new CareTeamProviderList.SortOption(R.id.wp_careteam_providerlist_filter_menu_sortby_most_recently_visited_item, context.getResources().getString(R.string.wp_care_team_sorting_most_recently_visited_option), new Comparator() {
            public int compare(Object lhs, Object rhs) {
                return lhs instanceof EncounterSpecificListableProvider && rhs instanceof EncounterSpecificListableProvider ? compareItems((EncounterSpecificListableProvider)lhs, (EncounterSpecificListableProvider)rhs) : 0;
            }

            private int compareItems(EncounterSpecificListableProvider lhs, EncounterSpecificListableProvider rhs) {
                int featureComparison = compareFeatured(lhs, rhs);
                if (featureComparison != 0) {
                    return featureComparison;
                } else {
                    // Missing last-visited dates are handled as in the recency option: they become
                    // the earliest Date and sort after any real date, with the newest first.
                    Date leftDate = lhs.getLastVisitedDate() == null ? new Date(-9223372036854775808L) : lhs.getLastVisitedDate();
                    Date rightDate = rhs.getLastVisitedDate() == null ? new Date(-9223372036854775808L) : rhs.getLastVisitedDate();
                    int dateComparison = rightDate.compareTo(leftDate);
                    return dateComparison != 0 ? dateComparison : lhs.getName().compareTo(rhs.getName());
                }
            }
        }));
        return options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (_isFeatured ? 1 : 0));
        dest.writeInt(_featurePriority);
        dest.writeByte((byte) (_thereNow ? 1 : 0));
        dest.writeByte((byte) (_wasAddedViaRTLS ? 1 : 0));
    }

    boolean isPinned() {
        return _thereNow;
    }

    boolean isAddedViaRtls() {
        return _wasAddedViaRTLS;
    }

    public boolean isFeatured(){
        return _isFeatured;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the package-private Parcel constructor.
     */
    public static final Creator<EncounterSpecificListableProvider> CREATOR = new Creator<EncounterSpecificListableProvider>() {
        public EncounterSpecificListableProvider createFromParcel(Parcel source) {
            return new EncounterSpecificListableProvider(source);
        }

        public EncounterSpecificListableProvider[] newArray(int size) {
            return new EncounterSpecificListableProvider[size];
        }
    };
}
