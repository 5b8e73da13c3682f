// Stand-in for Realm's RealmQuery: filters and sorts the stored rows by field (see Realm.java).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Filters and sorts a copy of the stored rows taken when the query is made, so unlike Realm, whose
 * results stay live, later writes never show in this query or its results.
 */
public class RealmQuery<E extends RealmObject> {
    private final List<E> mRows;

    RealmQuery(Realm realm, Class<E> clazz) {
        mRows = realm.rows(clazz);
    }

    static Object valueOf(Object row, String fieldName) {
        try {
            Field field = row.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: " + fieldName, e);
        }
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<E> kept = new ArrayList<>();
        for (E row : mRows) {
            Object fieldValue = valueOf(row, fieldName);
            if (fieldValue == null ? value == null : fieldValue.equals(value)) {
                kept.add(row);
            }
        }
        mRows.retainAll(kept);
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        List<E> kept = new ArrayList<>();
        for (E row : mRows) {
            Object fieldValue = valueOf(row, fieldName);
            if (fieldValue != null && value != null && fieldValue.toString().contains(value)) {
                kept.add(row);
            }
        }
        mRows.retainAll(kept);
        return this;
    }

    public long count() {
        return mRows.size();
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(mRows);
    }

    public RealmResults<E> findAllSorted(final String fieldName, final Sort sortOrder) {
        Collections.sort(mRows, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                int order = ((Comparable<Object>) valueOf(a, fieldName)).compareTo(valueOf(b, fieldName));
                return sortOrder == Sort.ASCENDING ? order : -order;
            }
        });
        return new RealmResults<>(mRows);
    }
}
