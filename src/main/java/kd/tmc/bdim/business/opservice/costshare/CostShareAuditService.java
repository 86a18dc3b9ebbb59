/*
 * Splits each approved cost-share bill into one bill per unlocked share period and writes the
 * bill's irr back to its source bond. process keeps only bills whose day is still 0 and loads
 * their bonds in one query. It copies irr onto the bond for interest-type shares, then calls
 * setEntryToBill. setEntryToBill fills the bill from its first unlocked entry, clones the bill for
 * every further entry, records bond-to-clone links and saves the bills, and the bonds are saved
 * last.
 */
package kd.tmc.bdim.business.opservice.costshare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.ShareTypeEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description: 费用分摊审核
 */
public class CostShareAuditService extends AbstractTmcBizOppService {
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Only bills whose day is 0 go on, because createBillFromEntry sets day from e_day, so a
        // bill already filled from an entry with a nonzero day count is skipped.
        dataEntities = Arrays.stream(dataEntities).filter(o -> o.getInt("day") == 0).toArray(DynamicObject[]::new);
        if(EmptyUtil.isEmpty(dataEntities)){
            return;
        }
        Set<Object> sbillID = Arrays.stream(dataEntities).map(o -> o.getLong("sourcebillid")).collect(Collectors.toSet());
        DynamicObject[] bonds = TmcDataServiceHelper.load("cfm_loanbill_bond", "id,irr", new QFilter[]{new QFilter("id", "in", sbillID)});
        // The map is keyed by primary key so each bill finds its bond without a query per bill.
        Map<Object, DynamicObject> bondMap = Arrays.stream(bonds).collect(Collectors.toMap(DataEntityBase::getPkValue, o -> o));
        for(DynamicObject bill : dataEntities){
            Object sourceBillId = bill.get("sourcebillid");
            DynamicObject bond = bondMap.get(sourceBillId);
            // Only interest-type shares change the bond's irr; for other types the loaded bond is
            // still saved below, unchanged.
            if(ShareTypeEnum.isInterest(bill.getString("freesharetype"))){
                bond.set("irr", bill.get("irr"));
            }

        }
        setEntryToBill(dataEntities);
        SaveServiceHelper.save(bonds);
    }

    private void setEntryToBill(DynamicObject[] datas){
        List<DynamicObject> dataList = new ArrayList<>();
        List<Pair<Long, Long>> srcTarIds = new ArrayList<>(datas.length);
        for(DynamicObject data : datas){
            DynamicObjectCollection entryColls = data.getDynamicObjectCollection("entryentity");
            // Locked entries take no part in the split. Collecting to a list keeps the
            // collection's order, so the first unlocked entry comes first here.
            List<DynamicObject> entrys = entryColls.parallelStream().filter(o -> !o.getBoolean("e_islock")).collect(Collectors.toList());
            // 将第一条分录设置到主单上
            if(EmptyUtil.isNoEmpty(entrys)){
                DynamicObject entry = entrys.get(0);
                dataList.add(createBillFromEntry(entry, data));
                // Removing the first entry leaves only those that need a cloned bill, so the id
                // count and loop below match; three unlocked entries give the original bill entry
                // one and two clones with two new ids.
                entrys.remove(entry);
            }
            long[] idsArr = DB.genLongIds(data.getDynamicObjectType().getAlias(), entrys.size());

            for(int i = 0; i < entrys.size(); i++){
                DynamicObject entry = entrys.get(i);
                // The clone copies the whole header, and its entries are cleared next, so it
                // carries only the period fields set from its one entry.
                DynamicObject newBill = TmcDataServiceHelper.clone(data);
                newBill.set("id", idsArr[i]);
                newBill.getDynamicObjectCollection("entryentity").clear();
                dataList.add(createBillFromEntry(entry, newBill));
                // Each clone is linked to the same source bond id; the original bill is not added
                // to these pairs.
                srcTarIds.add(Pair.of(data.getLong("sourcebillid"), newBill.getLong("id")));
            }
            entrys.clear();
        }
        if(srcTarIds.size() > 0){
            TmcBotpHelper.batchSaveRelation("cfm_loanbill_bond", "bdim_costshare", srcTarIds);
        }
        // A bill with no unlocked entries is never added to dataList, so it is not saved here.
        SaveServiceHelper.save(dataList.toArray(new DynamicObject[0]));
    }

    /**
     * Copies one entry's period, interest, amount and day fields onto the header and returns the
     * same object, so it works on the original bill or a clone alike.
     */
    private DynamicObject createBillFromEntry(DynamicObject entry, DynamicObject data){
        data.set("periodstartdate", entry.getDate("e_startdate"));
        data.set("periodenddate", entry.getDate("e_enddate"));
        data.set("accrualinterest", entry.getBigDecimal("e_accrualinterest"));
        data.set("payinterest", entry.getBigDecimal("e_payinterest"));
        data.set("shareamount", entry.getBigDecimal("e_shareamount"));
        data.set("adjustmentamount", entry.getBigDecimal("e_adjustmentamount"));
        data.set("actualamount", entry.getBigDecimal("e_actualamount"));
        data.set("day", entry.getInt("e_day"));
        return data;
    }
}
