/*
 * Stand-in for the treasury common library's operation service: only the delete operations are
 * run here.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;

public class TmcOperateServiceHelper {

    public static void execOperate(String operationKey, String entityName, Object[] ids, OperateOption option) {
        if (!"delete".equals(operationKey) && !"deletedetail".equals(operationKey)) {
            throw new KDBizException("Unsupported operation " + operationKey);
        }
        for (Object id : ids) {
            DB.table(entityName).remove(id);
        }
    }
}
