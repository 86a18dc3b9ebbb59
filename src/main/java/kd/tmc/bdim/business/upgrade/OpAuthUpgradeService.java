/*
 * Supplies the form-and-permission rows that the inherited AbstractAuthUpgradeService reads
 * through getAppIdEntNumMapObjList, with every row built by buildAuthObj.
 */
package kd.tmc.bdim.business.upgrade;

import java.util.ArrayList;
import java.util.List;

import kd.tmc.fbp.service.common.AbstractAuthUpgradeService;

public class OpAuthUpgradeService extends AbstractAuthUpgradeService {

    private static final String PERM_TRACK_DOWN_QXX0348 = "0K6+MBJ9Z/Y2";

    private static final String PERM_TRACK_UP_QXX0350 = "0K6+MBJ9Z/Y3";
    
    private static final String PERM_TRACE_CONTRACT_QXBDIM0015 = "5+6Z+IDCP1YW";
    private static final String PERM_BATCHINPUTFEE_QXBDIM0016 = "5+=3LZCSU/80";

    protected List<Object[]> getAppIdEntNumMapObjList() {
        // A capacity of 6 matches the six rows added. cfm_initbill_bond and bdim_costshare each
        // appear twice, once for each permission ID added to them.
        List<Object[]> list = new ArrayList<>(6);
        list.add(buildAuthObj("cfm_initbill_bond", "4730fc9e000000ac"));
        list.add(buildAuthObj("cfm_initbill_bond", PERM_TRACE_CONTRACT_QXBDIM0015));
        list.add(buildAuthObj("cfm_contractextend_bo", PERM_TRACK_DOWN_QXX0348));
        list.add(buildAuthObj("bdim_costshare", PERM_TRACK_UP_QXX0350));
        list.add(buildAuthObj("bdim_costshare", PERM_TRACK_DOWN_QXX0348));
        list.add(buildAuthObj("cfm_loanbill_bond", PERM_BATCHINPUTFEE_QXBDIM0016));

        return list;
    }

    private Object[] buildAuthObj(String entNum, String newPerm) {
        // Copies entNum into both the first and third positions. The second ID is fixed, and the
        // array is empty, matching the row layout used in ImportAndExportAuthUpgradeService.
        return new Object[]{entNum, "47150e89000000ac", entNum, newPerm, new Long[0]};
    }
}
