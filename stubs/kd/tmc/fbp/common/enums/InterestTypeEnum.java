/*
 * Stand-in for the treasury common library's interest types.
 */
package kd.tmc.fbp.common.enums;

public enum InterestTypeEnum {

    FLOAT("float");

    private final String value;

    InterestTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
