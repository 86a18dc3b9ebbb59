/*
 * Stand-in for the host platform's entity type: its alias names the table that holds it.
 */
package kd.bos.dataentity.entity;

public class DynamicObjectType {

    private final String alias;

    public DynamicObjectType(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
