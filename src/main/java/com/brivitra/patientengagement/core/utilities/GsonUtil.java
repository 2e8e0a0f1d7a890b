/*
 * Builds Gson instances that read and write dates in the "/Date(millis)/" form, with a
 * pattern-based fallback, and offers adapters for key/value lists and color strings. createGson
 * and createGsonFor both start from createGsonBuilder, so every Gson they return carries the Date
 * and AdjustedLocalDate adapters. createGsonFor also lets a class that implements IGsonTypeAdapter
 * add its own registrations. Date reading always goes through DateDeserializer.parseDate: plain
 * Date values ignore any zone suffix, while AdjustedLocalDate values shift the instant by it.
 * createGsonBuilder does not register ListToMapAdapter or ColorJsonAdapter.
 */
package com.brivitra.patientengagement.core.utilities;

import android.graphics.Color;

import com.brivitra.patientengagement.core.model.AdjustedLocalDate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GsonUtil {

    static Date readDateElement(JsonElement element) {
        return DateDeserializer.readDate(element);
    }

    /**
     * Used by AdjustedLocalDateDeserializer; when applyOffset is true, a "+hhmm" or "-hhmm" suffix
     * moves the result.
     */
    static Date readDateElementWithOffset(JsonElement element, boolean applyOffset) {
        return DateDeserializer.parseDate(element, applyOffset);
    }

    private static GsonBuilder createGsonBuilder() {
        GsonBuilder builder = new GsonBuilder();
        // The deserializer and serializer are registered as two separate adapters for Date, one
        // used when reading and the other when writing.
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        builder.registerTypeAdapter(Date.class, new DateSerializer());
        builder.registerTypeAdapter(AdjustedLocalDate.class, new AdjustedLocalDateDeserializer());
        // Lenient mode lets these instances read JSON that strict parsing rejects, such as
        // unquoted names or single-quoted strings.
        builder.setLenient();
        return builder;
    }

    /**
     * createGsonFor instantiates the implementing class through a no-argument constructor. It
     * calls modifyBuilder on a builder that already holds the date adapters, so registrations made
     * there for Date take precedence.
     */
    public interface IGsonTypeAdapter {
        void modifyBuilder(GsonBuilder builder);
    }

    private static class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            return GsonUtil.readDateElement(element);
        }

        private static Date readDate(JsonElement element) {
            return parseDate(element, false);
        }

        // Accepts "/Date(millis[+-hhmm])/" values and falls back to ISO 8601 date-times.
        private static Date parseDate(JsonElement element, boolean applyOffset) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            // The optional backslashes accept the escaped "\/Date(...)\/" form. Group 1 is the
            // signed millisecond count, group 4 the signed offset hours and group 5 the offset
            // minutes; groups 4 and 5 come out empty when no offset follows.
            Matcher matcher = Pattern.compile("\\\\?/Date\\((([+-])?\\d+)(([+-]\\d{2})(\\d{2}))?\\)\\\\?/").matcher(primitive.getAsString());
            if (matcher.matches()) {
                // matches() required the whole string to match, so replacing the match with "$1"
                // leaves exactly group 1's text.
                long millis = Long.valueOf(matcher.replaceAll("$1")).longValue();
                if (applyOffset) {
                    String offsetHoursText = matcher.replaceAll("$4");
                    String offsetMinutesText = matcher.replaceAll("$5");
                    // With no offset suffix, the parsed millis stand as they are even when
                    // applyOffset is true.
                    if (!(offsetHoursText.isEmpty() || offsetMinutesText.isEmpty())) {
                        int offsetHours = Integer.parseInt(offsetHoursText);
                        int offsetMinutes = Integer.parseInt(offsetMinutesText);
                        // The sign travels with the hours text, so the minutes take it over for
                        // negative hours: "-0130" gives -1 hour and -30 minutes.
                        if (offsetHours < 0) {
                            offsetMinutes *= -1;
                        }
                        // Example: "/Date(0+0130)/" adds 1*3600 + 30*60 = 5400 s, or 5,400,000 ms,
                        // then subtracts the device zone's offset at that instant. A zone one hour
                        // ahead of UTC therefore ends at 5,400,000 - 3,600,000 = 1,800,000 ms.
                        millis += (long) (((offsetHours * 3600) + (offsetMinutes * 60)) * 1000
                                - Calendar.getInstance().getTimeZone().getOffset(millis));
                    }
                }
                return new Date(millis);
            }
            // Reached for any string that does not match the pattern. The Z letter expects a
            // numeric zone such as "+0100", and text in neither form ends in a JsonParseException.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            try {
                return simpleDateFormat.parse(element.getAsString());
            } catch (ParseException e) {
                throw new JsonParseException(e);
            }
        }
    }

    private static class DateSerializer implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
            return serializeDate(date, type, context);
        }

        public JsonElement serializeDate(Date date, Type type, JsonSerializationContext context) {
            // Writes only the millisecond count with no offset, which parseDate reads back to the
            // same instant when applyOffset is false.
            return new JsonPrimitive(String.format("/Date(%s)/", new Object[]{Long.valueOf(date.getTime())}));
        }
    }

    private static class AdjustedLocalDateDeserializer implements JsonDeserializer<AdjustedLocalDate> {
        @Override
        public AdjustedLocalDate deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // Unlike plain Date fields, AdjustedLocalDate values go through parseDate with the
            // offset applied.
            return new AdjustedLocalDate(GsonUtil.readDateElementWithOffset(element, true));
        }
    }

    public static Gson createGson() {
        return createGsonBuilder().create();
    }

    /**
     * When cls doesn't implement IGsonTypeAdapter, this returns the plain default Gson.
     */
    public static Gson createGsonFor(Class cls) {
        if (!IGsonTypeAdapter.class.isAssignableFrom(cls)) {
            return createGson();
        }
        try {
            // The null argument selects the no-argument constructor. Any failure falls back to the
            // default Gson, for example when that constructor is missing or inaccessible, or when
            // modifyBuilder throws.
            GsonBuilder builder = createGsonBuilder();
            ((IGsonTypeAdapter) cls.getDeclaredConstructor(null).newInstance(null)).modifyBuilder(builder);
            return builder.create();
        } catch (Exception unused) {
            return createGson();
        }
    }

    /**
     * Converts a Map to and from a JSON array of objects, each with a key member and a value
     * member; {a=1} becomes [{"Key":"a","Value":1}]. Subclasses can rename the members by
     * overriding getKeyName and getValueName.
     */
    public static class ListToMapAdapter<K, V> implements JsonDeserializer<Map<K, V>>, JsonSerializer<Map<K, V>> {
        @Override
        public JsonElement serialize(Map<K, V> map, Type type, JsonSerializationContext context) {
            return serializeMap(map, type, context);
        }

        @Override
        public Map<K, V> deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // An element that is not an array yields null rather than an empty map.
            if (!(element instanceof JsonArray)) {
                return null;
            }
            HashMap hashMap = new HashMap();
            Iterator it = ((JsonArray) element).iterator();
            while (it.hasNext()) {
                JsonElement item = (JsonElement) it.next();
                // Items that aren't objects, or that lack either member, are skipped; a repeated
                // key keeps the last value read.
                if (item instanceof JsonObject) {
                    JsonObject entry = (JsonObject) item;
                    JsonElement keyElement = entry.get(getKeyName());
                    JsonElement valueElement = entry.get(getValueName());
                    if (!(keyElement == null || valueElement == null)) {
                        // The declared type must be parameterized, such as Map<String, Integer>,
                        // because its two type arguments drive the conversion of each key and
                        // value.
                        Type[] actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments();
                        // Keys and values are converted by a new default Gson from createGson, not
                        // by the caller's context, so only the adapters from createGsonBuilder
                        // apply to them.
                        hashMap.put(GsonUtil.createGson().fromJson(keyElement, actualTypeArguments[0]), GsonUtil.createGson().fromJson(valueElement, actualTypeArguments[1]));
                    }
                }
            }
            return hashMap;
        }

        public String getKeyName() {
            return "Key";
        }

        public String getValueName() {
            return "Value";
        }

        public JsonElement serializeMap(Map<K, V> map, Type type, JsonSerializationContext context) {
            JsonArray array = new JsonArray();
            // A null map serializes as an empty array.
            if (map != null) {
                Iterator keys = map.keySet().iterator();
                while (keys.hasNext()) {
                    Object key = keys.next();
                    Object value = map.get(key);
                    JsonObject entry = new JsonObject();
                    entry.add(getKeyName(), GsonUtil.createGson().toJsonTree(key));
                    entry.add(getValueName(), GsonUtil.createGson().toJsonTree(value));
                    array.add(entry);
                }
            }
            return array;
        }
    }

    public static class ColorJsonAdapter implements JsonDeserializer<Integer> {
        /**
         * Handles only "#RRGGBB" and "#AARRGGBB". The seven-character form gets an opaque alpha,
         * so "#336699" becomes 0xFF336699. Any other length, or a missing '#', throws
         * IllegalArgumentException, and non-hex digits make Long.parseLong throw
         * NumberFormatException.
         */
        private static int parseColorHex(String colorText) {
            if (colorText.charAt(0) == '#') {
                long color = Long.parseLong(colorText.substring(1), 16);
                if (colorText.length() == 7) {
                    // -16777216 is 0xFF000000, the fully opaque alpha byte.
                    color |= -16777216;
                } else if (colorText.length() != 9) {
                    throw new IllegalArgumentException("Unknown color");
                }
                // The cast keeps the low 32 bits, so an alpha of 0x80 or more gives a negative
                // int.
                return (int) color;
            }
            throw new IllegalArgumentException("Unknown color");
        }

        @Override
        public Integer deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            return Integer.valueOf(parseColor(element.getAsString()));
        }

        public static int parseColor(String colorText) {
            // Null or blank text gives 0, the fully transparent color.
            if (StringUtils.isBlank(colorText)) {
                return 0;
            }
            try {
                return Color.parseColor(colorText);
            } catch (Exception e) {
                // A runtime failure from Color.parseColor, such as an unknown color name, gets a
                // second attempt in parseColorHex, and any exception from that attempt reaches the
                // caller.
                if (e instanceof RuntimeException) {
                    return parseColorHex(colorText);
                }
                throw e;
            }
        }
    }
}
