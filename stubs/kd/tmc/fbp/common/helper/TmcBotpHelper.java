/*
 * Stand-in for the treasury common library's bill links: a row in botp_relation per pair.
 */
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.db.DB;

import org.apache.commons.lang3.tuple.Pair;

public class TmcBotpHelper {

    private static final String RELATION = "botp_relation";

    public static void batchSaveRelation(String sourceEntity, String targetEntity, List<Pair<Long, Long>> srcTarIds) {
        long[] ids = DB.genLongIds(RELATION, srcTarIds.size());
        for (int i = 0; i < ids.length; i++) {
            DynamicObject relation = new DynamicObject(new DynamicObjectType(RELATION));
            relation.set("id", ids[i]);
            relation.set("sourceentity", sourceEntity);
            relation.set("sourceid", srcTarIds.get(i).getLeft());
            relation.set("targetentity", targetEntity);
            relation.set("targetid", srcTarIds.get(i).getRight());
            DB.save(relation);
        }
    }
}
