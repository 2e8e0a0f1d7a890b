/*
 * Describes text whose final string is produced only when a Context is supplied, so one object can
 * be built early and resolved later. Each subclass picks a source: a literal, a callback, a string
 * or plural resource, a CustomStrings type, a provider of styled text, or a concatenation of other
 * DisplayText parts. Callers use getString, or getCharSequence when spans should be kept. Each
 * call resolves the text again, since nothing is cached.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;

import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.TextHelper;

public abstract class DisplayText {

    public abstract String getString(Context context);

    /**
     * Returns the plain string by default; only CharSequenceSource overrides this, returning the
     * provider's value untouched.
     */
    public CharSequence getCharSequence(Context context){
        return getString(context);
    }

    public static class LiteralText extends DisplayText{

        private final String text;

        public LiteralText(String text){
            this.text = text;
        }

        @Override
        public String getString(Context context){
            return text;
        }

    }

    public static class CallbackDisplayText extends DisplayText {


        public interface DynamicTextSource{
            String getText(Context context);
        }

        private DynamicTextSource provider;

        public CallbackDisplayText(DynamicTextSource provider){
            this.provider = provider;
        }


        @Override
        public String getString(Context context){
            // The provider is called on every resolution, so the text can differ between calls.
            return provider.getText(context);
        }

    }

    public static class ResourceDisplayText extends DisplayText {

        private final int resId;
        private Object[] formatArgs;

        public ResourceDisplayText(int resId){
            this.resId = resId;
        }

        public ResourceDisplayText(int resId, Object... formatArgs){
            this.resId = resId;
            this.formatArgs = formatArgs;
        }

        /**
         * Returns a copy of formatArgs with DisplayText arguments resolved against the given
         * context on every call.
         */
        private Object[] resolveArgs(Context context, Object[] args){
            if(args == null){
                return null;
            }
            // The array is cloned so the stored formatArgs keep their DisplayText objects and can
            // be resolved again later. For example, {LiteralText("Ann"), 3} becomes {"Ann", 3} for
            // this call only.
            Object[] resolved = args.clone();
            for(int i = 0; i < resolved.length; i++){
                if(resolved[i] instanceof DisplayText){
                    resolved[i] = ((DisplayText) resolved[i]).getString(context);
                }
            }
            return resolved;
        }

        @Override
        public String getString(Context context){
            // A resource id of 0 stands for no text and resolves to null without a resource
            // lookup.
            if(resId == 0){
                return null;
            }
            Object[] processedArgs = resolveArgs(context, formatArgs);
            // With null or empty arguments the resource is read without formatting.
            return processedArgs == null || processedArgs.length == 0 ? context.getString(resId) : context.getString(resId, processedArgs);
        }

    }

    public static class StringTypeText extends DisplayText{

        private CustomStrings.StringType stringType;


        public StringTypeText(CustomStrings.StringType type){
            this.stringType = type;
        }

        @Override
        public String getString(Context context){
            return CustomStrings.getString(context, this.stringType);
        }
    }

    public static class PluralDisplayText extends DisplayText {

        private final int resId;
        private final int quantity;
        private Object[] formatArgs;

        public PluralDisplayText(int resId, int quantity){
            this.resId = resId;
            this.quantity = quantity;
        }

        public PluralDisplayText(int resId, int quantity, Object... formatArgs){
            this.resId = resId;
            this.quantity = quantity;
            this.formatArgs = formatArgs;
        }

        @Override
        public String getString(Context context){
            if(resId == 0){
                return null;
            }
            // Unlike ResourceDisplayText, the arguments are passed on unchanged, so nested
            // DisplayText values are not resolved here. The quantity selects the plural form.
            return formatArgs == null || formatArgs.length == 0 ? context.getResources().getQuantityString(resId, quantity) : context.getResources().getQuantityString(resId, quantity, formatArgs);
        }

    }


    public static class CharSequenceSource extends DisplayText{

        public interface CharSequenceProvider{
            CharSequence resolve(Context context);
        }

        private CharSequenceProvider provider;

        public CharSequenceSource(CharSequenceProvider provider){
            this.provider = provider;
        }

        @Override
        public CharSequence getCharSequence(Context context){
            return provider.resolve(context);
        }

        @Override
        public String getString(Context context){
            CharSequence charSequence = provider.resolve(context);
            // Null from the provider stays null instead of becoming the string "null".
            return charSequence == null ? null : charSequence.toString();
        }

    }

    public static class ConcatDisplayText extends DisplayText{

        private final DisplayText[] parts;
        private String separator;

        public ConcatDisplayText(String separator, DisplayText... parts){
            this.separator = separator;
            this.parts = parts;
        }

        @Override
        public String getString(Context context){
            // An empty parts array yields null, but when every part resolves to empty text the
            // result is an empty string.
            if(parts != null && parts.length < 1){
                return null;
            }
            StringBuilder stringBuilder = new StringBuilder();

            for(DisplayText part : parts){
                String partString = part.getString(context);
                // Empty parts are skipped and the separator goes only between kept parts, so "A",
                // "", "B" with ", " gives "A, B".
                if(TextHelper.isEmpty(partString)){
                    continue;
                }
                if(stringBuilder.length() != 0){
                    stringBuilder.append(separator);
                }
                stringBuilder.append(partString);
            }
            return stringBuilder.toString();
        }


    }


}
