/*
 * Stand-in for the treasury common library's cost-share methods: effective interest or straight
 * line.
 */
package kd.tmc.fbp.common.enums;

public enum ShareTypeEnum {

    INTEREST("interest"),
    STRAIGHT("straight");

    private final String value;

    ShareTypeEnum(String value) {
        this.value = value;
    }

    public static boolean isInterest(String value) {
        return INTEREST.value.equals(value);
    }

    public static boolean isStraight(String value) {
        return STRAIGHT.value.equals(value);
    }
}
