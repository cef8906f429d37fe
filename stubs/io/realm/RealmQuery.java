/*
 * Stand-in for Realm's RealmQuery (see io.realm.Realm): equality filters on fields, chained.
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final Map<String, Object> conditions = new LinkedHashMap<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.put(fieldName, value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        conditions.put(fieldName, value);
        return this;
    }

    /**
     * Unlike Realm's live results, this returns a snapshot that later writes do not update, and
     * unknown field names fail only here.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (E object : Realm.objects(clazz)) {
            boolean matches = true;
            for (Map.Entry<String, Object> condition : conditions.entrySet()) {
                Object value = Realm.fieldValue(object, condition.getKey());
                matches &= value == null ? condition.getValue() == null : value.equals(condition.getValue());
            }
            if (matches) results.add(object);
        }
        return results;
    }

    /** The largest value of a numeric field among the found objects, or null when none is found. */
    public Number max(String fieldName) {
        Long max = null;
        for (E object : findAll()) {
            long value = ((Number) Realm.fieldValue(object, fieldName)).longValue();
            if (max == null || value > max) max = value;
        }
        return max;
    }
}
