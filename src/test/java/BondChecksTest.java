/*
 * The bond's special terms and the bond limit's region, checked on save as the host runs them on
 * example/data.json.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;

/**
 * Each test compares the exact list that run returns, so order counts: messages come bill by bill
 * in table order, and within a bill in the order the validators added them.
 */
class BondChecksTest {

    @BeforeEach
    void load() throws Exception {
        // Loading clears every table first, so what one test sets on stored rows never reaches the
        // next.
        OperationRunner.load(new File("example/data.json"));
    }

    @Test
    void specialTermsReportEachBrokenRule() throws Exception {
        assertEquals(Arrays.asList(
                "BOND-2026-002: 回售起始日应晚于或等于起息日。",
                "BOND-2026-002: 赎回起始日应早于或等于到期日。",
                "BOND-2026-002: 累进利率记录的生效日期不能重复。",
                "BOND-2026-002: 累进利率记录的生效日期应早于或等于到期日。",
                "BOND-2026-002: 累进利率记录的生效日期应晚于或等于起息日。"), OperationRunner.run("cfm_loanbill_bond", "save"));
    }

    @Test
    void specialTermsAllowTheBoundaryDaysAndMissingDates() throws Exception {
        // DB.table hands back the stored row itself, not a copy as DB.query does, so these edits
        // are what the next run queries, without any save.
        DynamicObject bond = DB.table("cfm_loanbill_bond").get(1002L);
        Date start = bond.getDate("startintdate");
        Date expire = bond.getDate("expiredate");
        // One hour past expiry still passes, as does a redeem date equal to the start date, so the
        // checks treat the same day as in range; the three rate dates are distinct and inside the
        // term.
        bond.set("repurchasedate", new Date(expire.getTime() + 3600_000L));
        bond.set("redeemdate", start);
        bond.getDynamicObjectCollection("rate_entry_t").get(0).set("rate_effectivedate", start);
        bond.getDynamicObjectCollection("rate_entry_t").get(1).set("rate_effectivedate", new Date(start.getTime() + 86400_000L));
        bond.getDynamicObjectCollection("rate_entry_t").get(2).set("rate_effectivedate", new Date(expire.getTime() + 3600_000L));
        assertEquals(Collections.emptyList(), OperationRunner.run("cfm_loanbill_bond", "save", "1002"));
        // The row is fetched again so the new edits go to the row the table holds after that save.
        bond = DB.table("cfm_loanbill_bond").get(1002L);
        bond.set("repurchasedate", new Date(expire.getTime() + 86400_000L));
        // With no start date, the start-date checks give nothing; only the repurchase date, a full
        // day past expiry, is reported.
        bond.set("startintdate", null);
        assertEquals(Collections.singletonList("BOND-2026-002: 回售起始日应早于或等于到期日。"), OperationRunner.run("cfm_loanbill_bond", "save", "1002"));
    }

    @Test
    void bondLimitCountryLiesInItsRegion() throws Exception {
        // One message per limit whose country lies outside its region; limits that match add none.
        assertEquals(Arrays.asList(
                "LIMIT-MAINLAND-HK: 地域范围与国家/地区不相符，请核对。",
                "LIMIT-HMT-US: 地域范围与国家/地区不相符，请核对。",
                "LIMIT-OVERSEAS-CN: 地域范围与国家/地区不相符，请核对。"), OperationRunner.run("bdim_bond_limit", "save"));
    }
}
