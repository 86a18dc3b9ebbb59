/*
 * Stand-in for the treasury common library's interest bases: the days of an interest year.
 */
package kd.tmc.fbp.common.enums;

public enum BasisEnum {

    BASIS_360(360),
    BASIS_365(365);

    private final int days;

    BasisEnum(int days) {
        this.days = days;
    }

    public int getDays() {
        return days;
    }

    public static BasisEnum getEnum(String value) {
        for (BasisEnum basis : values()) {
            if (String.valueOf(basis.days).equals(value)) {
                return basis;
            }
        }
        return null;
    }
}
