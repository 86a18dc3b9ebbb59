/*
 * Recalculates each bill's cost-share schedule from its source bond. process loads the bonds named
 * by sourcebillid in one query and derives the amount to share from the bond's fees and its
 * publish-price-to-ticket ratio. It then builds the period list and a CostShareParamBean, and
 * CostShareServiceHelper produces the per-period results and absorbs the rounding remainder.
 * Unlocked entries are replaced by the new periods while locked ones are kept, the last period's
 * ytm becomes the bill's irr, and all bills are saved together.
 */
package kd.tmc.bdim.business.opservice.costshare;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.bdim.common.helper.CalcLoanBillHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.bean.CostShareInfo;
import kd.tmc.fbp.common.bean.CostShareParamBean;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.ShareTypeEnum;
import kd.tmc.fbp.common.helper.CostShareServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description: 费用分摊计算
 */
public class CostShareCalculateService extends AbstractTmcBizOppService {
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // The whole operation is skipped whenever an isedit variable is present, whatever its
        // value.
        boolean isedit = operationVariable.containsKey("isedit");
        if (isedit) return;
        Set<Object> sbillID = Arrays.stream(dataEntities).map(o -> o.getLong("sourcebillid")).collect(Collectors.toSet());
        DynamicObject[] bonds = TmcDataServiceHelper.load("cfm_loanbill_bond", "id,productfactory,feedetail.feeamt,bizdate,irr,org,currency,interesttype,ticketamt,publishprice,rateadjust_entry.ra_yearrate", new QFilter[]{new QFilter("id", "in", sbillID)});
        Map<Object, DynamicObject> bondMap = Arrays.stream(bonds).collect(Collectors.toMap(DataEntityBase::getPkValue, o -> o));
        for (DynamicObject bill : dataEntities) {
            Long bondId = bill.getLong("sourcebillid");
            DynamicObject bondBill = bondMap.get(bondId);
            DynamicObject factory = bondBill.getDynamicObject("productfactory");
            Date startDate = bill.getDate("bizdate");
            Date endDate = bill.getDate("expiredate");
            DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entryentity");
            List<DynamicObject> lockEntrys = entrys.stream().filter(o -> o.getBoolean("e_islock")).collect(Collectors.toList());
            // bizdate is only the default; the helper may move it using the existing entries and
            // the bond's product factory before the period list is built.
            startDate = CostShareServiceHelper.getStartDate(entrys,startDate,factory);
            List<Pair<Date, Date>> dateList = CostShareServiceHelper.getDateList(factory, startDate, endDate, bill.getString("sharefrequency"));
            BigDecimal feeAmt = CostShareServiceHelper.getFeeAmount(bondBill.getLong("id"), bondBill.getDynamicObject("org").getLong("id"), bondBill.getDynamicObject("currency").getLong("id"), "bond");
            BigDecimal pubAmt = bondBill.getBigDecimal("publishprice");
            BigDecimal tickAmt = bondBill.getBigDecimal("ticketamt");
            BigDecimal amount = bill.getBigDecimal("amount");
            DynamicObject currency = bill.getDynamicObject("currency");
            // Ratio of publish price to ticket amount at 11 decimals, e.g. 99 and 100 give 0.99; a
            // zero ticketamt makes divide throw ArithmeticException.
            BigDecimal amtRate = pubAmt.divide(tickAmt, 11, RoundingMode.HALF_UP);
            // The amount to share is the fees plus the part of amount below face; with feeAmt
            // 5000, amtRate 0.99 and amount 1,000,000 it is 5000 + 0.01 × 1,000,000 = 15,000.
            BigDecimal shareAmt = feeAmt.add(BigDecimal.ONE.subtract(amtRate).multiply(amount));
            bill.set("feeamount", shareAmt.setScale(currency.getInt("amtprecision"), RoundingMode.HALF_UP));

            // Same example: 0.99 × 1,000,000 − 5000 = 985,000. Locked entries' share amounts,
            // rounded to currency precision, are added so the schedule continues from what is
            // already shared.
            BigDecimal initCcbAmt = amtRate.multiply(amount).subtract(feeAmt);
            BigDecimal hasActualAmount = BigDecimal.ZERO;
            if(EmptyUtil.isNoEmpty(lockEntrys)){
                hasActualAmount = lockEntrys.stream().map(o -> o.getBigDecimal("e_shareamount")
                        .setScale(currency.getInt("amtprecision"), RoundingMode.HALF_UP)).reduce(BigDecimal.ZERO, BigDecimal::add);
                initCcbAmt = initCcbAmt.add(hasActualAmount);
            }

            BigDecimal loanRate = bill.getBigDecimal("loanrate");
            String interestType = bondBill.getString("interesttype");
            // For floating-rate bonds the first rate adjustment entry's year rate replaces the
            // bill's loanrate; with no adjustment entries the bill's own rate stays.
            if(InterestTypeEnum.FLOAT.getValue().equals(interestType)){
                DynamicObjectCollection rateAdjustEntrys = bondBill.getDynamicObjectCollection("rateadjust_entry");
                if (EmptyUtil.isNoEmpty(rateAdjustEntrys))
                    loanRate = rateAdjustEntrys.get(0).getBigDecimal("ra_yearrate");
            }
            loanRate = loanRate.divide(Constants.ONE_HUNDRED);
            BasisEnum basisEnum = BasisEnum.getEnum(bill.getString("basis"));

            // Straight-line shares spread shareAmt itself, so it replaces the principal in the
            // bean; other share types keep the bill amount.
            if(ShareTypeEnum.isStraight(bill.getString("freesharetype"))){
                amount = shareAmt;
            }
            CostShareParamBean bean = new CostShareParamBean();
            bean.setDateList(dateList);
            bean.setAmount(amount);
            bean.setInitCcbAmt(initCcbAmt);
            bean.setRate(loanRate);
            bean.setBasisEnum(basisEnum);
            bean.setAmtPrecision(currency.getInt("amtprecision"));
            bean.setShareType(bill.getString("freesharetype"));
            // 利率为空时不取利息金额
            Map<Date, BigDecimal> interestAmtMap = EmptyUtil.isEmpty(loanRate) ? new HashMap<>() : CalcLoanBillHelper.getInterestAmtMap(bondId, dateList);
            bean.setInterestAmtMap(interestAmtMap);
            List<CostShareInfo> costShareInfoList = CostShareServiceHelper.getCostShareList(bean);
            // 处理尾差问题
            CostShareServiceHelper.dealCurrencyTailDiff(costShareInfoList, shareAmt.subtract(hasActualAmount), currency.getInt("amtprecision"));


            // 清除未锁定的费用分摊分录
            entrys.removeIf(o -> !o.getBoolean("e_islock"));
            // New entries are numbered after the locked ones; two locked entries make the first
            // new seq 2.
            int seq = EmptyUtil.isNoEmpty(lockEntrys) ? lockEntrys.size() : 0;
            BigDecimal ytm = BigDecimal.ZERO;
            for(CostShareInfo info : costShareInfoList){
                // Overwritten on every pass, so only the last period's ytm reaches irr; an empty
                // result list leaves it zero.
                ytm = info.getYtm();
                String startDateStr = DateUtils.formatString(info.getStartDate(), "yyyy-MM-dd");
                String endDateStr = DateUtils.formatString(info.getEndDate(), "yyyy-MM-dd");
                DynamicObject entry = entrys.addNew();
                entry.set("seq", seq++);
                entry.set("e_period", startDateStr + "-" + endDateStr);
                entry.set("e_startdate", info.getStartDate());
                entry.set("e_enddate", info.getEndDate());
                entry.set("e_day", info.getDays());
                entry.set("e_accrualinterest", info.getEiInterestAmt());
                entry.set("e_payinterest", info.getAiInterestAmt());
                entry.set("e_shareamount", info.getAmAmt());
                // Actual amount starts equal to the share amount; no adjustment amount is set
                // here.
                entry.set("e_actualamount", info.getAmAmt());
            }
            // ytm is scaled by 100 before it is stored as the bill's irr.
            ytm = ytm.multiply(Constants.ONE_HUNDRED);
            bill.set("irr", ytm);
        }
        // All bills are saved in one call after every bill has been recalculated.
        SaveServiceHelper.save(dataEntities);
    }


}
