// Stand-in for the Odoo 12 models the app reads and writes (base, product, account, point_of_sale),
// written for this project from the app's calls: their fields, defaults, computed values and the
// point-of-sale methods (create_from_ui, the session life cycle, cash control), done on the store.
package odooserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Imitates the Odoo point-of-sale models on top of a Store. defineModels declares each model's
 * fields, compute answers the computed ones, the before and after hooks fill defaults and enforce
 * the create, write and unlink rules, and call dispatches the RPC methods that are not plain CRUD.
 * An order goes from createFromUi through processOrder, addPayment and testPaid. A session moves
 * from opening_control to opened, then closing_control, then closed, through sessionOpen,
 * sessionClosingControl and sessionClose. Reads and writes go through the shared store, whose uid
 * and context play the part of the Odoo environment.
 */
final class PointOfSale {

    private final Store store;

    PointOfSale(Store store) {
        this.store = store;
    }

    void defineModels() {
        store.define("res.currency", null, "name", "symbol", "position:selection=after", "rounding:float", "active:boolean=true");
        store.define("res.country", null, "name", "code");
        store.define("res.lang", "active desc, name", "name", "code", "iso_code", "active:boolean");
        store.define("res.company", null, "name", "website", "email", "phone", "vat", "street", "city", "zip",
                "country_id:m2o:res.country", "currency_id:m2o:res.currency", "partner_id:m2o:res.partner");
        store.define("res.partner", "display_name", "name", "email", "phone", "mobile", "street", "street2", "city", "zip",
                "country_id:m2o:res.country", "website", "comment:text", "image:binary", "customer:boolean=true",
                "supplier:boolean", "is_company:boolean", "parent_id:m2o:res.partner", "company_id:m2o:res.company",
                "lang", "tz", "active:boolean=true");
        store.define("res.users", null, "login", "password", "name", "email", "image:binary", "tz", "lang",
                "active:boolean=true", "partner_id:m2o:res.partner", "company_id:m2o:res.company",
                "~currency_id:m2o:res.currency");
        store.define("uom.uom", null, "name");
        store.define("product.category", null, "name", "parent_id:m2o:product.category", "~complete_name");
        store.define("pos.category", "sequence, id", "name", "parent_id:m2o:pos.category", "sequence:integer");
        store.define("product.pricelist", null, "name", "currency_id:m2o:res.currency", "active:boolean=true");
        store.define("product.template", null, "name", "type:selection=consu", "list_price:float");
        store.define("product.product", "default_code, name, id", "name", "default_code", "barcode", "list_price:float",
                "standard_price:float", "type:selection=consu", "sale_ok:boolean=true", "available_in_pos:boolean=true",
                "categ_id:m2o:product.category", "pos_categ_id:m2o:pos.category", "taxes_id:m2m:account.tax",
                "product_tmpl_id:m2o:product.template", "uom_id:m2o:uom.uom", "image:binary", "image_medium:binary",
                "virtual_available:float", "active:boolean=true");
        store.define("account.account", null, "name", "code");
        store.define("account.tax", "sequence, id", "name", "amount:float", "amount_type:selection=percent",
                "price_include:boolean", "include_base_amount:boolean", "children_tax_ids:m2m:account.tax",
                "type_tax_use:selection=sale", "sequence:integer=1", "active:boolean=true", "company_id:m2o:res.company");
        store.define("account.journal", null, "name", "code", "type:selection", "default_debit_account_id:m2o:account.account",
                "default_credit_account_id:m2o:account.account", "profit_account_id:m2o:account.account",
                "loss_account_id:m2o:account.account", "journal_user:boolean", "company_id:m2o:res.company");
        store.define("account.bank.statement.cashbox", null,
                "cashbox_lines_ids:o2m:account.cashbox.line:cashbox_id");
        store.define("account.cashbox.line", null, "coin_value:float", "number:integer", "~subtotal:float",
                "cashbox_id:m2o:account.bank.statement.cashbox:cascade");
        store.define("account.bank.statement", "date desc, id desc", "name", "date:date", "journal_id:m2o:account.journal",
                "pos_session_id:m2o:pos.session", "user_id:m2o:res.users", "company_id:m2o:res.company",
                "state:selection=open", "balance_start:float", "balance_end_real:float", "~total_entry_encoding:float",
                "~balance_end:float", "~difference:float", "line_ids:o2m:account.bank.statement.line:statement_id",
                "cashbox_start_id:m2o:account.bank.statement.cashbox", "cashbox_end_id:m2o:account.bank.statement.cashbox");
        store.define("account.bank.statement.line", null, "name", "date:date", "amount:float", "ref",
                "statement_id:m2o:account.bank.statement:cascade", "~journal_id:m2o:account.journal",
                "pos_statement_id:m2o:pos.order", "partner_id:m2o:res.partner", "account_id:m2o:account.account");
        store.define("pos.config", null, "name", "journal_ids:m2m:account.journal", "journal_id:m2o:account.journal",
                "cash_control:boolean", "pricelist_id:m2o:product.pricelist", "company_id:m2o:res.company",
                "active:boolean=true", "session_ids:o2m:pos.session:config_id", "~current_session_id:m2o:pos.session",
                "~current_session_state");
        store.define("pos.session", "id desc", "name", "config_id:m2o:pos.config", "user_id:m2o:res.users",
                "state:selection=opening_control", "start_at:datetime", "stop_at:datetime", "rescue:boolean",
                "sequence_number:integer=1", "login_number:integer",
                "statement_ids:o2m:account.bank.statement:pos_session_id", "order_ids:o2m:pos.order:session_id",
                "~journal_ids:m2m:account.journal", "~cash_control:boolean", "~cash_journal_id:m2o:account.journal",
                "~cash_register_id:m2o:account.bank.statement", "~cash_register_balance_start:float",
                "~cash_register_total_entry_encoding:float", "~cash_register_balance_end:float",
                "~cash_register_balance_end_real:float", "~cash_register_difference:float");
        // amount_total, amount_tax and amount_paid are plain stored fields here, as are the line
        // subtotals, so they hold whatever is written; in Odoo 12 they are computed from the
        // order's lines and payments.
        store.define("pos.order", "id desc", "name", "pos_reference", "date_order:datetime", "session_id:m2o:pos.session",
                "~config_id:m2o:pos.config", "partner_id:m2o:res.partner", "user_id:m2o:res.users",
                "~sale_journal:m2o:account.journal", "pricelist_id:m2o:product.pricelist", "company_id:m2o:res.company",
                "state:selection=draft", "lines:o2m:pos.order.line:order_id",
                "statement_ids:o2m:account.bank.statement.line:pos_statement_id", "amount_total:float",
                "amount_tax:float", "amount_paid:float", "amount_return:float", "sequence_number:integer", "note:text");
        store.define("pos.order.line", null, "name", "order_id:m2o:pos.order:cascade", "product_id:m2o:product.product",
                "qty:float=1", "price_unit:float", "discount:float", "tax_ids:m2m:account.tax",
                "~tax_ids_after_fiscal_position:m2m:account.tax", "price_subtotal:float", "price_subtotal_incl:float",
                "company_id:m2o:res.company");
    }

