/*
 * Parses branding CSS text into color strings and serves them as an IBrandedColorProvider.
 * CssSettings splits the file into sections at "#_BrandingSettings-NAME" header lines, collects
 * "--WP" custom properties under each section, and keeps only the section named "Colors". getColor
 * asks BrandedColorsMap for the CSS keys of a branded color and returns the first one that is
 * present and parses.
 */
package epic.mychart.android.library.general.theme;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import epic.mychart.android.library.utilities.TextHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class that models CSS branding colors. Parses colors
 */
public class CssBrandingColors implements Serializable, IBrandedColorProvider {

    private CssSettings settings;

    /**
     * Returns null when the key is absent; otherwise the result of ColorUtil's parsing is passed
     * through.
     */
    private Integer colorForKey(String key) {
        if (settings != null && settings.getColors() != null) {
            if (settings.getColors().containsKey(key)) {
                return ColorUtil.parseColorString((String) settings.getColors().get(key));
            }
        }
        return null;
    }

    /**
     * A class that shows some of the structure of the CSS
     */
    public static class CssSettings implements Serializable {

        /**
         * An empty map for a blank file, but null for a non-blank file with no "Colors" section,
         * which colorForKey's null check covers.
         */
        private Map colors;

        private CssSettings(String brandingFile) {
            if (StringUtils.isBlank(brandingFile)) {
                colors = new HashMap();
                return;
            }
            // Sections groups the lines between one #_BrandingSettings-[NAME] header and the next.
            // The key in the sections Map will be [NAME].
            // The value will be another map that has all of the css properties and their values for this section
            Map sections = new HashMap();
            String sectionName = null;
            Map cssProperties = new HashMap();
            // splitting up lines; --WP properties are collected under the current section
            String[] lines = brandingFile.split("\n");
            for (String line : lines) {
                line = TextHelper.trimOrEmpty(line);
                // "#_BrandingSettings-Colors {" splits at "-" into "Colors {", and the brace is
                // removed to leave "Colors". A header with no "-" throws, and a name containing
                // "-" is cut at that dash.
                if (line.contains("#_BrandingSettings")) {
                    // Saves the finished section before starting the next; properties seen before
                    // any header are discarded.
                    if (!StringUtils.isBlank(sectionName)) {
                        sections.put(sectionName, cssProperties);
                    }
                    sectionName = line.split("-")[1];
                    sectionName = sectionName.replace("{", "");
                    sectionName = TextHelper.trimOrEmpty(sectionName);
                    cssProperties = new HashMap();
                } else if (line.contains("--WP")) {
                    // "--WPTint: red;" gives property "WPTint" and value "red". The line must
                    // contain ":", and a value is cut at its first ":" or ";".
                    String [] propertyComponents = line.split(":");
                    String property = propertyComponents[0];
                    property = property.replace("--", "");
                    property = TextHelper.trimOrEmpty(property);
                    String values = propertyComponents[1];
                    String [] cssValues = values.split(";");
                    String cssValue = TextHelper.trimOrEmpty(cssValues[0]);
                    cssProperties.put(property, cssValue);
                }
            }
            // Flushes the last section, which no following header would otherwise save.
            if (!StringUtils.isBlank(sectionName)) {
                sections.put(sectionName, cssProperties);
            }
            Iterator iterator = sections.keySet().iterator();
            while (iterator.hasNext()) {
                sectionName = (String) iterator.next();
                // The match is case-sensitive, and a repeated section name keeps only its last
                // occurrence.
                if (sectionName.equals("Colors")) {
                    colors = (Map) sections.get(sectionName);
                }
            }
        }

        public Map getColors() {
            return colors;
        }
    }

    public static CssBrandingColors fromCss(String brandingFile) {
        CssBrandingColors colors = new CssBrandingColors();
        colors.settings = new CssSettings(brandingFile);
        return colors;
    }


    @Override
    public Integer getColor(IPETheme.BrandedColor color) {
        BrandedColorsMap mapping = BrandedColorsMap.getMapping(color);
        if (mapping == null) {
            return null;
        }
        // Keys are tried in mapping order; a key whose value fails to parse to a color falls
        // through to the next one.
        for (String key : mapping.getWebCSSColorKeys()) {
            Integer val = colorForKey(key);
            if (val != null)
                return val;
        }
        return null;
    }

}
