/*
 * Blocks cost-share calculation for any bill that is not in the saved (draft) state. The selector
 * also requests the bill's header and entry fields, although validate itself reads only the
 * status.
 */
package kd.tmc.bdim.business.validate.costshare;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * @description : 计算校验器
 */
public class CostShareCalculateValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Extends the base field list with the header fields of the cost-share bill.
        List<String> selector = super.getSelector();
        selector.add("billno");
        selector.add("irr");
        selector.add("sourcebillid");
        selector.add("sharefrequency");
        selector.add("bizdate");
        selector.add("expiredate");
        selector.add("currency");
        selector.add("loanrate");
        selector.add("day");
        selector.add("freesharetype");
        // 分录
        selector.add("entryentity");
        selector.add("e_period");
        selector.add("e_startdate");
        selector.add("e_enddate");
        selector.add("e_day");
        selector.add("e_accrualinterest");
        selector.add("e_payinterest");
        selector.add("e_shareamount");
        selector.add("e_actualamount");
        selector.add("amount");
        selector.add("basis");
        selector.add("feeamount");
        selector.add("e_isvoucher");
        selector.add("e_islock");
        // The entry sequence is requested by its full path under the entry collection.
        selector.add("entryentity.seq");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject bill = dataEntity.getDataEntity();
            String billStatus = bill.getString("billstatus");
            //单据状态为非暂存时，不允许计算
            if (!BillStatusEnum.SAVE.getValue().equals(billStatus)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只有单据状态为暂存时才能计算成本摊销。",
                        "CostShareCalculateValidator_0",
                        "tmc-bdim-business"));
            }
        }
    }
}
