/*
 * Calculates a bond's coupon interest over given periods: the bond's amount at its loanrate, for
 * the days of each period over the days of its interest year.
 */
package kd.tmc.bdim.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

public class CalcLoanBillHelper {

    /**
     * @return the coupon interest of each period, keyed by the period's end date
     */
    public static Map<Date, BigDecimal> getInterestAmtMap(Long bondId, List<Pair<Date, Date>> dateList) {
        DynamicObject bond = TmcDataServiceHelper.loadSingleFromCache("cfm_loanbill_bond", "amount,loanrate,basis", new QFilter[]{new QFilter("id", "=", bondId)});
        BigDecimal yearInterest = bond.getBigDecimal("amount").multiply(bond.getBigDecimal("loanrate")).divide(Constants.ONE_HUNDRED);
        BigDecimal basisDays = new BigDecimal(BasisEnum.getEnum(bond.getString("basis")).getDays());
        Map<Date, BigDecimal> interestAmtMap = new HashMap<>(dateList.size());
        for (Pair<Date, Date> period : dateList) {
            long days = Math.round((period.getRight().getTime() - period.getLeft().getTime()) / 86400000.0);
            interestAmtMap.put(period.getRight(), yearInterest.multiply(BigDecimal.valueOf(days)).divide(basisDays, 10, RoundingMode.HALF_UP));
        }
        return interestAmtMap;
    }
}
