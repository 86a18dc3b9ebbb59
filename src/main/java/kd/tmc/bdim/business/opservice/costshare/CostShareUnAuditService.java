/*
 * Reverses the split made on approval. For each source bond, the cost-share bills split from it
 * are gathered back as entries of one bill and unlocked split bills are deleted. For interest-type
 * shares the bond's irr is restored from bondirr. getSelector makes sure every header and entry
 * field read or written here is loaded, process handles each bond once through setEntryToBill, and
 * the bonds are saved only at the end.
 */
package kd.tmc.bdim.business.opservice.costshare;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.enums.ShareTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description: 费用分摊反审核
 */
public class CostShareUnAuditService extends AbstractTmcBizOppService {
    @Override
    public List<String> getSelector() {
        // These fields are added so the header period fields and the entries rebuilt below are
        // loaded with the bills; a field left out is not available to process.
        List<String> selector = super.getSelector();
        selector.add("sourcebillid");
        selector.add("entryentity");
        selector.add("periodstartdate");
        selector.add("periodenddate");
        selector.add("accrualinterest");
        selector.add("payinterest");
        selector.add("shareamount");
        selector.add("adjustmentamount");
        selector.add("actualamount");
        selector.add("day");
        selector.add("isvoucher");
        selector.add("freesharetype");
        selector.add("e_period");
        selector.add("e_startdate");
        selector.add("e_enddate");
        selector.add("e_accrualinterest");
        selector.add("e_payinterest");
        selector.add("e_shareamount");
        selector.add("e_adjustmentamount");
        selector.add("e_actualamount");
        selector.add("e_day");
        selector.add("e_isvoucher");
        selector.add("e_islock");
        selector.add("bondirr");
        selector.add("entryentity.seq");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        Map<Long, BigDecimal> billIdMaps = new HashMap<>(dataEntities.length);
        Set<Long> bondIds = new HashSet<>();
        for (DynamicObject bill : dataEntities) {
            long sourceBillId = bill.getLong("sourcebillid");
            // Only the first bill per sourcebillid in the batch is rebuilt, since the query below
            // already covers every bill of that bond.
            if(!billIdMaps.containsKey(sourceBillId)){
                if(ShareTypeEnum.isInterest(bill.getString("freesharetype"))){
                    bondIds.add(sourceBillId);
                }
                // bondirr is stored for every bond, but it is written back only to bonds collected
                // in bondIds.
                billIdMaps.put(sourceBillId, bill.getBigDecimal("bondirr"));
                // Loads every costshare bill with this source, including the bill being processed
                // and its split copies.
                DynamicObject[] costBills = TmcDataServiceHelper.load("bdim_costshare", "id,periodstartdate,periodenddate,accrualinterest,payinterest,shareamount,adjustmentamount,actualamount,day,isvoucher", new QFilter[]{
                        new QFilter("sourcebillid", "=", sourceBillId)
                });
                // Sorted by period start so the rebuilt entries and their seq follow time order.
                List<DynamicObject> costList = Arrays.stream(costBills)
                        .sorted(Comparator.comparing(o -> o.getDate("periodstartdate")))
                        .collect(Collectors.toList());
                setEntryToBill(costList, bill);
            }

        }
        if(bondIds.size() > 0){
            DynamicObject[] bonds = TmcDataServiceHelper.load("cfm_loanbill_bond", "id,irr", new QFilter[]{new QFilter("id", "in", bondIds)});
            for (DynamicObject bond : bonds) {
                bond.set("irr", billIdMaps.get(bond.getLong("id")));
            }
            SaveServiceHelper.save(bonds);
        }
    }
    private void setEntryToBill(List<DynamicObject> costList, DynamicObject bill){
        // Latest vouchered period by start date; null when none is vouchered, and then no entry is
        // locked.
        DynamicObject lastVoucherEntry = costList.stream().filter(o -> o.getBoolean("isvoucher")).max(Comparator.comparing(o -> o.getDate("periodstartdate"))).orElse(null);
        DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entryentity");
        // The header period and amount fields are reset because the schedule lives in the entries
        // again.
        bill.set("periodstartdate", null);
        bill.set("periodenddate", null);
        bill.set("accrualinterest", BigDecimal.ZERO);
        bill.set("payinterest", BigDecimal.ZERO);
        bill.set("shareamount", BigDecimal.ZERO);
        bill.set("adjustmentamount", BigDecimal.ZERO);
        bill.set("actualamount", BigDecimal.ZERO);
        bill.set("day", 0);
        bill.set("isvoucher", false);
        entrys.clear();
        Set<Long> deletIds = new HashSet<>(costList.size());
        costList.stream().sorted(Comparator.comparing(o -> o.getDate("periodstartdate")));
        int seq = 0;
        for(DynamicObject cost : costList){
            DynamicObject entry = entrys.addNew();
            Date startDate = cost.getDate("periodstartdate");
            Date endDate = cost.getDate("periodenddate");
            entry.set("seq", seq++);
            entry.set("e_period", DateUtils.formatString(startDate, "yyyy-MM-dd") + "-" + DateUtils.formatString(endDate, "yyyy-MM-dd"));
            entry.set("e_startdate", startDate);
            entry.set("e_enddate", endDate);
            entry.set("e_accrualinterest", cost.getBigDecimal("accrualinterest"));
            entry.set("e_payinterest", cost.getBigDecimal("payinterest"));
            entry.set("e_shareamount", cost.getBigDecimal("shareamount"));
            entry.set("e_adjustmentamount", cost.getBigDecimal("adjustmentamount"));
            entry.set("e_actualamount", cost.getBigDecimal("actualamount"));
            entry.set("e_day", cost.getInt("day"));
            entry.set("e_isvoucher", cost.getBoolean("isvoucher"));

            // Periods starting on or before the last vouchered one are locked, so a later
            // calculation keeps them; with periods January to April and February vouchered,
            // January and February are locked.
            if(lastVoucherEntry != null && lastVoucherEntry.getDate("periodstartdate").compareTo(startDate) >= 0){
                entry.set("e_islock", BaseEnableEnum.ENABLE.getValue());
            }
            // Unlocked bills other than this one are marked for deletion, while this bill is kept
            // even when unlocked since it now holds all entries; in the example, the March and
            // April bills are deleted unless one of them is this bill.
            if(!entry.getBoolean("e_islock") && (cost.getLong("id") != bill.getLong("id"))){
                deletIds.add(cost.getLong("id"));
            }
        }
        if(EmptyUtil.isNoEmpty(deletIds)){
            // All marked bills are removed in one deletedetail operation.
            TmcOperateServiceHelper.execOperate("deletedetail", "bdim_costshare", deletIds.toArray(), OperateOption.create());
        }
    }
}
