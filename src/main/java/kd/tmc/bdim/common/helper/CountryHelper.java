/*
 * Filters on bd_country by the country's number: CN is the mainland; HK, MO and TW are Hong Kong,
 * Macau and Taiwan; every other country is overseas.
 */
package kd.tmc.bdim.common.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class CountryHelper {

    private static final String CHINA = "CN";

    private static final List<String> HMT = Arrays.asList("HK", "MO", "TW");

    public static QFilter getChinaFilter() {
        return new QFilter("number", "=", CHINA);
    }

    public static QFilter getHMTFilter() {
        return new QFilter("number", "in", HMT);
    }

    public static QFilter getOverSeasFilter() {
        return new QFilter("number", "not in", Arrays.asList(CHINA, "HK", "MO", "TW"));
    }
}
