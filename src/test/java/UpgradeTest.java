/*
 * The permission upgrades, run as the host runs them after the upgrade SQL on example/data.json.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.service.upgrade.UpgradeResult;
import kd.tmc.bdim.business.upgrade.ImportAndExportAuthUpgradeService;

class UpgradeTest {

    @BeforeEach
    void load() throws Exception {
        OperationRunner.load(new File("example/data.json"));
    }

    /** The permission items that roles got from the upgrade, as role/entity/item. */
    private static List<String> added() {
        // Ids above 4004 mark the rows the upgrade inserted, since DB.genLongIds hands out ids
        // above every id saved so far; they are listed in insertion order.
        return DB.table("perm_roleperm").values().stream().filter(p -> p.getLong("id") > 4004)
                .map(p -> p.getString("role") + "/" + p.getString("entity") + "/" + p.getString("permitem")).collect(Collectors.toList());
    }

    @Test
    void opAuthGivesTheNewItemsOnceToTheRolesHoldingTheOldOne() throws Exception {
        // The second run must add nothing, so each item appears once per role.
        OperationRunner.run("upgrade", "opauth");
        OperationRunner.run("upgrade", "opauth");
        assertEquals(Arrays.asList(
                "treasurer/cfm_initbill_bond/4730fc9e000000ac",
                "treasurer/cfm_initbill_bond/5+6Z+IDCP1YW",
                "treasurer/bdim_costshare/0K6+MBJ9Z/Y3",
                "treasurer/bdim_costshare/0K6+MBJ9Z/Y2"), added());
    }

    @Test
    void importExportGivesTheItemOnTheListedForms() {
        // The service is called directly rather than through run; it reports success at the
        // warning level and gives the import/export item on the bond limit form only.
        UpgradeResult result = new ImportAndExportAuthUpgradeService().afterExecuteSqlWithResult(null, null, null, null);
        assertTrue(result.isSuccess());
        assertEquals("warning", result.getEl());
        assertEquals(Arrays.asList("treasurer/bdim_bond_limit/4730fc9f000004ae"), added());
    }
}
