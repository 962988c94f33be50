// Stand-in for the Odoo 12 server's ORM, written for this project from the app's calls: an in-memory
// record store with Odoo's field types, x2many commands, domains and ordering. The models themselves
// and their business methods are declared in PointOfSale.
package odooserver;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

final class Store {

    /** An Odoo exception: its Python class name, its message and the XML-RPC fault code Odoo gives it. */
    static final class OdooError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String name;
        final int faultCode;

        OdooError(String name, int faultCode, String message) {
            super(message);
            this.name = name;
            this.faultCode = faultCode;
        }

        static OdooError user(String message) {
            return new OdooError("odoo.exceptions.UserError", 2, message);
        }

        static OdooError value(String message) {
            return new OdooError("builtins.ValueError", 1, message);
        }
    }

    static final class Field {
        String name;
        String type;
        String target;
        String inverse;
        boolean computed;
        boolean cascade;
        Object defaultValue;
    }

    static final class Model {
        String name;
        String order = "id";
        final Map<String, Field> fields = new LinkedHashMap<>();
        final TreeMap<Integer, Map<String, Object>> records = new TreeMap<>();
        int nextId = 1;
    }

    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern DATETIME_VALUE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");
    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<", "<=", ">", ">=", "in", "not in",
            "like", "ilike", "not like", "not ilike", "=like", "=ilike", "child_of", "=?");

    final Map<String, Model> models = new LinkedHashMap<>();
    final PointOfSale pointOfSale = new PointOfSale(this);
    String database;
    /** The user and context of the call being served; calls are serialized by the server. */
    int uid;
    Map<String, Object> context = new HashMap<>();

    Store() {
        pointOfSale.defineModels();
    }

    // ---------------------------------------------------------------- schema

    /**
     * Declares a model. Each spec is "name[:type[:target[:inverse or cascade]]][=default]", with a
     * leading "~" for a computed field. Types: char, text, selection, date, datetime, binary, boolean,
     * integer, float, m2o, o2m, m2m.
     */
    void define(String modelName, String order, String... specs) {
        Model model = new Model();
        model.name = modelName;
        if (order != null) {
            model.order = order;
        }
        List<String> all = new ArrayList<>(Arrays.asList("id:integer", "~display_name", "create_date:datetime", "write_date:datetime"));
        all.addAll(Arrays.asList(specs));
        for (String spec : all) {
            Field field = new Field();
            field.computed = spec.startsWith("~");
            String[] valueParts = spec.replace("~", "").split("=", 2);
            String[] parts = valueParts[0].split(":");
            field.name = parts[0];
            field.type = parts.length > 1 ? parts[1] : "char";
            field.target = parts.length > 2 ? parts[2] : null;
            if (parts.length > 3) {
                field.cascade = parts[3].equals("cascade");
                field.inverse = field.cascade ? null : parts[3];
            }
            field.computed |= field.type.equals("o2m");
            if (valueParts.length > 1) {
                field.defaultValue = convert(field, valueParts[1].equals("true") ? Boolean.TRUE : valueParts[1]);
            }
            model.fields.put(field.name, field);
        }
        models.put(modelName, model);
    }

    Model model(String name) {
        Model model = models.get(name);
        if (model == null) {
            throw new OdooError("builtins.KeyError", 1, "'" + name + "'");
        }
        return model;
    }

    Field field(Model model, String name) {
        Field field = model.fields.get(name);
        if (field == null) {
            throw OdooError.value("Invalid field '" + name + "' on model '" + model.name + "'");
        }
        return field;
    }

    Map<String, Object> record(String modelName, int id) {
        Map<String, Object> record = model(modelName).records.get(id);
        if (record == null) {
            throw new OdooError("odoo.exceptions.MissingError", 2, "Record does not exist or has been deleted.\n(Record: " + modelName + "(" + id + ",), User: " + uid + ")");
        }
        return record;
    }

    // ---------------------------------------------------------------- values

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DATETIME);
    }

    static String today() {
        return now().substring(0, 10);
    }

    static Integer id(Object value) {
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            return list.isEmpty() ? null : id(list.get(0));
        }
        if (value instanceof Number) {
            int id = ((Number) value).intValue();
            return id == 0 ? null : id;
        }
        if (value instanceof String && ((String) value).matches("\\d+")) {
            return id(Integer.valueOf((String) value));
        }
        return null;
    }

    static List<Integer> ids(Object value) {
        List<Integer> ids = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                Integer id = id(item);
                if (id != null) {
                    ids.add(id);
                }
            }
        } else if (id(value) != null) {
            ids.add(id(value));
        }
        return ids;
    }

    static double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                throw OdooError.value("could not convert string to float: '" + value + "'");
            }
        }
        return 0;
    }

    static boolean truth(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof Collection) {
            return !((Collection<?>) value).isEmpty();
        }
        return value instanceof String ? !((String) value).isEmpty() : value != null;
    }

    /** Converts an incoming value to what the store keeps for a plain field (not x2many). */
    Object convert(Field field, Object value) {
        switch (field.type) {
            case "m2o":
                return id(value);
            case "integer":
                return (int) number(value);
            case "float":
                return number(value);
            case "boolean":
                return truth(value);
            case "date":
            case "datetime":
                if (value == null || Boolean.FALSE.equals(value)) {
                    return null;
                }
                String text = String.valueOf(value).replace('T', ' ');
                text = text.length() > 19 ? text.substring(0, 19) : text;
                if (!DATETIME_VALUE.matcher(text).matches()) {
                    throw OdooError.value("time data '" + value + "' does not match format '%Y-%m-%d %H:%M:%S'");
                }
                if (field.type.equals("date")) {
                    return text.substring(0, 10);
                }
                return text.length() == 10 ? text + " 00:00:00" : text;
            default:
                return value == null || Boolean.FALSE.equals(value) ? null : String.valueOf(value);
        }
    }

    /** The value of a field as the store holds it (m2o as an id or null, x2many as a list of ids). */
    Object value(Model model, Map<String, Object> record, String name) {
        Field field = field(model, name);
        if (field.type.equals("o2m")) {
            Model target = model(field.target);
            List<Integer> ids = new ArrayList<>();
            for (Map<String, Object> other : target.records.values()) {
                if (record.get("id").equals(other.get(field.inverse))) {
                    ids.add((Integer) other.get("id"));
                }
            }
            return sort(target, ids, null);
        }
        if (field.computed) {
            return pointOfSale.compute(model.name, record, name);
        }
        Object value = record.get(name);
        if (value == null && field.type.equals("m2m")) {
            return new ArrayList<Integer>();
        }
        return value;
    }

    Object value(String modelName, int id, String name) {
        return value(model(modelName), record(modelName, id), name);
    }

    String displayName(String modelName, int id) {
        return (String) value(modelName, id, "display_name");
    }

    /** A field value as search_read gives it: false for empty, [id, name] for many2one. */
    Object output(Model model, Map<String, Object> record, Field field) {
        Object value = value(model, record, field.name);
        switch (field.type) {
            case "m2o":
                return value == null ? Boolean.FALSE : new ArrayList<>(Arrays.asList(value, displayName(field.target, (Integer) value)));
            case "o2m":
            case "m2m":
                return new ArrayList<>((List<?>) value);
            case "integer":
                return value == null ? 0 : ((Number) value).intValue();
            case "float":
                return value == null ? 0.0 : ((Number) value).doubleValue();
            case "boolean":
                return Boolean.TRUE.equals(value);
            default:
                if (field.name.equals("password")) {
                    return "";
                }
                return value == null ? Boolean.FALSE : value;
        }
    }

    // ---------------------------------------------------------------- CRUD

    List<Map<String, Object>> read(String modelName, List<Integer> ids, List<?> fields) {
        // No access rights or record rules are checked for uid in this stub, unlike Odoo, which
        // checks the user's read access and applies record rules before returning rows.
        Model model = model(modelName);
        List<Map<String, Object>> result = new ArrayList<>();
        for (Integer id : ids) {
            Map<String, Object> record = record(modelName, id);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", id);
            if (fields == null || fields.isEmpty()) {
                for (Field field : model.fields.values()) {
                    row.put(field.name, output(model, record, field));
                }
            } else {
                for (Object name : fields) {
                    // Like Odoo, a field the model does not have is left out.
                    Field field = model.fields.get(String.valueOf(name));
                    if (field != null) {
                        row.put(field.name, output(model, record, field));
                    }
                }
            }
            result.add(row);
        }
        return result;
    }

    int create(String modelName, Map<String, Object> values) {
        Model model = model(modelName);
        Map<String, Object> copy = new LinkedHashMap<>(values);
        pointOfSale.beforeCreate(modelName, copy);
        int id = model.nextId++;
        Map<String, Object> record = new HashMap<>();
        record.put("id", id);
        for (Field field : model.fields.values()) {
            if (field.defaultValue != null && !field.computed) {
                record.put(field.name, field.defaultValue);
            }
        }
        String now = now();
        record.put("create_date", now);
        record.put("write_date", now);
        model.records.put(id, record);
        assign(model, record, copy, true);
        pointOfSale.afterCreate(modelName, id);
        return id;
    }

    void write(String modelName, List<Integer> ids, Map<String, Object> values) {
        Model model = model(modelName);
        for (Integer id : ids) {
            record(modelName, id);
        }
        pointOfSale.beforeWrite(modelName, ids, values);
        for (Integer id : ids) {
            Map<String, Object> record = record(modelName, id);
            assign(model, record, values, false);
            record.put("write_date", now());
        }
    }

    void unlink(String modelName, List<Integer> ids) {
        Model model = model(modelName);
        for (Integer id : ids) {
            record(modelName, id);
        }
        pointOfSale.beforeUnlink(modelName, ids);
        for (Integer id : ids) {
            if (model.records.remove(id) == null) {
                continue;
            }
            for (Model other : models.values()) {
                for (Field field : other.fields.values()) {
                    if (field.computed || !modelName.equals(field.target)) {
                        continue;
                    }
                    for (Map<String, Object> record : new ArrayList<>(other.records.values())) {
                        if (field.type.equals("m2o") && id.equals(record.get(field.name))) {
                            if (field.cascade) {
                                unlink(other.name, Collections.singletonList((Integer) record.get("id")));
                            } else {
                                record.put(field.name, null);
                            }
                        } else if (field.type.equals("m2m") && record.get(field.name) != null) {
                            ((List<?>) record.get(field.name)).remove(id);
                        }
                    }
                }
            }
        }
    }

    /** Sets the values on a record: plain fields first, then the x2many commands. */
    private void assign(Model model, Map<String, Object> record, Map<String, Object> values, boolean creating) {
        List<Field> relations = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String name = entry.getKey();
            Field field = model.fields.get(name);
            if (field == null) {
                // Odoo's create logs and skips unknown fields, its write refuses them.
                if (creating) {
                    continue;
                }
                throw OdooError.value("Invalid field '" + name + "' on model '" + model.name + "'");
            }
            if (name.equals("id") || name.equals("create_date") || name.equals("write_date") || (field.computed && !field.type.equals("o2m"))) {
                continue;
            }
            if (field.type.equals("o2m") || field.type.equals("m2m")) {
                relations.add(field);
            } else {
                record.put(name, convert(field, entry.getValue()));
            }
        }
        for (Field field : relations) {
            applyCommands(model, record, field, values.get(field.name));
        }
    }

    /** Applies x2many commands: (0,0,vals) (1,id,vals) (2,id) (3,id) (4,id) (5) (6,0,ids), or a plain id list. */
    private void applyCommands(Model model, Map<String, Object> record, Field field, Object value) {
        Integer id = (Integer) record.get("id");
        boolean many2many = field.type.equals("m2m");
        List<Integer> linked = new ArrayList<>(Store.ids(value(model, record, field.name)));
        List<?> commands = value instanceof List ? (List<?>) value : new ArrayList<>();
        if (!commands.isEmpty() && !(commands.get(0) instanceof List)) {
            commands = Collections.singletonList(Arrays.asList(6, 0, commands));
        }
        for (Object item : commands) {
            List<?> command = (List<?>) item;
            int code = (int) number(command.get(0));
            Integer other = command.size() > 1 ? id(command.get(1)) : null;
            switch (code) {
                case 0: {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> childValues = new LinkedHashMap<>((Map<String, Object>) command.get(2));
                    if (!many2many) {
                        childValues.put(field.inverse, id);
                    }
                    linked.add(create(field.target, childValues));
                    break;
                }
                case 1: {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> childValues = (Map<String, Object>) command.get(2);
                    write(field.target, Collections.singletonList(other), childValues);
                    break;
                }
                case 2:
                    unlink(field.target, Collections.singletonList(other));
                    linked.remove(other);
                    break;
                case 3:
                    release(field, Collections.singletonList(other));
                    linked.remove(other);
                    break;
                case 4:
                    record(field.target, other);
                    if (!many2many) {
                        write(field.target, Collections.singletonList(other), Collections.singletonMap(field.inverse, id));
                    }
                    if (!linked.contains(other)) {
                        linked.add(other);
                    }
                    break;
                case 5:
                    release(field, linked);
                    linked.clear();
                    break;
                case 6: {
                    List<Integer> wanted = Store.ids(command.get(2));
                    List<Integer> dropped = new ArrayList<>(linked);
                    dropped.removeAll(wanted);
                    release(field, dropped);
                    for (Integer target : wanted) {
                        record(field.target, target);
                        if (!many2many) {
                            write(field.target, Collections.singletonList(target), Collections.singletonMap(field.inverse, id));
                        }
                    }
                    linked = new ArrayList<>(wanted);
                    break;
                }
                default:
                    throw OdooError.value("Invalid x2many command " + command);
            }
        }
        if (many2many) {
            List<Integer> unique = new ArrayList<>();
            for (Integer target : linked) {
                if (!unique.contains(target)) {
                    unique.add(target);
                }
            }
            record.put(field.name, unique);
        }
    }

    /** Cuts one2many links: the children are deleted when their link cascades, otherwise emptied. */
    private void release(Field field, List<Integer> targets) {
        if (field.type.equals("m2m") || targets.isEmpty()) {
            return;
        }
        if (model(field.target).fields.get(field.inverse).cascade) {
            unlink(field.target, new ArrayList<>(targets));
        } else {
            Map<String, Object> empty = new HashMap<>();
            empty.put(field.inverse, false);
            write(field.target, new ArrayList<>(targets), empty);
        }
    }

    // ---------------------------------------------------------------- search

    List<Integer> search(String modelName, List<?> domain, int offset, int limit, String order) {
        Model model = model(modelName);
        List<?> normalized = normalize(domain == null ? new ArrayList<>() : domain);
        List<Integer> ids = new ArrayList<>();
        // Records whose active field is false are matched too in this stub, unlike Odoo, which
        // leaves them out of a search on a model with an active field unless the domain names
        // active or the context turns off active_test.
        for (Map<String, Object> record : model.records.values()) {
            if (normalized.isEmpty() || evaluate(model, record, normalized, new int[]{0})) {
                ids.add((Integer) record.get("id"));
            }
        }
        ids = sort(model, ids, order);
        int from = Math.min(offset, ids.size());
        int to = limit > 0 ? Math.min(from + limit, ids.size()) : ids.size();
        return new ArrayList<>(ids.subList(from, to));
    }

    private List<Integer> sort(Model model, List<Integer> ids, String order) {
        String spec = order == null || order.trim().isEmpty() ? model.order : order;
        Comparator<Integer> comparator = null;
        for (String part : (spec + ",id").split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String name = words[0];
            field(model, name);
            boolean descending = words.length > 1 && words[1].equalsIgnoreCase("desc");
            Comparator<Integer> next = (a, b) -> {
                Object left = value(model, model.records.get(a), name);
                Object right = value(model, model.records.get(b), name);
                // Postgres puts empty values last in ascending order.
                if (left == null || right == null) {
                    return left == right ? 0 : (left == null) != descending ? 1 : -1;
                }
                int result = compare(left, right);
                return descending ? -result : result;
            };
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        List<Integer> sorted = new ArrayList<>(ids);
        sorted.sort(comparator);
        return sorted;
    }

    /** Odoo's normalize_domain: checks each leaf and makes the implicit '&' explicit. */
    private List<Object> normalize(List<?> domain) {
        List<Object> result = new ArrayList<>();
        int expected = 1;
        for (Object token : domain) {
            if (expected == 0) {
                result.add(0, "&");
                expected = 1;
            }
            if ("&".equals(token) || "|".equals(token)) {
                expected++;
            } else if (!"!".equals(token)) {
                if (!(token instanceof List) || ((List<?>) token).size() != 3 || !(((List<?>) token).get(0) instanceof String)) {
                    throw OdooError.value("Invalid leaf " + token);
                }
                if (!OPERATORS.contains(String.valueOf(((List<?>) token).get(1)).toLowerCase())) {
                    throw OdooError.value("Invalid operator " + ((List<?>) token).get(1) + " in domain term " + token);
                }
                expected--;
            }
            result.add(token);
        }
        if (expected != 0 && !result.isEmpty()) {
            throw OdooError.value("Domain " + domain + " is syntactically not correct.");
        }
        return result;
    }

    private boolean evaluate(Model model, Map<String, Object> record, List<?> domain, int[] position) {
        Object token = domain.get(position[0]++);
        if ("!".equals(token)) {
            return !evaluate(model, record, domain, position);
        }
        if ("&".equals(token) || "|".equals(token)) {
            boolean left = evaluate(model, record, domain, position);
            boolean right = evaluate(model, record, domain, position);
            return "&".equals(token) ? left && right : left || right;
        }
        List<?> leaf = (List<?>) token;
        String name = (String) leaf.get(0);
        if (!model.fields.containsKey(name)) {
            throw OdooError.value("Invalid field '" + name + "' in leaf \"" + leaf + "\"");
        }
        Field field = model.fields.get(name);
        String operator = String.valueOf(leaf.get(1)).toLowerCase();
        Object operand = leaf.get(2);
        Object value = value(model, record, name);
        if (field.type.equals("m2o") && operand instanceof String && id(operand) == null && value != null) {
            // A name given for a many2one is matched against the record's display name.
            value = displayName(field.target, (Integer) value);
        }
        if (value instanceof List) {
            List<?> targets = (List<?>) value;
            if (Boolean.FALSE.equals(operand) || operand == null) {
                return operator.equals("=") == targets.isEmpty();
            }
            boolean negative = operator.startsWith("not") || operator.equals("!=");
            String positive = operator.equals("!=") ? "=" : operator.replace("not ", "");
            boolean any = false;
            for (Object target : targets) {
                any |= matches(field, target, positive, operand);
            }
            return negative != any;
        }
        return matches(field, value, operator, operand);
    }

    private boolean matches(Field field, Object value, String operator, Object operand) {
        boolean empty = Boolean.FALSE.equals(operand) || operand == null;
        if (field.type.equals("boolean")) {
            value = Boolean.TRUE.equals(value);
            empty = false;
            operand = operand instanceof List ? operand : truth(operand);
        }
        switch (operator) {
            case "=?":
                return empty || matches(field, value, "=", operand);
            case "=":
                return empty ? value == null : value != null && equal(value, operand);
            case "!=":
                return empty ? value != null : value == null || !equal(value, operand);
            case "in":
            // child_of matches only the given ids in this stub, like in, unlike Odoo, which also
            // matches their descendants along the model's parent field.
            case "child_of":
            case "not in": {
                boolean found = false;
                for (Object item : operand instanceof Collection ? (Collection<?>) operand : Collections.singletonList(operand)) {
                    found |= (Boolean.FALSE.equals(item) || item == null) ? value == null : value != null && equal(value, item);
                }
                return operator.equals("not in") != found;
            }
            case "<":
            case "<=":
            case ">":
            case ">=": {
                if (value == null || empty) {
                    return false;
                }
                int result = compare(value, operand);
                return operator.equals("<") ? result < 0 : operator.equals("<=") ? result <= 0 : operator.equals(">") ? result > 0 : result >= 0;
            }
            default: {
                boolean negative = operator.startsWith("not");
                if (value == null) {
                    return negative;
                }
                String pattern = operator.startsWith("=") ? String.valueOf(operand) : "%" + operand + "%";
                StringBuilder regex = new StringBuilder();
                for (char character : pattern.toCharArray()) {
                    regex.append(character == '%' ? ".*" : character == '_' ? "." : Pattern.quote(String.valueOf(character)));
                }
                int flags = Pattern.DOTALL | (operator.contains("ilike") ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
                return negative != Pattern.compile(regex.toString(), flags).matcher(String.valueOf(value)).matches();
            }
        }
    }

    private static boolean isNumber(Object value) {
        if (value instanceof Number) {
            return true;
        }
        if (value instanceof String) {
            try {
                Double.parseDouble((String) value);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    private static boolean equal(Object value, Object operand) {
        if ((value instanceof Number || operand instanceof Number) && isNumber(value) && isNumber(operand)) {
            return number(value) == number(operand);
        }
        if (value instanceof Boolean || operand instanceof Boolean) {
            return truth(value) == truth(operand);
        }
        return String.valueOf(value).equals(String.valueOf(operand));
    }

    private static int compare(Object value, Object operand) {
        if ((value instanceof Number || operand instanceof Number) && isNumber(value) && isNumber(operand)) {
            return Double.compare(number(value), number(operand));
        }
        if (value instanceof Boolean && operand instanceof Boolean) {
            return Boolean.compare((Boolean) value, (Boolean) operand);
        }
        return String.valueOf(value).compareTo(String.valueOf(operand));
    }

    // ---------------------------------------------------------------- seed

    /** Loads seed records as they are, without the models' create logic (they describe a finished state). */
    void load(String database, Map<String, List<Map<String, Object>>> seed, String date) {
        this.database = database;
        for (Map.Entry<String, List<Map<String, Object>>> entry : seed.entrySet()) {
            Model model = model(entry.getKey());
            for (Map<String, Object> values : entry.getValue()) {
                int id = id(values.get("id"));
                Map<String, Object> record = new HashMap<>();
                record.put("id", id);
                for (Field field : model.fields.values()) {
                    if (field.defaultValue != null && !field.computed) {
                        record.put(field.name, field.defaultValue);
                    }
                }
                record.put("create_date", date);
                record.put("write_date", date);
                for (Map.Entry<String, Object> value : values.entrySet()) {
                    Field field = field(model, value.getKey());
                    if (field.computed) {
                        throw new IllegalArgumentException("Computed field " + field.name + " in the seed of " + model.name);
                    } else if (field.type.equals("m2m")) {
                        record.put(field.name, ids(value.getValue()));
                    } else if (!field.name.equals("id")) {
                        record.put(field.name, convert(field, value.getValue()));
                    }
                }
                model.records.put(id, record);
                model.nextId = Math.max(model.nextId, id + 1);
            }
        }
    }
}
