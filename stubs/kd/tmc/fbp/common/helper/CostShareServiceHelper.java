/*
 * Stand-in for the treasury common library's cost-share service: the periods of a schedule, the
 * fees of a bond, and the schedule itself by the effective-interest or the straight-line method.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.bean.CostShareInfo;
import kd.tmc.fbp.common.bean.CostShareParamBean;
import kd.tmc.fbp.common.enums.ShareTypeEnum;

import org.apache.commons.lang3.tuple.Pair;

public class CostShareServiceHelper {

    private static final Map<String, Integer> FREQUENCY_MONTHS = new HashMap<>();

    static {
        FREQUENCY_MONTHS.put("month", 1);
        FREQUENCY_MONTHS.put("quarter", 3);
        FREQUENCY_MONTHS.put("halfyear", 6);
        FREQUENCY_MONTHS.put("year", 12);
    }

    /** The end date of the latest locked entry, else startDate. */
    public static Date getStartDate(DynamicObjectCollection entries, Date startDate, DynamicObject productFactory) {
        return entries.stream().filter(e -> e.getBoolean("e_islock")).map(e -> e.getDate("e_enddate"))
                .max(Comparator.naturalOrder()).orElse(startDate);
    }

    public static List<Pair<Date, Date>> getDateList(DynamicObject productFactory, Date startDate, Date endDate, String frequency) {
        String intHeadTailRule = productFactory == null ? "" : productFactory.getString("intheadtailrule");
        return getDateList(intHeadTailRule, startDate, endDate, frequency);
    }

    /**
     * Consecutive periods from startDate, each frequency long and starting where the last one
     * ended; the last ends at endDate. None when startDate is not before endDate.
     */
    public static List<Pair<Date, Date>> getDateList(String intHeadTailRule, Date startDate, Date endDate, String frequency) {
        List<Pair<Date, Date>> periods = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        Date periodStart = startDate;
        for (int i = 1; periodStart.before(endDate); i++) {
            calendar.setTime(startDate);
            calendar.add(Calendar.MONTH, i * FREQUENCY_MONTHS.get(frequency));
            Date periodEnd = calendar.getTime().before(endDate) ? calendar.getTime() : endDate;
            periods.add(Pair.of(periodStart, periodEnd));
            periodStart = periodEnd;
        }
        return periods;
    }

    /** The sum of the fees of the bond. */
    public static BigDecimal getFeeAmount(long sourceBillId, long orgId, long currencyId, String sourceType) {
        return Arrays.stream(TmcDataServiceHelper.load("cfm_loanbill_bond", "feedetail.feeamt",
                        new QFilter[]{new QFilter("id", "=", sourceBillId)}))
                .flatMap(bond -> bond.getDynamicObjectCollection("feedetail").stream())
                .map(fee -> fee.getBigDecimal("feeamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /** The fees plus the part of amount below face, as the calculation shares it. */
    public static BigDecimal getActFeeTotalAmt(BigDecimal feeAmt, BigDecimal publishPrice, BigDecimal ticketAmt, BigDecimal amount) {
        BigDecimal amtRate = publishPrice.divide(ticketAmt, 11, RoundingMode.HALF_UP);
        return feeAmt.add(BigDecimal.ONE.subtract(amtRate).multiply(amount));
    }

    public static List<CostShareInfo> getCostShareList(CostShareParamBean bean) {
        List<Pair<Date, Date>> periods = bean.getDateList();
        int precision = bean.getAmtPrecision();
        boolean interest = ShareTypeEnum.isInterest(bean.getShareType());
        double ytm = interest ? findYtm(bean) : 0;
        double[] eiAmts = effectiveInterest(bean, ytm);
        long allDays = periods.stream().mapToLong(p -> days(p.getLeft(), p.getRight())).sum();
        List<CostShareInfo> infos = new ArrayList<>(periods.size());
        for (int i = 0; i < periods.size(); i++) {
            Pair<Date, Date> period = periods.get(i);
            int days = days(period.getLeft(), period.getRight());
            CostShareInfo info = new CostShareInfo(period.getLeft(), period.getRight(), days);
            BigDecimal aiAmt = payInterest(bean, period).setScale(precision, RoundingMode.HALF_UP);
            info.setAiInterestAmt(aiAmt);
            if (interest) {
                info.setEiInterestAmt(round(eiAmts[i], precision));
                info.setAmAmt(info.getEiInterestAmt().subtract(aiAmt));
            } else {
                info.setAmAmt(round(bean.getAmount().doubleValue() * days / allDays, precision));
                info.setEiInterestAmt(aiAmt.add(info.getAmAmt()));
            }
            info.setYtm(BigDecimal.valueOf(ytm).setScale(10, RoundingMode.HALF_UP));
            infos.add(info);
        }
        return infos;
    }

    /** The last period takes total less the others, so that they add up to it. */
    public static void dealCurrencyTailDiff(List<CostShareInfo> infos, BigDecimal total, int precision) {
        if (infos.isEmpty()) {
            return;
        }
        BigDecimal others = infos.subList(0, infos.size() - 1).stream().map(CostShareInfo::getAmAmt).reduce(BigDecimal.ZERO, BigDecimal::add);
        infos.get(infos.size() - 1).setAmAmt(total.setScale(precision, RoundingMode.HALF_UP).subtract(others));
    }

    /**
     * The yearly rate at which the carrying amount, starting at initCcbAmt and growing each period
     * by its effective interest less its pay interest, ends at amount; found by bisection.
     */
    private static double findYtm(CostShareParamBean bean) {
        double target = bean.getAmount().subtract(bean.getInitCcbAmt()).doubleValue();
        for (Pair<Date, Date> period : bean.getDateList()) {
            target += payInterest(bean, period).doubleValue();
        }
        double low = -1;
        double high = 1;
        for (int i = 0; i < 60 && sum(effectiveInterest(bean, high)) < target; i++) {
            high *= 2;
        }
        for (int i = 0; i < 200; i++) {
            double middle = (low + high) / 2;
            if (sum(effectiveInterest(bean, middle)) < target) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return (low + high) / 2;
    }

    private static double[] effectiveInterest(CostShareParamBean bean, double ytm) {
        List<Pair<Date, Date>> periods = bean.getDateList();
        double[] eiAmts = new double[periods.size()];
        double carrying = bean.getInitCcbAmt().doubleValue();
        for (int i = 0; i < eiAmts.length; i++) {
            Pair<Date, Date> period = periods.get(i);
            eiAmts[i] = carrying * ytm * days(period.getLeft(), period.getRight()) / bean.getBasisEnum().getDays();
            carrying += eiAmts[i] - payInterest(bean, period).doubleValue();
        }
        return eiAmts;
    }

    private static BigDecimal payInterest(CostShareParamBean bean, Pair<Date, Date> period) {
        return bean.getInterestAmtMap().getOrDefault(period.getRight(), BigDecimal.ZERO);
    }

    private static double sum(double[] values) {
        return Arrays.stream(values).sum();
    }

    private static BigDecimal round(double value, int precision) {
        return BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP);
    }

    private static int days(Date start, Date end) {
        return (int) Math.round((end.getTime() - start.getTime()) / 86400000.0);
    }
}
