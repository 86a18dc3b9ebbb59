/*
 * Checks a bond bill's special terms. The put and redemption dates, and the progressive-rate
 * entries' effective dates, must lie between the interest start date and the maturity date.
 * Effective dates must also be distinct. getSelector adds the fields the checks read, and validate
 * adds one localized error for each rule that fails. A single bill can therefore collect several
 * errors.
 */
package kd.tmc.bdim.business.validate.bond;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.bdim.business.resource.BdimBusinessResourceEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.DateUtils;

public class BondSpecialTermsValidate extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds to the parent's selector list rather than replacing it, so the fields the base
        // validator needs are still loaded.
        List<String> sel = super.getSelector();
        sel.add("startintdate");        //起息日
        sel.add("repurchasedate");      //回售日期
        sel.add("expiredate");          //到期日
        sel.add("redeemdate");          //赎回日期
        sel.add("rate_determinedate");
        sel.add("rate_effectivedate");  //生效日
        sel.add("rate_year");
        //累进利率属性
        sel.add("rate_remarks");
        sel.add("rate_source");
        sel.add("rate_moduser");
        sel.add("rate_modtime");
        return sel;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) {
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            DynamicObject bondBill = extendedDataEntity.getDataEntity();
            //>= 回售日期必须晚于或等于起息日
            //边界时间精度化到天
            Date startIntDate = DateUtils.truncateDate(bondBill.getDate("startintdate"));
            Date repurchaseDate = DateUtils.truncateDate(bondBill.getDate("repurchasedate"));
            Date expireDate = DateUtils.truncateDate(bondBill.getDate("expiredate"));
            // Each rule is skipped when either of its dates is missing, so a bill with no put date
            // passes both put checks.
            if (startIntDate != null && repurchaseDate != null && repurchaseDate.before(startIntDate)) {
                this.addErrorMessage(extendedDataEntity, BdimBusinessResourceEnum.BondSpecialTermsValidate_0.loadKDString());
            }
            //<= [不能晚于]到期日
            if (repurchaseDate != null && expireDate != null && repurchaseDate.after(expireDate)) {
                this.addErrorMessage(extendedDataEntity, BdimBusinessResourceEnum.BondSpecialTermsValidate_1.loadKDString());
            }
            //>= [不能早于]起息日
            Date redeemDate = DateUtils.truncateDate(bondBill.getDate("redeemdate"));
            if (startIntDate != null && redeemDate != null && redeemDate.before(startIntDate)) {
                this.addErrorMessage(extendedDataEntity, BdimBusinessResourceEnum.BondSpecialTermsValidate_2.loadKDString());
            }
            //<= 到期日
            if (redeemDate != null && expireDate != null && redeemDate.after(expireDate)) {
                this.addErrorMessage(extendedDataEntity, BdimBusinessResourceEnum.BondSpecialTermsValidate_3.loadKDString());
            }
            // An empty entry collection passes every entry check, because max and min then return
            // null.
            DynamicObjectCollection entryTs = bondBill.getDynamicObjectCollection("rate_entry_t");
            // 生效日期不重复
            if (entryTs.stream().map(o -> o.getDate("rate_effectivedate")).distinct().count() != entryTs.size()) {
                this.addErrorMessage(extendedDataEntity, BdimBusinessResourceEnum.BondSpecialTermsValidate_6.loadKDString());
            }
            //累进利率明细生效日期 = 最大生效日期明细
            DynamicObject entryMaxDateEntry = entryTs.stream().max(Comparator.comparing(o -> o.getDate("rate_effectivedate"),
                    Comparator.nullsFirst(Comparator.<Date>naturalOrder()))).orElse(null);
            // Both sides are truncated to the day, so an entry effective at any time on the
            // maturity day passes.
            if (expireDate != null && entryMaxDateEntry != null && entryMaxDateEntry.getDate("rate_effectivedate") != null
                    && DateUtils.truncateDate(entryMaxDateEntry.getDate("rate_effectivedate")).after(expireDate)) {
                this.addErrorMessage(extendedDataEntity, BdimBusinessResourceEnum.BondSpecialTermsValidate_4.loadKDString());
            }
            //累进利率明细生效日期 = 最小生效日期明细
            DynamicObject entryMinDateEntry = entryTs.stream().min(Comparator.comparing(o -> o.getDate("rate_effectivedate"),
                    Comparator.nullsLast(Comparator.<Date>naturalOrder()))).orElse(null);
            if (startIntDate != null && entryMinDateEntry != null && entryMinDateEntry.getDate("rate_effectivedate") != null
                    && DateUtils.truncateDate(entryMinDateEntry.getDate("rate_effectivedate")).before(startIntDate)) {
                this.addErrorMessage(extendedDataEntity, BdimBusinessResourceEnum.BondSpecialTermsValidate_5.loadKDString());
            }
        }
    }
}
