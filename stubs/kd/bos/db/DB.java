/*
 * Stand-in for the host platform's database: an in-memory one, with tables by entity name and
 * rows by id. What is read out is a copy, so a change counts only once it is saved.
 */
package kd.bos.db;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DB {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();

    private static long lastId;

    public static Map<String, Map<Object, DynamicObject>> tables() {
        return TABLES;
    }

    public static Map<Object, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
    }

    /** Copies of the rows of the entity that match every filter. */
    public static List<DynamicObject> query(String entityName, QFilter[] filters) {
        return table(entityName).values().stream()
                .filter(row -> Arrays.stream(filters).allMatch(f -> f.test(row)))
                .map(DynamicObject::copy).collect(Collectors.toList());
    }

    public static void save(DynamicObject row) {
        lastId = Math.max(lastId, row.getLong("id"));
        table(row.getDynamicObjectType().getAlias()).put(row.getPkValue(), row.copy());
    }

    /** Ids above every id seen so far. */
    public static long[] genLongIds(String alias, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = ++lastId;
        }
        return ids;
    }
}
