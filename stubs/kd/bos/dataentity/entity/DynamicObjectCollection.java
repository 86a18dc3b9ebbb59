/*
 * Stand-in for the host platform's entry collection: a list of entries of one type.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    final DynamicObjectType type;

    public DynamicObjectCollection(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObject addNew() {
        DynamicObject entry = new DynamicObject(type);
        add(entry);
        return entry;
    }
}
