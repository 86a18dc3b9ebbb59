/*
 * Stand-in for the treasury common library's input of a cost-share schedule.
 */
package kd.tmc.fbp.common.bean;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.tmc.fbp.common.enums.BasisEnum;

import org.apache.commons.lang3.tuple.Pair;

public class CostShareParamBean {

    private List<Pair<Date, Date>> dateList;

    private BigDecimal amount;

    private BigDecimal initCcbAmt;

    private BigDecimal rate;

    private BasisEnum basisEnum;

    private int amtPrecision;

    private String shareType;

    private Map<Date, BigDecimal> interestAmtMap;

    public List<Pair<Date, Date>> getDateList() {
        return dateList;
    }

    public void setDateList(List<Pair<Date, Date>> dateList) {
        this.dateList = dateList;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getInitCcbAmt() {
        return initCcbAmt;
    }

    public void setInitCcbAmt(BigDecimal initCcbAmt) {
        this.initCcbAmt = initCcbAmt;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public BasisEnum getBasisEnum() {
        return basisEnum;
    }

    public void setBasisEnum(BasisEnum basisEnum) {
        this.basisEnum = basisEnum;
    }

    public int getAmtPrecision() {
        return amtPrecision;
    }

    public void setAmtPrecision(int amtPrecision) {
        this.amtPrecision = amtPrecision;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public Map<Date, BigDecimal> getInterestAmtMap() {
        return interestAmtMap;
    }

    public void setInterestAmtMap(Map<Date, BigDecimal> interestAmtMap) {
        this.interestAmtMap = interestAmtMap;
    }
}
