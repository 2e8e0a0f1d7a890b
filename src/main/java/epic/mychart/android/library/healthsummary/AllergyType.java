/*
 * Maps the server's numeric allergy type codes to enum constants, each of which supplies the
 * drawable icon and the accessibility string resource for its type. getType turns a parsed or
 * parceled integer back into a constant and getValue gives the integer that is written out, so the
 * two must stay inverse.
 */
package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.R;

public enum AllergyType {
    /**
     * WARNING: If new allergy types are added. Don't forget to add new iconResource code
     * for every different type.
     */
    UNKNOWN(0) {
        // UNKNOWN returns 0 instead of a string resource id, so callers get no accessibility
        // resource for it.
        @Override public int accessibilityLabel() { return 0; }
        @Override public int iconResource() { return R.drawable.wp_allergy_default; }
    },
    SYSTEMIC(1) {
        @Override public int accessibilityLabel() { return R.string.wp_allergy_1_accessibility_text; }
        @Override public int iconResource() { return R.drawable.wp_allergy_systemic; }
    },
    DRUG_CLASS(2) {
        @Override public int accessibilityLabel() { return R.string.wp_allergy_2_accessibility_text; }
        // DRUG_CLASS, DRUG_INGREDIENT and DRUG share the same drug icon and differ only in their
        // accessibility text.
        @Override public int iconResource() { return R.drawable.wp_allergy_drug; }
    },
    FOOD(3) {
        @Override public int accessibilityLabel() { return R.string.wp_allergy_3_accessibility_text; }
        @Override public int iconResource() { return R.drawable.wp_allergy_food; }
    },
    ENVIRONMENTAL(4) {
        @Override public int accessibilityLabel() { return R.string.wp_allergy_4_accessibility_text; }
        @Override public int iconResource() { return R.drawable.wp_allergy_environment; }
    },
    ANIMAL(5) {
        @Override public int accessibilityLabel() { return R.string.wp_allergy_5_accessibility_text; }
        @Override public int iconResource() { return R.drawable.wp_allergy_animal; }
    },
    PLANT(6) {
        @Override public int accessibilityLabel() { return R.string.wp_allergy_6_accessibility_text; }
        @Override public int iconResource() { return R.drawable.wp_allergy_plant; }
    },
    CHEMICAL(7) {
        @Override public int accessibilityLabel() { return R.string.wp_allergy_7_accessibility_text; }
        @Override public int iconResource() { return R.drawable.wp_allergy_chemical; }
    },
    DRUG_INGREDIENT(8) {
        @Override public int accessibilityLabel() { return R.string.wp_allergy_8_accessibility_text; }
        @Override public int iconResource() { return R.drawable.wp_allergy_drug; }
    },
    DRUG(9) {
        @Override public int accessibilityLabel() { return R.string.wp_allergy_9_accessibility_text; }
        @Override public int iconResource() { return R.drawable.wp_allergy_drug; }
    };

    /**
     * Numeric code from the server; each constant has a distinct value, which getType relies on to
     * find a single match.
     */
    private int mValue;

    AllergyType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public abstract int iconResource();
    public abstract int accessibilityLabel();

    public static AllergyType getType(int value) {
        // Linear scan over all constants; any code without a match, for example 12 or -1, falls
        // back to UNKNOWN rather than throwing.
        for (AllergyType type : AllergyType.values()) {
            if (type.getValue() == value)
                return type;
        }

        return UNKNOWN;
    }
}
