// One context item sent with an extensible (FDI) link request: type, name, value and whether the value is encrypted.
package epic.mychart.android.library.springboard;

public class FeatureParameter {

    private final String type;
    private final String name;
    private final String value;
    private final boolean encrypted;

    public FeatureParameter(String type, String name, String value) {
        this(type, name, value, false);
    }

    public FeatureParameter(String type, String name, String value, boolean encrypted) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.encrypted = encrypted;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isEncrypted() {
        return encrypted;
    }
}
