/*
 * Stand-in for the host platform's operation options; the example sets none.
 */
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
