/*
 * The cost-share bill's jobs, run as the host runs them on example/data.json: calculate, submit,
 * audit and unaudit, and the checks that they rest on.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;

/**
 * The tests chain operations on bill 2001, each run reading what the previous run saved.
 */
class CostShareTest {

    private static final String BILL = "bdim_costshare";

    @BeforeEach
    void load() throws Exception {
        OperationRunner.load(new File("example/data.json"));
    }

    /**
     * The stored row itself: a set on it is seen by the next run without saving, which is why
     * tests call bill(2001) again after each run instead of keeping an old reference.
     */
    private static DynamicObject bill(long id) {
        return DB.table(BILL).get(id);
    }

    private static BigDecimal sum(DynamicObjectCollection entries, String name) {
        // An absent amount counts as zero through getBigDecimal, and no entries at all give zero.
        return entries.stream().map(e -> e.getBigDecimal(name)).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static void noErrors(List<String> messages) {
        // Comparing with an empty list makes a failure show every message that run returned.
        assertEquals(Collections.emptyList(), messages);
    }

    /** Calculates, submits and audits the example bill, which splits it into a bill per quarter. */
    private static void audit() throws Exception {
        // The order is needed: submit checks the amounts calculate wrote, and each step must pass
        // without messages before the next.
        noErrors(OperationRunner.run(BILL, "calculate", "2001"));
        noErrors(OperationRunner.run(BILL, "submit", "2001"));
        noErrors(OperationRunner.run(BILL, "audit", "2001"));
    }

    /** The audited bills of the example, by the start of their period. */
    private static List<DynamicObject> quarters() {
        // The rows themselves, not copies, so a set on one is seen by the next run; compareTo
        // fails on a row with no periodstartdate.
        return DB.table(BILL).values().stream().sorted((a, b) -> a.getDate("periodstartdate").compareTo(b.getDate("periodstartdate")))
                .collect(Collectors.toList());
    }

    @Test
    void calculateSharesFeesAndDiscountOverThePeriods() throws Exception {
        noErrors(OperationRunner.run(BILL, "calculate", "2001"));
        DynamicObject bill = bill(2001);
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        assertEquals(new BigDecimal("15000.00"), bill.getBigDecimal("feeamount"));
        assertEquals(Arrays.asList("2026-01-01-2026-04-01", "2026-04-01-2026-07-01", "2026-07-01-2026-10-01", "2026-10-01-2027-01-01"),
                entries.stream().map(e -> e.getString("e_period")).collect(Collectors.toList()));
        assertEquals(new BigDecimal("15000.00"), sum(entries, "e_shareamount"));
        // Interest and irr are matched within a tolerance, while the shared fee must add up to
        // 15000.00 exactly.
        assertEquals(50000, sum(entries, "e_payinterest").doubleValue(), 0.05);
        assertEquals(6.5, bill.getBigDecimal("irr").doubleValue(), 0.1);
    }

    @Test
    void calculateLeavesTheBillOutsideDraftOrWhenEdited() throws Exception {
        // With isedit=false calculate raises no error yet writes no entries.
        noErrors(OperationRunner.run(BILL, "calculate", "2001", "isedit=false"));
        assertTrue(bill(2001).getDynamicObjectCollection("entryentity").isEmpty());
        bill(2001).set("billstatus", "B");
        // Once the bill is not in draft, validation fails; run then leaves it out before the
        // services run, so feeamount stays unset.
        assertEquals(Collections.singletonList("CS-2026-001: 只有单据状态为暂存时才能计算成本摊销。"), OperationRunner.run(BILL, "calculate", "2001"));
        assertNull(bill(2001).get("feeamount"));
    }

    @Test
    void calculateStraightLineSharesByDays() throws Exception {
        // Straight line shares 15000 by days over 365: 90 days give 3698.63, 91 give 3739.73, 92
        // give 3780.82, and the four add up to 15000.00.
        bill(2001).set("freesharetype", "straight");
        noErrors(OperationRunner.run(BILL, "calculate", "2001"));
        DynamicObjectCollection entries = bill(2001).getDynamicObjectCollection("entryentity");
        assertEquals(Arrays.asList("3698.63", "3739.73", "3780.82", "3780.82"),
                entries.stream().map(e -> e.getBigDecimal("e_shareamount").toPlainString()).collect(Collectors.toList()));
        assertEquals(0, bill(2001).getBigDecimal("irr").signum());
    }

    @Test
    void calculateKeepsLockedEntriesAndGoesOnAfterThem() throws Exception {
        noErrors(OperationRunner.run(BILL, "calculate", "2001"));
        DynamicObjectCollection entries = bill(2001).getDynamicObjectCollection("entryentity");
        // getBoolean reads both true and "1" as locked; the edits go straight into the stored
        // bill's entry collection.
        entries.get(0).set("e_islock", true);
        entries.get(0).set("e_shareamount", new BigDecimal("3000.00"));
        entries.get(1).set("e_islock", "1");
        entries.get(1).set("e_shareamount", new BigDecimal("4000.00"));
        // The locked 3000 and 4000 stay, so the two later periods share the 8000 left of 15000,
        // and the periods and seq numbers come out as before.
        noErrors(OperationRunner.run(BILL, "calculate", "2001"));
        entries = bill(2001).getDynamicObjectCollection("entryentity");
        assertEquals(Arrays.asList("2026-01-01-2026-04-01", "2026-04-01-2026-07-01", "2026-07-01-2026-10-01", "2026-10-01-2027-01-01"),
                entries.stream().map(e -> e.getString("e_period")).collect(Collectors.toList()));
        assertEquals(Arrays.asList(0L, 1L, 2L, 3L), entries.stream().map(e -> e.getLong("seq")).collect(Collectors.toList()));
        assertEquals(new BigDecimal("3000.00"), entries.get(0).getBigDecimal("e_shareamount"));
        assertEquals(new BigDecimal("8000.00"), entries.get(2).getBigDecimal("e_shareamount").add(entries.get(3).getBigDecimal("e_shareamount")));
    }

    @Test
    void submitPassesACalculatedBill() throws Exception {
        noErrors(OperationRunner.run(BILL, "calculate", "2001"));
        noErrors(OperationRunner.run(BILL, "submit", "2001"));
        assertEquals("B", bill(2001).getString("billstatus"));
    }

    @Test
    void submitRefusesAFeeAmountThatDiffersFromTheBonds() throws Exception {
        noErrors(OperationRunner.run(BILL, "calculate", "2001"));
        // The bill now differs from the 15000.00 the bond carries, so submit refuses it.
        bill(2001).set("feeamount", new BigDecimal("14000.00"));
        assertEquals(Collections.singletonList("CS-2026-001: 源单[CS-2026-001]关联的摊销金额为[15000.00]，请重新进行成本摊销计算。"),
                OperationRunner.run(BILL, "submit", "2001"));
        // A refused bill keeps A because run sets the status and saves only bills that passed.
        assertEquals("A", bill(2001).getString("billstatus"));
    }

    @Test
    void submitRefusesAnotherBillOfTheBondAfterTheLockedPeriods() throws Exception {
        noErrors(OperationRunner.run(BILL, "calculate", "2001"));
        // copy is deep, so the second bill's edits leave bill 2001 untouched; it starts at the
        // second period, inside 2001's periods on the same bond.
        DynamicObject other = bill(2001).copy();
        other.set("id", 2002L);
        other.set("periodstartdate", bill(2001).getDynamicObjectCollection("entryentity").get(1).getDate("e_startdate"));
        DB.save(other);
        assertEquals(Collections.singletonList("CS-2026-001: 该债券发行已存在债券成本摊销单，请重新选择数据。"), OperationRunner.run(BILL, "submit", "2001"));
        // Once the periods up to the other bill's are locked, it no longer clashes.
        bill(2001).getDynamicObjectCollection("entryentity").get(1).set("e_islock", true);
        noErrors(OperationRunner.run(BILL, "calculate", "2001"));
        noErrors(OperationRunner.run(BILL, "submit", "2001"));
    }

    @Test
    void submitRefusesAMissingOrUnauditedBond() throws Exception {
        noErrors(OperationRunner.run(BILL, "calculate", "2001"));
        // First an unaudited bond, then no bond at all, each gives its own message, and the bill
        // stays in draft.
        DB.table("cfm_loanbill_bond").get(1001L).set("billstatus", "B");
        assertEquals(Collections.singletonList("CS-2026-001: 债券发行[CS-2026-001]非已审核状态，不能进行费用摊销。"), OperationRunner.run(BILL, "submit", "2001"));
        DB.table("cfm_loanbill_bond").remove(1001L);
        assertEquals(Collections.singletonList("CS-2026-001: 债券发行[CS-2026-001]已不存在，请重新选择。"), OperationRunner.run(BILL, "submit", "2001"));
        assertEquals("A", bill(2001).getString("billstatus"));
    }

    @Test
    void auditSplitsTheBillIntoABillPerPeriod() throws Exception {
        audit();
        List<DynamicObject> quarters = quarters();
        assertEquals(4, quarters.size());
        // The four quarters of a non-leap year: 90 + 91 + 92 + 92 = 365 days.
        assertEquals(Arrays.asList(90L, 91L, 92L, 92L), quarters.stream().map(q -> q.getLong("day")).collect(Collectors.toList()));
        assertTrue(quarters.stream().allMatch(q -> "C".equals(q.getString("billstatus"))));
        assertEquals(new BigDecimal("15000.00"), quarters.stream().map(q -> q.getBigDecimal("shareamount")).reduce(BigDecimal.ZERO, BigDecimal::add));
        // Only the three later quarters appear as relation targets, in start order; the earliest
        // does not.
        assertEquals(quarters.subList(1, 4).stream().map(q -> q.getLong("id")).collect(Collectors.toList()),
                DB.table("botp_relation").values().stream().map(r -> r.getLong("targetid")).collect(Collectors.toList()));
        // Audit also copies the bill's irr onto bond 1001.
        assertEquals(bill(2001).getBigDecimal("irr"), DB.table("cfm_loanbill_bond").get(1001L).getBigDecimal("irr"));
    }

    @Test
    void unauditGathersThePeriodsBackIntoOneBill() throws Exception {
        audit();
        long second = quarters().get(1).getLong("id");
        // Unaudit on any one quarter, here the second, merges all four into that bill; the others
        // leave the table.
        noErrors(OperationRunner.run(BILL, "unaudit", String.valueOf(second)));
        assertEquals(Collections.singleton((Object) second), DB.table(BILL).keySet());
        DynamicObjectCollection entries = bill(second).getDynamicObjectCollection("entryentity");
        assertEquals(Arrays.asList(0L, 1L, 2L, 3L), entries.stream().map(e -> e.getLong("seq")).collect(Collectors.toList()));
        assertEquals(new BigDecimal("15000.00"), sum(entries, "e_shareamount"));
        assertEquals("A", bill(second).getString("billstatus"));
        // The bond's irr goes back to zero, or is absent, which getBigDecimal also reads as zero.
        assertEquals(0, DB.table("cfm_loanbill_bond").get(1001L).getBigDecimal("irr").signum());
    }

    @Test
    void unauditRefusesABillBeforeAVoucheredPeriod() throws Exception {
        audit();
        // A voucher on the second quarter blocks unaudit of the first, and no bill is removed.
        quarters().get(1).set("isvoucher", true);
        assertEquals(Collections.singletonList("CS-2026-001: 债券成本摊销单的后续期间的摊销数据已生成凭证，不允许反审核。"),
                OperationRunner.run(BILL, "unaudit", String.valueOf(quarters().get(0).getLong("id"))));
        assertEquals(4, DB.table(BILL).size());
    }

    @Test
    void unauditLocksThePeriodsUpToTheVoucheredOne() throws Exception {
        audit();
        List<DynamicObject> quarters = quarters();
        quarters.get(1).set("isvoucher", true);
        long third = quarters.get(2).getLong("id");
        // Unaudit of the third quarter keeps the first two as they are, since the second has a
        // voucher, and locks their entries in the merged bill.
        noErrors(OperationRunner.run(BILL, "unaudit", String.valueOf(third)));
        assertEquals(Arrays.asList(quarters.get(0).getPkValue(), quarters.get(1).getPkValue(), third),
                DB.table(BILL).keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals(Arrays.asList(true, true, false, false),
                bill(third).getDynamicObjectCollection("entryentity").stream().map(e -> e.getBoolean("e_islock")).collect(Collectors.toList()));
        // The merged bill goes through the jobs again from the first unlocked period.
        noErrors(OperationRunner.run(BILL, "calculate", String.valueOf(third)));
        noErrors(OperationRunner.run(BILL, "submit", String.valueOf(third)));
        noErrors(OperationRunner.run(BILL, "audit", String.valueOf(third)));
        // Re-running the jobs on the merged bill brings the table back to four bills.
        assertEquals(4, DB.table(BILL).size());
    }

    @Test
    void unauditRefusesABillThatIsNotAudited() throws Exception {
        // Only an audited bill can be unaudited; a submitted one is refused.
        bill(2001).set("billstatus", "B");
        assertEquals(Collections.singletonList("CS-2026-001: 单据状态为已提交，不允许反审核。"), OperationRunner.run(BILL, "unaudit", "2001"));
    }
}
