/*
 * Stand-in for the Realm object database (an Android-only native library that cannot run here).
 * A small working object store: one store for the process, kept in memory and written to
 * "default.realm" in the app's files directory whenever the outermost write transaction ends, and
 * read back by Realm.init. Every call holds one lock, so the scanner's worker thread and the main
 * thread take turns; a write transaction holds it from begin to commit.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final ReentrantLock lock = new ReentrantLock();
    private static LinkedHashMap<Class<?>, List<RealmObject>> store;
    private static File storeFile;

    public static void init(Context context) {
        lock.lock();
        try {
            storeFile = new File(context.getFilesDir(), "default.realm");
            load();
        } finally {
            lock.unlock();
        }
    }

    public static Realm getDefaultInstance() {
        if (storeFile == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm");
        }
        return new Realm();
    }

    /**
     * Does nothing in this stub, while a Realm instance is reference-counted and closing it
     * releases it; here every instance shares the one static store.
     */
    public void close() {
    }

    /**
     * Nested calls work here because the lock is reentrant, and only the outermost commit saves;
     * Realm throws IllegalStateException when a write transaction is already open.
     */
    public void beginTransaction() {
        lock.lock();
    }

    public void commitTransaction() {
        try {
            if (lock.getHoldCount() == 1) save();
        } finally {
            lock.unlock();
        }
    }

    /** Drops the changes made since the last commit. */
    public void cancelTransaction() {
        try {
            if (lock.getHoldCount() == 1) load();
        } finally {
            lock.unlock();
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * There is no write-transaction check or duplicate-key check here, and the key is always
     * stored as a long; Realm throws outside a transaction or when the key already exists.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        try {
            E object = clazz.newInstance();
            Field key = primaryKey(clazz);
            key.set(object, ((Number) primaryKeyValue).longValue());
            return copyToRealm(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Stores and returns this same object, not a managed copy as Realm does, and needs no open
     * transaction.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        lock.lock();
        try {
            List<RealmObject> objects = table(object.getClass());
            if (!contains(objects, object)) {
                for (Field field : fields(object.getClass())) {
                    if (field.getType() == RealmList.class && field.get(object) == null) {
                        field.set(object, new RealmList<>());
                    }
                }
                objects.add(object);
            }
            return object;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            lock.unlock();
        }
    }

    /** Replaces the stored object that has the same primary key; a class needs one for this. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        lock.lock();
        try {
            Field key = primaryKey(object.getClass());
            if (key == null) throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey");
            List<RealmObject> objects = table(object.getClass());
            if (!contains(objects, object)) {
                Iterator<RealmObject> it = objects.iterator();
                while (it.hasNext()) {
                    if (key.get(it.next()).equals(key.get(object))) it.remove();
                }
            }
            return copyToRealm(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            lock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmObject> List<E> objects(Class<E> clazz) {
        lock.lock();
        try {
            return new ArrayList<>((List<E>) table(clazz));
        } finally {
            lock.unlock();
        }
    }

    static Object fieldValue(RealmObject object, String name) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(name)) {
                try {
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + object.getClass().getName());
    }

    static void delete(RealmObject object) {
        lock.lock();
        try {
            table(object.getClass()).remove(object);
            for (List<RealmObject> objects : store.values()) {
                for (RealmObject holder : objects) {
                    for (Field field : fields(holder.getClass())) {
                        if (field.getType() == RealmList.class) {
                            List<?> list = (List<?>) field.get(holder);
                            while (list != null && list.remove(object)) ;
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            lock.unlock();
        }
    }

    private static List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> objects = store.get(clazz);
        if (objects == null) {
            objects = new ArrayList<>();
            store.put(clazz, objects);
        }
        return objects;
    }

    private static boolean contains(List<RealmObject> objects, RealmObject object) {
        for (RealmObject stored : objects) {
            if (stored == object) return true;
        }
        return false;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void load() {
        store = new LinkedHashMap<>();
        if (!storeFile.exists()) return;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(storeFile)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                return Class.forName(desc.getName(), false, Realm.class.getClassLoader());
            }
        }) {
            store = (LinkedHashMap<Class<?>, List<RealmObject>>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + storeFile, e);
        }
    }

    private static void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(storeFile))) {
            out.writeObject(store);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + storeFile, e);
        }
    }
}
