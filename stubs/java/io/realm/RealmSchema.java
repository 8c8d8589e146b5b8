// Stand-in for Realm's schema (io.realm): the stored classes and their fields, read from and
// written to the store's properties file.
package io.realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps class schemas in a map that is loaded from and saved to a properties file, using
 * "class."-prefixed keys plus a "version" key that defaults to 0; Realm's public RealmSchema has
 * no such file methods.
 */
public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    /** The class's schema, or null when the store holds no such class. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    long read(File file) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("class.")) {
                classes.put(key.substring(6), RealmObjectSchema.parse(p.getProperty(key)));
            }
        }
        return Long.parseLong(p.getProperty("version", "0"));
    }

    void write(File file, long version) {
        Properties p = new Properties();
        p.setProperty("version", Long.toString(version));
        for (Map.Entry<String, RealmObjectSchema> c : classes.entrySet()) {
            p.setProperty("class." + c.getKey(), c.getValue().toString());
        }
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, "Realm stand-in schema");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }
}
