/*
 * Does the host platform's part of an operation for the example. It reads a data file into the
 * in-memory database, runs the plug-ins that operations.properties names for the operation, the
 * way the host does (validators, then status, operation variables, services and save), and prints
 * the tables afterwards, so that one run's output can be the next run's data.
 *
 * Usage: OperationRunner <data.json> <entity> <operation> [id ...] [name=value ...]
 */
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.DateUtils;

public class OperationRunner {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS).enable(SerializationFeature.INDENT_OUTPUT);

    public static void main(String[] args) throws Exception {
        load(new File(args[0]));
        run(args[1], args[2], Arrays.copyOfRange(args, 3, args.length)).forEach(System.err::println);
        Map<String, Object> tables = new LinkedHashMap<>();
        DB.tables().forEach((name, rows) -> tables.put(name, toJson(rows.values())));
        System.out.println(MAPPER.writeValueAsString(tables));
    }

    /** Puts the rows of a data file, { "table": [rows] }, into the database in place of what it held. */
    public static void load(File data) throws IOException {
        DB.tables().clear();
        for (Map.Entry<String, JsonNode> table : MAPPER.readTree(data).properties()) {
            table.getValue().forEach(row -> DB.save(toObject(table.getKey(), row)));
        }
    }

    /**
     * Runs one operation on the bills with the given ids, all when none is given; name=value
     * arguments are operation variables.
     *
     * @return the validation errors, each after its bill's billno, and the upgrade results
     */
    public static List<String> run(String entity, String operation, String... args) throws Exception {
        Properties operations = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get("example/operations.properties"), StandardCharsets.UTF_8)) {
            operations.load(reader);
        }
        String key = entity + "." + operation;
        List<Object> ids = new ArrayList<>();
        Map<String, String> variables = new HashMap<>();
        for (String arg : args) {
            if (arg.contains("=")) {
                variables.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else {
                ids.add(Long.valueOf(arg));
            }
        }
        List<String> messages = new ArrayList<>();
        List<Object> plugins = new ArrayList<>();
        for (String className : operations.getProperty(key).split(",")) {
            Object plugin = Class.forName(className.trim()).newInstance();
            if (plugin instanceof IUpgradeService) {
                messages.add(((IUpgradeService) plugin).afterExecuteSqlWithResult(null, null, null, null).toString());
            }
            plugins.add(plugin);
        }
        // An upgrade names no table of bills, so it has nothing more to run.
        if (!DB.tables().containsKey(entity)) {
            return messages;
        }
        QFilter[] filters = ids.isEmpty() ? new QFilter[0] : new QFilter[]{new QFilter("id", "in", ids)};
        ExtendedDataEntity[] bills = DB.query(entity, filters).stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        for (Object plugin : plugins) {
            if (plugin instanceof AbstractTmcBizOppValidator) {
                ((AbstractTmcBizOppValidator) plugin).validate(bills);
            }
        }
        for (ExtendedDataEntity bill : bills) {
            bill.getErrors().forEach(error -> messages.add(bill.getDataEntity().getString("billno") + ": " + error));
        }
        DynamicObject[] passed = Arrays.stream(bills).filter(b -> b.getErrors().isEmpty()).map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        if (passed.length > 0) {
            String billStatus = operations.getProperty(key + ".billstatus");
            for (DynamicObject bill : passed) {
                if (billStatus != null) {
                    bill.set("billstatus", billStatus);
                }
            }
            for (Object plugin : plugins) {
                if (plugin instanceof AbstractTmcBizOppService) {
                    ((AbstractTmcBizOppService) plugin).setOperationVariable(new HashMap<>(variables));
                    ((AbstractTmcBizOppService) plugin).process(passed);
                }
            }
            SaveServiceHelper.save(passed);
        }
        return messages;
    }

    private static DynamicObject toObject(String type, JsonNode node) {
        DynamicObject object = new DynamicObject(new DynamicObjectType(type));
        for (Map.Entry<String, JsonNode> field : node.properties()) {
            object.set(field.getKey(), toValue(field.getKey(), field.getValue()));
        }
        return object;
    }

    /** An object becomes a DynamicObject, an array an entry collection and a "yyyy-MM-dd" text a Date. */
    private static Object toValue(String name, JsonNode node) {
        if (node.isObject()) {
            return toObject(name, node);
        }
        if (node.isArray()) {
            DynamicObjectCollection entries = new DynamicObjectCollection(new DynamicObjectType(name));
            node.forEach(entry -> entries.add(toObject(name, entry)));
            return entries;
        }
        if (node.isNumber()) {
            return node.isIntegralNumber() ? (Object) node.longValue() : node.decimalValue();
        }
        if (node.isTextual() && node.textValue().matches("\\d{4}-\\d{2}-\\d{2}")) {
            return Date.from(LocalDate.parse(node.textValue()).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        return node.isBoolean() ? node.booleanValue() : node.textValue();
    }

    private static Object toJson(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> fields = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((name, field) -> fields.put(name, toJson(field)));
            return fields;
        }
        if (value instanceof Iterable) {
            List<Object> items = new ArrayList<>();
            ((Iterable<?>) value).forEach(item -> items.add(toJson(item)));
            return items;
        }
        return value instanceof Date ? DateUtils.formatString((Date) value, "yyyy-MM-dd") : value;
    }
}
