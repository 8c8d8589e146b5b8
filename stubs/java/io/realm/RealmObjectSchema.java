// Stand-in for Realm's class schema (io.realm): a class's fields and their types.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {
    private final Map<String, String> fields = new LinkedHashMap<>();

    static RealmObjectSchema parse(String text) {
        RealmObjectSchema schema = new RealmObjectSchema();
        for (String field : text.split(",")) {
            int colon = field.indexOf(':');
            if (colon > 0) schema.fields.put(field.substring(0, colon), field.substring(colon + 1));
        }
        return schema;
    }

    /**
     * This stub takes any class as the field type, while Realm's addField throws
     * IllegalArgumentException for a type it cannot store.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists: " + fieldName);
        }
        fields.put(fieldName, fieldType.getName());
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            if (text.length() > 0) text.append(',');
            text.append(f.getKey()).append(':').append(f.getValue());
        }
        return text.toString();
    }
}
