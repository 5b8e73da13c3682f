// Stand-in for Realm (io.realm), whose native engine cannot load on a JVM: an in-memory store with
// the members this app calls, doing the real storing and querying. One store serves every Realm
// of an application, as one database file would; a new application starts an empty one.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor();
    private static Context sApplication;
    private static Map<Class<?>, Map<Object, RealmObject>> sStore = new HashMap<>();

    private final Map<Class<?>, Map<Object, RealmObject>> mStore;

    private Realm(Map<Class<?>, Map<Object, RealmObject>> store) {
        mStore = store;
    }

    public static synchronized void init(Context context) {
        if (context.getApplicationContext() != sApplication) {
            sApplication = context.getApplicationContext();
            sStore = new HashMap<>();
        }
    }

    public static synchronized Realm getDefaultInstance() {
        return new Realm(sStore);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Runs the transaction on the calling thread. One that throws leaves the store as it was, and
     * its exception passes on, as the real method does.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (mStore) {
            Map<Class<?>, Map<Object, RealmObject>> before = new HashMap<>();
            for (Map.Entry<Class<?>, Map<Object, RealmObject>> rows : mStore.entrySet()) {
                before.put(rows.getKey(), new LinkedHashMap<>(rows.getValue()));
            }
            try {
                transaction.execute(this);
            } catch (RuntimeException e) {
                mStore.clear();
                mStore.putAll(before);
                throw e;
            }
        }
    }

    /**
     * Runs the transaction on a background thread, as the real method does. One that throws is
     * undone; with no error callback, called off a looper thread, its exception goes no further.
     */
    public void executeTransactionAsync(final Transaction transaction) {
        ASYNC.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    executeTransaction(transaction);
                } catch (RuntimeException ignored) {
                }
            }
        });
    }

    /**
     * Closes this instance; the store stays for the others, and an in-memory one holds nothing
     * else to release.
     */
    public void close() {
    }

    /**
     * Stores the object, replacing the stored one with the same primary key.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Object key = object;
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                key = RealmQuery.valueOf(object, field.getName());
            }
        }
        synchronized (mStore) {
            Map<Object, RealmObject> rows = mStore.get(object.getClass());
            if (rows == null) {
                rows = new LinkedHashMap<>();
                mStore.put(object.getClass(), rows);
            }
            rows.put(key, object);
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        synchronized (mStore) {
            Map<Object, RealmObject> rows = mStore.get(clazz);
            return rows == null ? new ArrayList<E>() : new ArrayList<>((Collection<E>) (Collection<?>) rows.values());
        }
    }
}
