// Stand-in for Realm (io.realm): the native database can't load here, so this is a small
// in-memory object store. Only the schema and its version are kept on disk, as a properties file
// in the app's files dir ("version" and one "class.<Name>" entry listing "field:type" pairs), so
// that a later launch finds them and a configuration with a higher schema version runs its
// migration when the Realm is first opened.
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Map<Class<?>, List<RealmModel>>> stores = new HashMap<>();

    private final Map<Class<?>, List<RealmModel>> objects;
    private final RealmSchema schema;

    private Realm(Map<Class<?>, List<RealmModel>> objects, RealmSchema schema) {
        this.objects = objects;
        this.schema = schema;
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Realm.init also sets a default configuration in Realm, so getDefaultInstance works after
     * init alone; in this stub init sets none, and getDefaultInstance throws until
     * setDefaultConfiguration is called.
     */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) throw new IllegalStateException("Call `Realm.init(Context)` first.");
        return getInstance(configuration);
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        File file = configuration.file;
        RealmSchema schema = new RealmSchema();
        if (file.exists()) {
            long stored = schema.read(file);
            if (stored > configuration.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + configuration.schemaVersion
                        + " is less than last set version " + stored + ".");
            }
            if (stored < configuration.schemaVersion) {
                // Realm throws RealmMigrationNeededException when a migration is needed and none
                // is given; this stub throws IllegalStateException instead.
                if (configuration.migration == null) {
                    throw new IllegalStateException("Migration is required from version " + stored
                            + " to " + configuration.schemaVersion + ".");
                }
                configuration.migration.migrate(new DynamicRealm(schema), stored, configuration.schemaVersion);
                schema.write(file, configuration.schemaVersion);
            }
        } else {
            schema.write(file, configuration.schemaVersion);
        }
        // Objects are kept only in memory here and are lost when the process ends, unlike Realm,
        // which keeps them in its file.
        Map<Class<?>, List<RealmModel>> objects = stores.get(file.getAbsolutePath());
        if (objects == null) stores.put(file.getAbsolutePath(), objects = new HashMap<>());
        return new Realm(objects, schema);
    }

    public RealmSchema getSchema() {
        return schema;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        synchronized (Realm.class) {
            List<RealmModel> list = objects.get(clazz);
            if (list == null) objects.put(clazz, list = new ArrayList<>());
            return new RealmQuery<>(list);
        }
    }
}