    // ---------------------------------------------------------------- helpers

    private Object get(String model, Object id, String field) {
        Integer key = Store.id(id);
        return key == null ? null : store.value(model, key, field);
    }

    private List<Integer> search(String model, Object... leaves) {
        List<Object> domain = new ArrayList<>();
        for (int index = 0; index < leaves.length; index += 3) {
            domain.add(Arrays.asList(leaves[index], leaves[index + 1], leaves[index + 2]));
        }
        return store.search(model, domain, 0, 0, null);
    }

    private void write(String model, Object id, Object... pairs) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int index = 0; index < pairs.length; index += 2) {
            values.put((String) pairs[index], pairs[index + 1]);
        }
        store.write(model, Collections.singletonList(Store.id(id)), values);
    }

    private static double round(double value) {
        // Always rounds to two decimals with Math.round, so 0.004 becomes 0.0. Odoo instead rounds
        // these amounts with the configured decimal or currency precision, so a currency with
        // another precision behaves differently here.
        return Math.round(value * 100) / 100.0;
    }

    /** The next name of an ir.sequence-like series: prefix plus the zero-padded number after the highest in use. */
    private String nextName(String model, String prefix, int padding) {
        // Unlike ir.sequence, which keeps its own counter, this number is rebuilt from the names
        // already stored. If POS/00003 is the highest, the next name is POS/00004, but deleting
        // POS/00003 lets that number be issued again.
        int highest = 0;
        for (Map<String, Object> record : store.model(model).records.values()) {
            String name = (String) record.get("name");
            if (name != null && name.startsWith(prefix)) {
                String digits = name.substring(prefix.length()).replaceAll("^(\\d*).*$", "$1");
                if (!digits.isEmpty()) {
                    highest = Math.max(highest, Integer.parseInt(digits));
                }
            }
        }
        return prefix + String.format("%0" + padding + "d", highest + 1);
    }

    private Integer userCompany() {
        return Store.id(get("res.users", store.uid, "company_id"));
    }

    // ---------------------------------------------------------------- computed fields

    Object compute(String model, Map<String, Object> record, String field) {
        Object id = record.get("id");
        switch (model + "." + field) {
            case "res.partner.display_name": {
                Object parent = record.get("parent_id");
                return parent == null ? record.get("name") : get("res.partner", parent, "name") + ", " + record.get("name");
            }
            case "product.category.display_name":
            case "product.category.complete_name":
            case "pos.category.display_name": {
                Object parent = record.get("parent_id");
                return parent == null ? record.get("name") : get(model, parent, "display_name") + " / " + record.get("name");
            }
            case "product.product.display_name":
                return record.get("default_code") == null ? record.get("name") : "[" + record.get("default_code") + "] " + record.get("name");
            case "res.users.currency_id":
                return get("res.company", record.get("company_id"), "currency_id");
            case "account.cashbox.line.subtotal":
                return Store.number(record.get("coin_value")) * Store.number(record.get("number"));
            case "account.bank.statement.total_entry_encoding": {
                double total = 0;
                for (Integer line : search("account.bank.statement.line", "statement_id", "=", id)) {
                    total += Store.number(get("account.bank.statement.line", line, "amount"));
                }
                return total;
            }
            case "account.bank.statement.balance_end":
                return Store.number(record.get("balance_start")) + (Double) compute(model, record, "total_entry_encoding");
            case "account.bank.statement.difference":
                return Store.number(record.get("balance_end_real")) - (Double) compute(model, record, "balance_end");
            case "account.bank.statement.line.journal_id":
                return get("account.bank.statement", record.get("statement_id"), "journal_id");
            case "pos.config.current_session_id":
            case "pos.config.current_session_state": {
                for (Integer session : search("pos.session", "config_id", "=", id, "user_id", "=", store.uid, "state", "!=", "closed", "rescue", "=", false)) {
                    return field.equals("current_session_id") ? session : get("pos.session", session, "state");
                }
                return null;
            }
            case "pos.session.journal_ids":
                return get("pos.config", record.get("config_id"), "journal_ids");
            case "pos.session.cash_control":
                return compute(model, record, "cash_register_id") != null;
            case "pos.session.cash_journal_id":
                return get("account.bank.statement", compute(model, record, "cash_register_id"), "journal_id");
            case "pos.session.cash_register_id":
                // Only a config with cash control has a cash register: its statement on a cash journal.
                if (!Store.truth(get("pos.config", record.get("config_id"), "cash_control"))) {
                    return null;
                }
                for (Integer statement : search("account.bank.statement", "pos_session_id", "=", id)) {
                    if ("cash".equals(get("account.journal", get("account.bank.statement", statement, "journal_id"), "type"))) {
                        return statement;
                    }
                }
                return null;
            case "pos.session.cash_register_balance_start":
            case "pos.session.cash_register_total_entry_encoding":
            case "pos.session.cash_register_balance_end":
            case "pos.session.cash_register_balance_end_real":
            case "pos.session.cash_register_difference": {
                Object register = compute(model, record, "cash_register_id");
                return register == null ? 0.0 : get("account.bank.statement", register, field.replace("cash_register_", ""));
            }
            case "pos.order.config_id":
                return get("pos.session", record.get("session_id"), "config_id");
            case "pos.order.sale_journal":
                return get("pos.config", get("pos.session", record.get("session_id"), "config_id"), "journal_id");
            case "pos.order.line.tax_ids_after_fiscal_position":
                // Returns the line's taxes unchanged, with no fiscal position applied, whereas
                // Odoo maps tax_ids through the order's fiscal position.
                return store.value(store.model(model), record, "tax_ids");
            default:
                if (field.equals("display_name")) {
                    return store.model(model).fields.containsKey("name") ? record.get("name") : model + "," + id;
                }
                throw new IllegalStateException("No computation for " + model + "." + field);
        }
    }

    // ---------------------------------------------------------------- create, write and unlink logic

    void beforeCreate(String model, Map<String, Object> values) {
        switch (model) {
            case "product.product":
                if (Store.id(values.get("product_tmpl_id")) == null) {
                    Map<String, Object> template = new HashMap<>();
                    for (String name : Arrays.asList("name", "type", "list_price")) {
                        if (values.containsKey(name)) {
                            template.put(name, values.get(name));
                        }
                    }
                    values.put("product_tmpl_id", store.create("product.template", template));
                }
                // A missing unit of measure or category falls back to the record with the lowest
                // id; Odoo instead defaults to its own unit and "All" category records.
                values.putIfAbsent("uom_id", store.model("uom.uom").records.firstKey());
                values.putIfAbsent("categ_id", store.model("product.category").records.firstKey());
                break;
            case "pos.session": {
                Integer config = Store.id(values.get("config_id"));
                if (config == null) {
                    throw Store.OdooError.user("You should assign a Point of Sale to your session.");
                }
                store.record("pos.config", config);
                values.putIfAbsent("user_id", store.uid);
                if (!Store.truth(values.get("rescue")) && !search("pos.session", "config_id", "=", config,
                        "user_id", "=", values.get("user_id"), "state", "!=", "closed", "rescue", "=", false).isEmpty()) {
                    throw Store.OdooError.user("Another session is already opened for this point of sale.");
                }
                String name = nextName("pos.session", "POS/", 5);
                values.put("name", Store.truth(values.get("name")) ? name + " " + values.get("name") : name);
                values.remove("statement_ids");
                break;
            }
            case "account.bank.statement":
                values.putIfAbsent("date", Store.today());
                values.putIfAbsent("user_id", store.uid);
                values.putIfAbsent("company_id", userCompany());
                break;
            case "account.bank.statement.line":
                values.putIfAbsent("date", Store.today());
                break;
            case "pos.order": {
                Object config = get("pos.session", values.get("session_id"), "config_id");
                if (config != null) {
                    values.put("name", nextName("pos.order", get("pos.config", config, "name") + "/", 4));
                    values.putIfAbsent("pricelist_id", get("pos.config", config, "pricelist_id"));
                } else {
                    values.put("name", nextName("pos.order", "Order ", 5));
                }
                values.putIfAbsent("date_order", Store.now());
                values.putIfAbsent("user_id", store.uid);
                values.putIfAbsent("company_id", userCompany());
                break;
            }
            case "pos.order.line":
                if (!Store.truth(values.get("name"))) {
                    Object config = get("pos.session", get("pos.order", values.get("order_id"), "session_id"), "config_id");
                    values.put("name", config == null ? nextName(model, "OL/", 5) : nextName(model, get("pos.config", config, "name") + "/", 4));
                }
                break;
            default:
                break;
        }
    }

    void afterCreate(String model, int id) {
        if (!model.equals("pos.session")) {
            return;
        }
        // One bank statement per payment journal of the config; with cash control the cash one
        // starts from the last balance of that journal.
        Object config = get(model, id, "config_id");
        boolean cashControl = Store.truth(get("pos.config", config, "cash_control"));
        for (Integer journal : Store.ids(get("pos.config", config, "journal_ids"))) {
            double start = 0;
            if (cashControl && "cash".equals(get("account.journal", journal, "type"))) {
                for (Integer last : store.search("account.bank.statement", Collections.singletonList(Arrays.asList("journal_id", "=", journal)), 0, 1, null)) {
                    start = Store.number(get("account.bank.statement", last, "balance_end"));
                }
            }
            Map<String, Object> statement = new HashMap<>();
            statement.put("journal_id", journal);
            statement.put("name", get(model, id, "name"));
            statement.put("pos_session_id", id);
            statement.put("balance_start", start);
            store.create("account.bank.statement", statement);
        }
        if (!cashControl) {
            sessionOpen(Collections.singletonList(id));
        }
    }

    void beforeWrite(String model, List<Integer> ids, Map<String, Object> values) {
        if (model.equals("product.product")) {
            // The product's name, type and price live on its template in Odoo.
            Map<String, Object> template = new HashMap<>();
            for (String name : Arrays.asList("name", "type", "list_price")) {
                if (values.containsKey(name)) {
                    template.put(name, values.get(name));
                }
            }
            for (Integer id : ids) {
                Integer templateId = Store.id(get(model, id, "product_tmpl_id"));
                if (templateId != null && !template.isEmpty()) {
                    store.write("product.template", Collections.singletonList(templateId), template);
                }
            }
        }
    }

    void beforeUnlink(String model, List<Integer> ids) {
        if (model.equals("pos.order")) {
            for (Integer id : ids) {
                if (!Arrays.asList("draft", "cancel").contains(get(model, id, "state"))) {
                    throw Store.OdooError.user("In order to delete a sale, it must be new or cancelled.");
                }
            }
        }
    }

    // ---------------------------------------------------------------- methods called by RPC

    /** Runs a model method that is not plain CRUD; ids is the first positional argument as a list. */
    Object call(String model, String method, List<Object> args, Map<String, Object> kwargs) {
        List<Integer> ids = args.isEmpty() ? new ArrayList<>() : Store.ids(args.get(0));
        switch (model + "." + method) {
            case "pos.order.create_from_ui":
                return createFromUi((List<?>) (args.isEmpty() ? kwargs.get("orders") : args.get(0)));
            case "pos.session.open_cashbox":
                return openCashbox(ids);
            case "pos.session.action_pos_session_open":
                return sessionOpen(ids);
            case "pos.session.action_pos_session_closing_control":
                return sessionClosingControl(ids);
            case "pos.session.action_pos_session_validate":
                checkSessionBalance(ids);
                return sessionClose(ids);
            case "pos.session.action_pos_session_close":
                return sessionClose(ids);
            case "account.bank.statement.cashbox.validate":
                return cashboxValidate(ids);
            default:
                throw new Store.OdooError("builtins.AttributeError", 1, "type object '" + model + "' has no attribute '" + method + "'");
        }
    }

    private Object sessionOpen(List<Integer> ids) {
        for (Integer id : ids) {
            if ("opening_control".equals(get("pos.session", id, "state"))) {
                if (get("pos.session", id, "start_at") == null) {
                    write("pos.session", id, "start_at", Store.now());
                }
                write("pos.session", id, "state", "opened");
                for (Integer statement : search("account.bank.statement", "pos_session_id", "=", id)) {
                    write("account.bank.statement", statement, "state", "open");
                }
            }
        }
        return true;
    }

    private Object sessionClosingControl(List<Integer> ids) {
        checkSessionBalance(ids);
        for (Integer id : ids) {
            write("pos.session", id, "state", "closing_control", "stop_at", Store.now());
            if (!Store.truth(get("pos.config", get("pos.session", id, "config_id"), "cash_control"))) {
                sessionClose(Collections.singletonList(id));
            }
        }
        // Odoo's method returns None, which XML-RPC cannot carry.
        return true;
    }

    /** Statements other than the cash register take their computed balance as the real one. */
    private void checkSessionBalance(List<Integer> ids) {
        for (Integer id : ids) {
            Object register = get("pos.session", id, "cash_register_id");
            for (Integer statement : search("account.bank.statement", "pos_session_id", "=", id)) {
                Object end = get("account.bank.statement", statement, "balance_end");
                if (!statement.equals(register) && Store.number(end) != Store.number(get("account.bank.statement", statement, "balance_end_real"))) {
                    write("account.bank.statement", statement, "balance_end_real", end);
                }
            }
        }
    }

    /**
     * Confirms the statements and marks the orders done without creating any journal entries,
     * whereas Odoo's closing also posts accounting entries for the orders and statement lines.
     */
    private Object sessionClose(List<Integer> ids) {
        for (Integer id : ids) {
            for (Integer statement : search("account.bank.statement", "pos_session_id", "=", id)) {
                Object journal = get("account.bank.statement", statement, "journal_id");
                String type = (String) get("account.journal", journal, "type");
                if (!"bank".equals(type) && !"cash".equals(type)) {
                    throw Store.OdooError.user("The journal type for your payment method should be bank or cash.");
                }
                confirmStatement(statement, journal, type);
            }
            for (Integer order : search("pos.order", "session_id", "=", id, "state", "not in", Arrays.asList("done", "invoiced"))) {
                if (!"paid".equals(get("pos.order", order, "state"))) {
                    throw Store.OdooError.user("You cannot confirm all orders of this session, because they have not the 'paid' status.\n"
                            + get("pos.order", order, "name") + " is in state " + get("pos.order", order, "state")
                            + ", total amount: " + get("pos.order", order, "amount_total") + ", paid: " + get("pos.order", order, "amount_paid"));
                }
                write("pos.order", order, "state", "done");
            }
            write("pos.session", id, "state", "closed");
        }
        Map<String, Object> action = new LinkedHashMap<>();
        action.put("type", "ir.actions.client");
        action.put("name", "Point of Sale Menu");
        action.put("tag", "reload");
        return action;
    }

    /** account.bank.statement button_confirm_bank: a cash difference becomes a profit or loss line. */
    private void confirmStatement(Integer statement, Object journal, String type) {
        double difference = round(Store.number(get("account.bank.statement", statement, "difference")));
        if (difference != 0) {
            if (!"cash".equals(type)) {
                throw Store.OdooError.user("The ending balance is incorrect !\nThe expected balance ("
                        + get("account.bank.statement", statement, "balance_end_real") + ") is different from the computed one. ("
                        + get("account.bank.statement", statement, "balance_end") + ")");
            }
            String name = difference < 0 ? "Loss" : "Profit";
            Object account = get("account.journal", journal, difference < 0 ? "loss_account_id" : "profit_account_id");
            if (account == null) {
                throw Store.OdooError.user("There is no account defined on the journal " + get("account.journal", journal, "name") + " for " + name + " involved in a cash difference.");
            }
            Map<String, Object> line = new HashMap<>();
            line.put("statement_id", statement);
            line.put("account_id", account);
            line.put("amount", difference);
            line.put("name", "Cash difference observed during the counting (" + name + ")");
            store.create("account.bank.statement.line", line);
        }
        if ("open".equals(get("account.bank.statement", statement, "state"))) {
            write("account.bank.statement", statement, "state", "confirm");
        }
    }

    private Object openCashbox(List<Integer> ids) {
        if (ids.size() != 1) {
            throw Store.OdooError.value("Expected singleton: pos.session" + ids);
        }
        Integer id = ids.get(0);
        store.record("pos.session", id);
        Map<String, Object> context = new HashMap<>(store.context);
        String balance = Store.truth(context.get("balance")) ? String.valueOf(context.get("balance")) : "start";
        Object register = get("pos.session", id, "cash_register_id");
        context.put("bank_statement_id", register == null ? false : register);
        context.put("balance", balance);
        context.put("default_pos_id", get("pos.session", id, "config_id"));
        Map<String, Object> action = new LinkedHashMap<>();
        action.put("name", "Cash Control");
        action.put("view_type", "form");
        action.put("view_mode", "form");
        action.put("res_model", "account.bank.statement.cashbox");
        action.put("type", "ir.actions.act_window");
        action.put("context", context);
        action.put("target", "new");
        Object cashbox = get("account.bank.statement", register, balance.equals("start") ? "cashbox_start_id" : "cashbox_end_id");
        if (cashbox != null) {
            action.put("res_id", cashbox);
        }
        return action;
    }

    /** account.bank.statement.cashbox validate: the counted total becomes the statement's start or real end balance. */
    private Object cashboxValidate(List<Integer> ids) {
        Integer statement = Store.id(store.context.get("bank_statement_id"));
        if (statement == null) {
            statement = Store.id(store.context.get("active_id"));
        }
        for (Integer id : ids) {
            double total = 0;
            for (Integer line : search("account.cashbox.line", "cashbox_id", "=", id)) {
                total += Store.number(get("account.cashbox.line", line, "subtotal"));
            }
            if (statement != null) {
                if ("start".equals(store.context.get("balance"))) {
                    write("account.bank.statement", statement, "balance_start", total, "cashbox_start_id", id);
                } else {
                    write("account.bank.statement", statement, "balance_end_real", total, "cashbox_end_id", id);
                }
            }
        }
        return Collections.singletonMap("type", "ir.actions.act_window_close");
    }

    /** pos.order create_from_ui: stores each new order (by its UI name) with its lines and payments. */
    private Object createFromUi(List<?> orders) {
        List<Integer> orderIds = new ArrayList<>();
        for (Object item : orders) {
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) ((Map<String, Object>) item).get("data");
            if (!search("pos.order", "pos_reference", "=", data.get("name")).isEmpty()) {
                continue;
            }
            Integer order = processOrder(data);
            orderIds.add(order);
            if (testPaid(order)) {
                write("pos.order", order, "state", "paid");
            }
        }
        return orderIds;
    }

    private Integer processOrder(Map<String, Object> data) {
        Integer session = Store.id(data.get("pos_session_id"));
        store.record("pos.session", session);
        if (Arrays.asList("closing_control", "closed").contains(get("pos.session", session, "state"))) {
            session = rescueSession(session);
        }
        Integer config = Store.id(get("pos.session", session, "config_id"));
        List<Object> lines = new ArrayList<>();
        if (data.get("lines") instanceof List) {
            for (Object line : (List<?>) data.get("lines")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> values = new LinkedHashMap<>((Map<String, Object>) ((List<?>) line).get(2));
                if (!values.containsKey("tax_ids")) {
                    values.put("tax_ids", Collections.singletonList(Arrays.asList(6, 0, get("product.product", values.get("product_id"), "taxes_id"))));
                }
                lines.add(Arrays.asList(0, 0, values));
            }
        }
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("user_id", Store.truth(data.get("user_id")) ? data.get("user_id") : false);
        values.put("session_id", session);
        values.put("lines", lines);
        values.put("pos_reference", data.get("name"));
        values.put("partner_id", Store.truth(data.get("partner_id")) ? data.get("partner_id") : false);
        if (data.get("creation_date") != null) {
            values.put("date_order", data.get("creation_date"));
        }
        // A fiscal_position_id sent by the UI is not copied onto the order here, unlike Odoo's
        // order fields.
        values.put("pricelist_id", data.get("pricelist_id"));
        for (String amount : Arrays.asList("amount_total", "amount_tax", "amount_paid", "amount_return")) {
            values.put(amount, Store.number(data.get(amount)));
        }
        Integer order = store.create("pos.order", values);

        List<Object> journals = new ArrayList<>();
        if (data.get("statement_ids") instanceof List) {
            for (Object payment : (List<?>) data.get("statement_ids")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> fields = (Map<String, Object>) ((List<?>) payment).get(2);
                if (round(Store.number(fields.get("amount"))) != 0) {
                    String date = (String) store.convert(store.model("account.bank.statement.line").fields.get("date"), fields.get("name"));
                    addPayment(order, Store.number(fields.get("amount")), date, fields.get("note"), fields.get("statement_id"), fields.get("journal_id"));
                }
                journals.add(fields.get("journal_id"));
            }
        }
        double amountReturn = Store.number(data.get("amount_return"));
        if (round(amountReturn) != 0) {
            Object cashJournal = get("pos.session", session, "cash_journal_id");
            if (cashJournal == null) {
                for (Integer journal : search("account.journal", "type", "=", "cash", "id", "in", journals)) {
                    cashJournal = cashJournal == null ? journal : cashJournal;
                }
            }
            if (cashJournal == null) {
                for (Integer statement : search("account.bank.statement", "pos_session_id", "=", session)) {
                    Object journal = get("account.bank.statement", statement, "journal_id");
                    if (cashJournal == null && "cash".equals(get("account.journal", journal, "type"))) {
                        cashJournal = journal;
                    }
                }
            }
            if (cashJournal == null) {
                throw Store.OdooError.user("No cash statement found for this session. Unable to record returned cash.");
            }
            addPayment(order, -amountReturn, Store.today(), "return", null, cashJournal);
        }
        return order;
    }

    /** pos.order add_payment: a bank statement line on the session's statement of that journal. */
    private void addPayment(Integer order, double amount, String date, Object note, Object statementId, Object journalId) {
        Integer statement = Store.id(statementId);
        Integer journal = Store.id(journalId);
        Integer found = null;
        for (Integer candidate : search("account.bank.statement", "pos_session_id", "=", get("pos.order", order, "session_id"))) {
            if (candidate.equals(statement)) {
                found = candidate;
                journal = Store.id(get("account.bank.statement", candidate, "journal_id"));
                break;
            } else if (journal != null && journal.equals(Store.id(get("account.bank.statement", candidate, "journal_id")))) {
                found = candidate;
                break;
            }
        }
        if (found == null) {
            throw Store.OdooError.user("You have to open at least one cashbox.");
        }
        Map<String, Object> line = new HashMap<>();
        line.put("amount", amount);
        line.put("date", date);
        line.put("name", get("pos.order", order, "name") + ": " + (Store.truth(note) ? note : ""));
        line.put("partner_id", get("pos.order", order, "partner_id"));
        line.put("account_id", get("account.journal", journal, "default_debit_account_id"));
        line.put("statement_id", found);
        line.put("pos_statement_id", order);
        line.put("ref", get("pos.session", get("pos.order", order, "session_id"), "name"));
        store.create("account.bank.statement.line", line);
        double paid = 0;
        for (Integer payment : search("account.bank.statement.line", "pos_statement_id", "=", order)) {
            paid += Store.number(get("account.bank.statement.line", payment, "amount"));
        }
        write("pos.order", order, "amount_paid", round(paid));
    }

    /** pos.order test_paid: lines, payments, and payments adding up to the total (a zero total needs none). */
    private boolean testPaid(Integer order) {
        boolean hasLines = !Store.ids(get("pos.order", order, "lines")).isEmpty();
        double total = Store.number(get("pos.order", order, "amount_total"));
        if (hasLines && total == 0) {
            return true;
        }
        return hasLines && !Store.ids(get("pos.order", order, "statement_ids")).isEmpty()
                && Math.abs(total - Store.number(get("pos.order", order, "amount_paid"))) <= 0.00001;
    }

    /** An order sent for a closed session goes to an open rescue session of the same config. */
    private Integer rescueSession(Integer closed) {
        Object config = get("pos.session", closed, "config_id");
        for (Integer open : search("pos.session", "state", "not in", Arrays.asList("closed", "closing_control"), "rescue", "=", true, "config_id", "=", config)) {
            return open;
        }
        Map<String, Object> values = new HashMap<>();
        values.put("config_id", config);
        values.put("name", "(RESCUE FOR " + get("pos.session", closed, "name") + ")");
        values.put("rescue", true);
        int session = store.create("pos.session", values);
        sessionOpen(Collections.singletonList(session));
        return session;
    }
}
