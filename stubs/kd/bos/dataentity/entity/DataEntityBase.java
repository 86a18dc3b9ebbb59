/*
 * Stand-in for the host platform's base of data entities: it only names the primary key.
 */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
