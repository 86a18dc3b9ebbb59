/*
 * Stand-in for the host platform's query filter: conditions on a row's values that must all hold.
 * Numbers compare by value, booleans as "1" and "0", dates by time and a referenced object by its
 * id.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String op, Object value) {
        and(property, op, value);
    }

    public QFilter and(String property, String op, Object value) {
        conditions.add(new Object[]{property, op, value});
        return this;
    }

    public boolean test(DynamicObject row) {
        return conditions.stream().allMatch(c -> test(normalize(row.get((String) c[0])), (String) c[1], c[2]));
    }

    private static boolean test(Object actual, String op, Object value) {
        if ("in".equals(op) || "not in".equals(op)) {
            return ((Collection<?>) value).stream().anyMatch(v -> Integer.valueOf(0).equals(compare(actual, normalize(v)))) == "in".equals(op);
        }
        Integer order = compare(actual, normalize(value));
        switch (op) {
            case "=":
                return order != null && order == 0;
            case "!=":
                return order == null || order != 0;
            case ">":
                return order != null && order > 0;
            case ">=":
                return order != null && order >= 0;
            // Unlike the platform's QFilter, which also accepts operators such as < and like, this
            // stub throws on any operator not handled above.
            default:
                throw new IllegalArgumentException("Unknown filter operator " + op);
        }
    }

    /** The order of two normalized values, or null when they cannot be ordered. */
    private static Integer compare(Object actual, Object value) {
        if (actual instanceof BigDecimal && value instanceof BigDecimal) {
            return ((BigDecimal) actual).compareTo((BigDecimal) value);
        }
        if (actual instanceof String && value instanceof String) {
            return ((String) actual).compareTo((String) value);
        }
        return actual != null && Objects.equals(actual, value) ? Integer.valueOf(0) : null;
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return normalize(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        return value instanceof Number ? new BigDecimal(value.toString()) : value;
    }
}
