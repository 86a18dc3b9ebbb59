/*
 * Stand-in for the host platform's permission service, over the table perm_roleperm (id, role,
 * entity, permitem) of the in-memory database.
 */
package kd.bos.servicehelper.permission;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.PermResult;

public class PermissionServiceHelper {

    private static final String ROLE_PERM = "perm_roleperm";

    /**
     * For each non-empty row {form, permission item held, entity, new permission item, ...}, every
     * role that holds that item on that form gets the new item on the entity, once.
     */
    public static PermResult appendPermItemAuthUpgrade(List<Object[]> rows, StringBuilder info) {
        for (Object[] row : rows) {
            if (row.length == 0) {
                continue;
            }
            if (row.length < 4 || !(row[0] instanceof String) || !(row[1] instanceof String)
                    || !(row[2] instanceof String) || !(row[3] instanceof String)) {
                info.append("Unsupported permission row of ").append(row.length).append(" values.\n");
                return new PermResult(false);
            }
            int granted = 0;
            for (DynamicObject held : DB.query(ROLE_PERM, new QFilter[]{new QFilter("entity", "=", row[0]).and("permitem", "=", row[1])})) {
                QFilter target = new QFilter("role", "=", held.get("role")).and("entity", "=", row[2]).and("permitem", "=", row[3]);
                if (DB.query(ROLE_PERM, new QFilter[]{target}).isEmpty()) {
                    DynamicObject perm = new DynamicObject(new DynamicObjectType(ROLE_PERM));
                    perm.set("id", DB.genLongIds(ROLE_PERM, 1)[0]);
                    perm.set("role", held.get("role"));
                    perm.set("entity", row[2]);
                    perm.set("permitem", row[3]);
                    DB.save(perm);
                    granted++;
                }
            }
            info.append(row[3]).append(" on ").append(row[2]).append(": ").append(granted).append(" role(s) added.\n");
        }
        return new PermResult(true);
    }
}
