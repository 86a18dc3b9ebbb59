/*
 * Validates submission of a bond cost-share bill, but only when its "day" value is zero or below;
 * other bills pass unchecked. For those bills it requires entries, loads the source bond issue and
 * requires it to be audited. It then checks four things: no other cost-share bill of the same bond
 * clashes with the unlocked periods; the header fee amount equals the total recomputed through
 * CostShareServiceHelper and rounded to the currency precision; the number of entries from the
 * computed start date matches the generated period list. Errors after the bond lookup accumulate
 * rather than stopping at the first.
 */
package kd.tmc.bdim.business.validate.costshare;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CostShareServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

public class CostShareSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("feeamount");
        selector.add("amount");
        selector.add("billno");
        selector.add("sourcebillid");
        selector.add("org");
        selector.add("currency");
        selector.add("day");
        selector.add("entryentity");
        selector.add("e_islock");
        selector.add("e_startdate");
        selector.add("e_enddate");
        selector.add("bizdate");
        selector.add("expiredate");
        selector.add("sharefrequency");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject data = dataEntity.getDataEntity();
            // Only bills with day <= 0 reach the checks below; for example, day 3 skips them all.
            if (data.getInt("day") <= 0) {
                // 校验摊销金额是否有效
                BigDecimal feeAmount = data.getBigDecimal("feeamount");
                DynamicObjectCollection entrys = data.getDynamicObjectCollection("entryentity");
                //分录数据为空不允许提交
                if (EmptyUtil.isEmpty(entrys)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("摊销明细数据为空，不允许提交。", "CostShareSubmitValidator_4", "tmc-bdim-business"));
                } else {
                    // The bond is looked up by id equality with sourcebillid, and only the first
                    // row is used afterwards.
                    DynamicObject[] bondArr = TmcDataServiceHelper.load("cfm_loanbill_bond", "billstatus,productfactory,publishprice,ticketamt", new QFilter[]{new QFilter("id", "=", data.get("sourcebillid"))});
                    // 校验债券发行是否存在
                    if (EmptyUtil.isEmpty(bondArr)) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("债券发行[%s]已不存在，请重新选择。", "CostShareSubmitValidator_2", "tmc-bdim-business", data.getString("billno")));
                    // 校验债券发行状态是否已审核
                    } else if (!BillStatusEnum.AUDIT.getValue().equals(bondArr[0].get("billstatus"))) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("债券发行[%s]非已审核状态，不能进行费用摊销。", "CostShareSubmitValidator_1", "tmc-bdim-business", data.getString("billno")));
                    } else {
                        // 封闭期最后一次摊销之后的数据不允许再摊销
                        QFilter filter = new QFilter("sourcebillid", "=", data.get("sourcebillid")).and("id", "!=", data.getPkValue());
                        // Finds the locked entry with the latest start date; if no entry is
                        // locked, the filter stays unnarrowed.
                        DynamicObject lastVoucherEntry = entrys.parallelStream().filter(e -> e.getBoolean("e_islock")).max(Comparator.comparing(o -> o.getDate("e_startdate"))).orElse(null);
                        if (lastVoucherEntry != null && lastVoucherEntry.getDate("e_startdate") != null) {
                            // When locked entries exist, only other bills whose period starts
                            // after the last locked start date count as clashes. For example, with
                            // locked entries starting in periods 1 and 2, a bill starting in
                            // period 3 clashes and one starting in period 2 does not.
                            filter.and("periodstartdate", ">", lastVoucherEntry.getDate("e_startdate"));
                        }
                        // 校验该债券发行是否已存在其他成本摊销单
                        boolean isHasCost = TmcDataServiceHelper.exists("bdim_costshare", new QFilter[]{filter});
                        if (isHasCost) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("该债券发行已存在债券成本摊销单，请重新选择数据。", "LoanBondCostShareValidator_1",
                                    "tmc-bdim-business"));
                        }
                        BigDecimal pubAmt = bondArr[0].getBigDecimal("publishprice");
                        BigDecimal tickAmt = bondArr[0].getBigDecimal("ticketamt");
                        BigDecimal amount = data.getBigDecimal("amount");
                        DynamicObject currency = data.getDynamicObject("currency");
                        // 提交后校验成本摊销单金额是否与源单计算金额（调取公共计算服务）是否一致
                        if (currency == null) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("发行币种为空，请检查。", "LoanBondCostShareValidator_4",
                                    "tmc-bdim-business"));
                        } else {
                            // The source bill, org, currency and the "bond" type give the fee
                            // total. Publish price, ticket amount and header amount then turn it
                            // into the actual total.
                            BigDecimal feeTotalAmt = CostShareServiceHelper.getFeeAmount(data.getLong("sourcebillid"), data.getDynamicObject("org").getLong("id"), currency.getLong("id"), "bond");
                            BigDecimal actFeeTotalAmt = CostShareServiceHelper.getActFeeTotalAmt(feeTotalAmt, pubAmt, tickAmt, amount);
                            // A zero total is reported, but the amount comparison still runs, so
                            // one bill can get both messages.
                            if (actFeeTotalAmt.compareTo(BigDecimal.ZERO) == 0) {
                                addErrorMessage(dataEntity, ResManager.loadKDString("源单[%s]关联的摊销金额为0，不允许进行成本摊销。", "CostShareSubmitValidator_3", "tmc-bdim-business", data.getString("billno")));
                            }
                            // Rounds HALF_UP to the currency's amtprecision before comparing. For
                            // example, 1234.565 at precision 2 becomes 1234.57, so a header fee of
                            // 1234.56 fails. compareTo ignores scale, so 1234.570 still equals
                            // 1234.57.
                            actFeeTotalAmt = actFeeTotalAmt.setScale(currency.getInt("amtprecision"), RoundingMode.HALF_UP);
                            if (feeAmount.compareTo(actFeeTotalAmt) != 0) {
                                addErrorMessage(dataEntity, String.format(ResManager.loadKDString("源单[%1$s]关联的摊销金额为[%2$s]，请重新进行成本摊销计算。", "CostShareSubmitValidator_0", "tmc-bdim-business"), data.getString("billno"), actFeeTotalAmt));
                            }

                            // 计算公式支持：判断是否考虑头尾：产品要素，是否根据以上条件生成分期明细数据
                            long productfactoryId = bondArr[0].getLong("productfactory");
                            // The rule stays empty when the bond has no product factory or the
                            // product cannot be loaded. In that case product stays null when
                            // passed to getStartDate.
                            String intHeadtailRule = "";
                            DynamicObject product = null;
                            if (EmptyUtil.isNoEmpty(productfactoryId)) {
                                product = TmcDataServiceHelper.loadSingleFromCache("cfm_productfactory", "intheadtailrule", new QFilter[]{new QFilter("id", "=", productfactoryId)});
                                intHeadtailRule = EmptyUtil.isNoEmpty(product) ? product.getString("intheadtailrule") : "";
                            }
                            Date startDate = CostShareServiceHelper.getStartDate(entrys, data.getDate("bizdate"), product);

                            List<Pair<Date, Date>> dateList = CostShareServiceHelper.getDateList(intHeadtailRule, startDate, data.getDate("expiredate"), data.getString("sharefrequency"));
                            // Counts only entries starting on or after the computed start date, so
                            // earlier entries do not take part in the match against the generated
                            // periods.
                            long detailCount = entrys.stream().filter(o -> startDate.compareTo(o.getDate("e_startdate")) <= 0).count();
                            //实际的分录数据量和计算的摊销计划期间不一致，提示重新计算。
                            if (detailCount != dateList.size()) {
                                addErrorMessage(dataEntity, ResManager.loadKDString("摊销信息中的期间数据不完整，请重新计算。", "CostShareSubmitValidator_5",
                                        "tmc-cfm-business"));
                            }

                        }
                    }
                }
            }
        }
    }
}
