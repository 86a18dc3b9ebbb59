/*
 * Guards unaudit of a cost-share bill. The bill must be audited. No bill of the same source may
 * carry a voucher with a period start at or after the date derived from this bill's period start.
 * Every cost-share bill of that source must also be audited.
 */
package kd.tmc.bdim.business.validate.costshare;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.bdim.business.resource.BdimBusinessResourceEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * @description :反审核操作校验器。
 */
public class CostShareUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("isvoucher");
        selector.add("billstatus");
        selector.add("periodstartdate");
        selector.add("sourcebillid");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject bill = dataEntity.getDataEntity();
            //单据状态非已审核状态，不能执行反审核操作。
            if (!BillStatusEnum.isAudit(bill.getString("billstatus"))) {
                addErrorMessage(dataEntity, BdimBusinessResourceEnum.CostShareUnAuditValidator_0.loadKDString(BillStatusEnum.getName(bill.getString("billstatus"))));
            } else {
                Date periodDate = bill.getDate("periodstartdate");
                // Shared by both queries below, so each is scoped to the same source bill.
                QFilter filter = new QFilter("sourcebillid", "=", bill.getLong("sourcebillid"));
                // 该期间之后的期间已生成凭证不允许反审核，请先删除凭证/取消推送后续期间的财务凭证。
                boolean isVoucher = QueryServiceHelper.exists("bdim_costshare", new QFilter[]{filter, new QFilter("periodstartdate", ">=", DateUtils.getDataFormat(DateUtils.getLastDay(periodDate, 1), false)).and("isvoucher", "=", "1")});
                if (isVoucher) {
                    addErrorMessage(dataEntity, BdimBusinessResourceEnum.CostShareUnAuditValidator_1.loadKDString());
                }
                // 同一源单存在非已审核状态的摊销单时,不能反审核
                boolean isExist = QueryServiceHelper.exists("bdim_costshare", new QFilter[]{filter, new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())});
                if (isExist) {
                    addErrorMessage(dataEntity, BdimBusinessResourceEnum.CostShareUnAuditValidator_2.loadKDString());
                }

            }
        }
    }
}
