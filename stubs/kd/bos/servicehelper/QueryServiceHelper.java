/*
 * Stand-in for the host platform's query service, over the in-memory database.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static boolean exists(String entityName, QFilter[] filters) {
        return !DB.query(entityName, filters).isEmpty();
    }

    /**
     * Unlike the platform, ignores selectFields and returns whole rows.
     */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = DB.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
