/*
 * Runs after the upgrade SQL and appends permission items to a fixed set of forms by passing the
 * param rows to PermissionServiceHelper.appendPermItemAuthUpgrade. The result's success flag
 * follows PermResult.isOk. The error text comes from a StringBuilder that the helper fills while
 * it works. Any exception is logged and rethrown instead of being returned.
 */
package kd.tmc.bdim.business.upgrade;

import java.util.Arrays;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.servicehelper.PermUpgradeService;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ImportAndExportAuthUpgradeService extends PermUpgradeService implements IUpgradeService {

    private static Log logger = LogFactory.getLog(ImportAndExportAuthUpgradeService.class);
    
    /**
     * Each non-empty row holds a form number, a fixed second ID, the same form number again, a
     * permission item ID and an empty Long array. This is the same shape that
     * OpAuthUpgradeService.buildAuthObj builds. The empty rows between them are passed to the
     * helper unchanged.
     */
    private static List<Object[]> param = Arrays.asList(new Object[][] {
            new Object[] { "cfm_repayapplybill_bond", "47150e89000000ac", "cfm_repayapplybill_bond", "4730fc9f000004ae", new Long[0] },
            new Object[] {},
            new Object[] { "bdim_repaymentwarnrpt", "47150e89000000ac", "bdim_repaymentwarnrpt", "4730fc9f000004ae", new Long[0] },
            new Object[] {},
            new Object[] { "bdim_loandynsumrpt", "47150e89000000ac", "bdim_loandynsumrpt", "4730fc9f000004ae", new Long[0] },
            new Object[] {},
            new Object[] { "bdim_loandyndetailrpt", "47150e89000000ac", "bdim_loandyndetailrpt", "4730fc9f000004ae", new Long[0] },
            new Object[] {},
            new Object[] { "bdim_bond_limit", "47150e89000000ac", "bdim_bond_limit", "4730fc9f000004ae", new Long[0] },
            new Object[] {}
    });

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // The level is set before the try, so every returned result carries "warning" whether the
        // upgrade succeeded or not.
        result.setEl("warning");
        try {
            result.setLog("Process Start");
            // The helper fills processInfo, and the code reads it only when the upgrade is not ok,
            // when its text becomes the error info.
            StringBuilder processInfo = new StringBuilder();
            PermResult upgradeResult = PermissionServiceHelper.appendPermItemAuthUpgrade(param, processInfo);
            if (upgradeResult.isOk()) {
                result.setSuccess(true);
            } else {
                result.setSuccess(false);
                result.setErrorInfo(processInfo.toString());
            }
            result.setLog("Process End");
            return result;
        } catch (Exception e) {
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            String errorInfo = "Process Exception";
            logger.warn(errorInfo, e);
            // The result updated in this block is never returned. The caller receives only the
            // KDBizException, whose message is "Process Exception" followed by the
            // printMyStatckTrace output.
            throw new KDBizException(errorInfo + printMyStatckTrace(e));
        }
    }
}
