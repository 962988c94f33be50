/*
 * Defines the SQLite schema for a point-of-sale store as string constants, with one nested holder
 * class per table. Each holder lists its column names and builds a CREATE TABLE statement by
 * joining those same constants, so renaming a constant changes both the schema and every query
 * that uses it. Nothing here executes SQL; callers pass the statements and names to the database
 * themselves. Only five tables get an autoincrementing `_id` key. The rest keep a plain `id`
 * column with no key or uniqueness constraint.
 */
package com.ixverio.mobile.android_pos_v12.database;

import android.provider.BaseColumns;

/**
 * A static-only holder. Nested classes are reached as `DbColls.Customer.TABLE_NAME` and so on,
 * with no instance involved.
 */
public class DbColls {
    /**
     * A column name kept at the top level, outside every table class, and not part of any CREATE
     * statement in this class.
     */
    public static final String APP_USER_ID = "app_user_id";

    /**
     * The private constructor stops instantiation, since the class only carries constants.
     */
    private DbColls() {}

    /**
     * Holds tax rows keyed by `id` and `tax_id`, with no primary key. Storing the same tax twice
     * keeps both rows, so a refresh must delete or check before inserting.
     */
    public static class AccountTaxes implements BaseColumns {
        public static final String TABLE_NAME           = "tbl_account_taxes";
        public static final String ID                   = "id";
        public static final String TAX_ID               = "tax_id";
        public static final String TAX_NAME             = "tax_name";
        public static final String TAX_AMOUNT           = "tax_amount";
        public static final String AMOUNT_TYPE          = "amount_type";
        public static final String PRICE_INCLUDE        = "price_include";
        public static final String AFFECT_BASE          = "affect_base";
        /**
         * The constant name differs from its column `tax_child_ids`, so raw SQL must use the
         * column string, not a guess from the constant name.
         */
        public static final String CHILD_TAX_IDS        = "tax_child_ids";
        public static final String WRITE_DATE			= "write_date";

        /**
         * The column order here differs from the declaration order (`tax_child_ids` comes before
         * `amount_type`). That matters only to code that reads cursors by index. SQLite has no
         * boolean type, so the INTEGER `price_include` and `affect_base` columns take 0/1-style
         * values.
         */
        public static final String CREATE_ACCOUNT_TAX_TABLE = "CREATE TABLE "+TABLE_NAME+" ("
                +ID+" INTEGER, "+TAX_ID+" INTEGER, "+TAX_NAME+" TEXT, "
                +TAX_AMOUNT+" TEXT, "+CHILD_TAX_IDS+" TEXT, "+AMOUNT_TYPE+" TEXT, "
                +PRICE_INCLUDE+" INTEGER, "+AFFECT_BASE+" INTEGER, "+WRITE_DATE+" TEXT)";

    }

    /**
     * A wider product table than `Products`. It adds a local `_id` key, an `is_updated` flag,
     * unit-of-measure id and name, and a product `type` column.
     */
    public static class Products_New implements BaseColumns {
        public static final String TABLE_NAME           = "tbl_Product_New";
        /**
         * Redeclares `BaseColumns._ID` with the same value `"_id"`, hiding the inherited field.
         * `_id` is the local row key and is distinct from the `id` column below.
         */
        public static final String _ID                  = "_id";
        public static final String NAME                 = "name";
        public static final String ID                   = "id";
        /**
         * Declared INTEGER in this table and in `Customer`, but TEXT in `PosOrders`.
         */
        public static final String IS_UPDATED           = "is_updated";
        public static final String TMPL_ID              = "tmpl_id";
        public static final String UOM_ID               = "uom_id";
        public static final String UOM_NAME             = "uom_name";
        public static final String INTERNAL_REFERENCE   = "internal_reference";
        public static final String PRICE                = "price";
        public static final String QUANTITY             = "quantity";
        public static final String BARCODE              = "barcode";
        public static final String AVAILABLE_IN_POS     = "avail_pos";
        public static final String PRODUCT_IMAGE        = "image";
        public static final String INTERNAL_CATEGORY_ID = "internal_category_id";
        public static final String INTERNAL_CATEGORY    = "internal_category";
        public static final String POS_CATEGORY_ID      = "pos_category_id";
        public static final String POS_CATEGORY         = "pos_category";
        public static final String TAXES                = "tax_ids";
        public static final String PRODUCT_TYPE         = "type";
        public static final String WRITE_DATE			= "write_date";

        /**
         * `INTEGER PRIMARY KEY AUTOINCREMENT` makes SQLite assign each insert a rowid larger than
         * any ever used, so deleted `_id` values are not reused. `price` and `quantity` use TEXT
         * affinity, so SQL comparisons on them are textual unless cast. For example, `'10' < '9'`
         * is true as text, but `CAST(price AS REAL)` orders 10 after 9.
         */
        public static final String CREATE_PRODUCT_TABLE_NEW = "CREATE TABLE "+TABLE_NAME+" ("
                +_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                +ID+" INTEGER, "
                +IS_UPDATED+" INTEGER, "
                +NAME+" TEXT, "
                +TMPL_ID+" INTEGER, "
                +UOM_ID+" INTEGER, "
                +UOM_NAME+" TEXT, "
                +PRODUCT_TYPE+" TEXT, "
                +INTERNAL_REFERENCE+" TEXT, "
                +PRICE+" TEXT, "
                +QUANTITY+" TEXT, "
                +BARCODE+" TEXT, "
                +PRODUCT_IMAGE+" TEXT, "
                +AVAILABLE_IN_POS+" TEXT, "
                +INTERNAL_CATEGORY_ID+" INTEGER, "
                +INTERNAL_CATEGORY+" TEXT, "
                +POS_CATEGORY_ID+" INTEGER, "
                +POS_CATEGORY+" TEXT, "
                +TAXES+" TEXT, "
                +WRITE_DATE+" TEXT)";
    }

    /**
     * Customer/partner rows. Each has a local autoincrement `_id` beside the `id` column and a
     * `parent_id` column that may point to another row's `id`.
     */
    public static class Customer implements BaseColumns {
        public static final String TABLE_NAME           = "tbl_Customer";
        public static final String _ID                      = "_id";
        public static final String NAME                     = "name";
        public static final String STREET                   = "street";
        public static final String STREET2                  = "street2";
        public static final String CITY                     = "city";
        public static final String ADDRESS                  = "address";
        public static final String WEBSITE                  = "website";
        public static final String PHONE                    = "phone";
        public static final String MOBILE                   = "mobile";
        public static final String EMAIL                    = "email";
        public static final String COUNTRY_ID               = "country_id";
        public static final String COUNTRY_NAME             = "country_name";
        /**
         * The constant name says note but the stored column is `comment`. Cursor lookups must use
         * the constant, not the word "note".
         */
        public static final String INTERNAL_NOTE            = "comment";
        public static final String IMAGE                    = "image";
        public static final String IS_COMPANY               = "is_company";
        public static final String INTERNAL_REFERENCE       = "internal_reference";
        public static final String STATUS                   = "status";
        public static final String ID                       = "id";
        public static final String PARENT_ID                = "parent_id";
        public static final String WRITE_DATE			    = "write_date";
        public static final String IS_UPDATED               = "is_updated";

        /**
         * `id` is listed before `_id`, but column position does not affect which column is the
         * primary key. `is_company` is TEXT, so flag values are stored as text rather than
         * integers.
         */
        public static final String CREATE_CUSTOMER_TABLE = "CREATE TABLE "+TABLE_NAME+" ("
                +ID+" INTEGER, "
                +_ID+"  INTEGER PRIMARY KEY AUTOINCREMENT, "
                +IS_UPDATED+"  INTEGER, "
                +PARENT_ID+" INTEGER, "
                +NAME+" TEXT, "
                +STREET+" TEXT, "
                +STREET2+" TEXT, "
                +CITY+" TEXT, "
                +ADDRESS+" TEXT, "
                +WEBSITE+" TEXT, "
                +PHONE+" TEXT, "
                +MOBILE+" TEXT, "
                +EMAIL+" TEXT, "
                +COUNTRY_ID+" INTEGER, "
                +COUNTRY_NAME+" TEXT, "
                +INTERNAL_NOTE+" TEXT, "
                +IMAGE+" TEXT, "
                +IS_COMPANY+" TEXT, "
                +INTERNAL_REFERENCE+" TEXT, "
                +STATUS+" TEXT, "
                +WRITE_DATE+" TEXT)";
    }

    /**
     * The table name `pos_order` has no `tbl_` prefix, unlike most tables in this class. Any code
     * that builds table names from a pattern must special-case it.
     */
    public static class PosOrders implements BaseColumns {
        public static final String TABLE_NAME               = "pos_order";
        public static final String _ID                      = "_id";
        public static final String ID                       = "id";
        public static final String NAME                     = "name";
        public static final String DATE_ORDER               = "date_order";
        public static final String SESSION_ID               = "session_id";
        public static final String SESSION_NAME             = "session_name";
        public static final String PARTNER_ID               = "partner_id";
        public static final String PARTNER_NAME             = "partner_name";
        public static final String USER_ID                  = "user_id";
        public static final String USER_NAME                = "user_name";
        public static final String SALE_JOURNAL_ID          = "sale_journal_id";
        public static final String SALE_JOURNAL_NAME        = "sale_journal_name";
        public static final String STATE                    = "state";
        public static final String AMOUNT_PAID              = "amount_paid";
        public static final String AMOUNT_RETURN            = "amount_return";
        public static final String AMOUNT_TAX               = "amount_tax";
        public static final String AMOUNT_TOTAL             = "amount_total";
        public static final String WRITE_DATE			    = "write_date";
        public static final String IS_UPDATED               = "is_updated";
        /**
         * Amounts are TEXT, so totals must be parsed in code or cast in SQL before arithmetic.
         * Here `is_updated` is TEXT, unlike the INTEGER flag in the product and customer tables.
         */
        public static final String CREATE_ORDER_TABLE = "CREATE TABLE "+TABLE_NAME+" ("
                +_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                +ID+" INTEGER, "
                +NAME+" TEXT, "
                +DATE_ORDER+" TEXT, "
                +SESSION_ID+" INTEGER, "
                +SESSION_NAME+" TEXT, "
                +PARTNER_ID+" INTEGER, "
                +PARTNER_NAME+" TEXT, "
                +USER_ID+" INTEGER, "
                +USER_NAME+" TEXT, "
                +SALE_JOURNAL_ID+" INTEGER, "
                +SALE_JOURNAL_NAME+" TEXT, "
                +STATE+" TEXT, "
                +AMOUNT_PAID+" TEXT, "
                +AMOUNT_RETURN+" TEXT, "
                +AMOUNT_TAX+" TEXT, "
                +AMOUNT_TOTAL+" TEXT, "
                +WRITE_DATE+" TEXT, "
                +IS_UPDATED+" TEXT)";
    }

    /**
     * Order lines. Each line stores product and order ids and names side by side, so a line can be
     * shown without joining other tables.
     */
    public static class PosOrderLine implements BaseColumns {
        public static final String TABLE_NAME               = "pos_order_line";
        public static final String _ID                      = "_id";
        public static final String ID                       = "id";
        /**
         * `local_order_id` and `order_id` are two separate INTEGER columns. No FOREIGN KEY ties
         * either of them to `pos_order`, so deleting an order does not touch its lines.
         */
        public static final String LOCAL_ORDER_ID           = "local_order_id";
        public static final String ORDER_ID                 = "order_id";
        public static final String ORDER_NAME               = "order_name";
        public static final String PRODUCT_ID               = "product_id";
        public static final String PRODUCT_NAME             = "product_name";
        public static final String QUANTITY                 = "quantity";
        /**
         * The constant is called `PRICE_UNIT`, but the column string is `price`.
         */
        public static final String PRICE_UNIT               = "price";
        public static final String TAX_IDS                  = "tax_ids";
        public static final String DISCOUNT                 = "discount";
        public static final String PRICE_SUBTOTAL           = "price_subtotal";
        public static final String IS_LINE_UPDATED          = "is_line_updated";
        /**
         * Column `price_subtotal_incl` sits beside `price_subtotal`, so a line can store two
         * subtotals. Both are TEXT.
         */
        public static final String PRICE_SUBTOTAL_INC       = "price_subtotal_incl";
        public static final String WRITE_DATE		        = "write_date";
        /**
         * `quantity`, `price`, `discount` and both subtotals are TEXT, so line totals must be
         * computed after parsing. For example, the text `'2'` times `'3.5'` must be converted to
         * numbers before multiplying gives 7.0.
         */
        public static final String CREATE_ORDER_LINE_TABLE = "CREATE TABLE "+TABLE_NAME+" ("
                +_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                +ID+" INTEGER, "
                +LOCAL_ORDER_ID+" INTEGER, "
                +ORDER_ID+" INTEGER, "
                +ORDER_NAME+" TEXT, "
                +PRODUCT_ID+" INTEGER, "
                +PRODUCT_NAME+" TEXT, "
                +QUANTITY+" TEXT, "
                +PRICE_UNIT+" TEXT, "
                +TAX_IDS+" TEXT, "
                +DISCOUNT+" TEXT, "
                +PRICE_SUBTOTAL+" TEXT, "
                +IS_LINE_UPDATED+" TEXT, "
                +PRICE_SUBTOTAL_INC+" TEXT, "
                +WRITE_DATE+" TEXT)";
    }

    /**
     * Payment rows. Each has its own autoincrement `_id` and links an order, a journal, a
     * statement and an account by integer id.
     */
    public static class AccountBankStatementLine implements BaseColumns {
        public static final String TABLE_NAME               = "account_bank_line";
        public static final String _ID                      = "_id";
        public static final String JOURNAL_ID               = "journal_id";
        public static final String ORDER_ID                 = "order_id";
        public static final String AMOUNT_PAID              = "amount_paid";
        public static final String STATEMENT_ID             = "statement_id";
        public static final String ACCOUNT_ID               = "account_id";
        /**
         * `journal_id` is declared first but placed last in the statement. Index-based cursor
         * reads must follow this statement's order.
         */
        public static final String CREATE_BANK_STATEMENT_LINE   = "CREATE TABLE " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ORDER_ID + " INTEGER, "
                + AMOUNT_PAID +" TEXT, "
                + STATEMENT_ID +" INTEGER, "
                + ACCOUNT_ID + " INTEGER, "
                + JOURNAL_ID + " INTEGER)";
    }

    /**
     * Barcode rows have no `_id` and no key, so the same barcode can be stored more than once.
     */
    public static class Barcode implements BaseColumns {
        public static final String TABLE_NAME        		= "tbl_barcode";
        public static final String ID              			= "id";
        public static final String PRODUCT_ID       		= "product_id";
        public static final String BARCODE              	= "barcode";
        public static final String CUST_ID        	        = "customer_id";

        /**
         * Uses lowercase keywords and a trailing semicolon. SQLite treats keywords
         * case-insensitively and accepts the terminating semicolon.
         */
        public static final String CREATE_BARCODE_TABLE = "create table "+TABLE_NAME+" ("+ ID +" integer, "+ PRODUCT_ID +" integer, "
                + BARCODE +" text,"+ CUST_ID +" integer);";
    }

    /**
     * The narrower product table, with no local `_id`, no `is_updated`, no unit-of-measure columns
     * and no `type`. Its remaining column names match those in `Products_New`.
     */
    public static class Products implements BaseColumns {
        public static final String TABLE_NAME           = "tbl_Product";
        public static final String ID                   = "id";
        public static final String INTERNAL_CATEGORY_ID = "internal_category_id";
        public static final String INTERNAL_CATEGORY    = "internal_category";
        public static final String POS_CATEGORY_ID      = "pos_category_id";
        public static final String POS_CATEGORY         = "pos_category";
        public static final String NAME                 = "name";
        public static final String TMPL_ID              = "tmpl_id";
        public static final String INTERNAL_REFERENCE   = "internal_reference";
        public static final String PRICE                = "price";
        public static final String QUANTITY             = "quantity";
        public static final String BARCODE              = "barcode";
        public static final String AVAILABLE_IN_POS     = "avail_pos";
        public static final String PRODUCT_IMAGE        = "image";
        public static final String TAXES                = "tax_ids";
        public static final String WRITE_DATE			= "write_date";

        /**
         * There is no primary key, so SQLite's hidden rowid is the only per-row identity.
         * Inserting the same product `id` twice leaves two rows.
         */
        public static final String CREATE_PRODUCT_TABLE = "CREATE TABLE "+TABLE_NAME+" ("
                +ID+" INTEGER, "
                +NAME+" TEXT, "
                +TMPL_ID+" INTEGER, "
                +INTERNAL_REFERENCE+" TEXT, "
                +PRICE+" TEXT, "
                +QUANTITY+" TEXT, "
                +BARCODE+" TEXT, "
                +PRODUCT_IMAGE+" TEXT, "
                +AVAILABLE_IN_POS+" TEXT, "
                +INTERNAL_CATEGORY_ID+" INTEGER, "
                +INTERNAL_CATEGORY+" TEXT, "
                +POS_CATEGORY_ID+" INTEGER, "
                +POS_CATEGORY+" TEXT, "
                +TAXES+" TEXT, "
                +WRITE_DATE+" TEXT)";
    }

    /*
     * Database Account Journal Table Columns
     */
    public static class AccountJournal implements BaseColumns {
        public static final String TABLE_NAME           = "tbl_account_journal";
        public static final String ID                   = "id";
        public static final String NAME                 = "name";
        public static final String TYPE                 = "type";
        public static final String ACCOUNT_ID           = "account_id";
        public static final String WRITE_DATE			= "write_date";

        /**
         * Journal rows keyed only by a plain `id` column, with the journal `type` stored as TEXT.
         */
        public static final String CREATE_AccountJournal_TABLE  = "CREATE TABLE "
                + TABLE_NAME + " (" + ID + " INTEGER, " + NAME + " TEXT, " + TYPE
                + " TEXT, " + ACCOUNT_ID + " INTEGER, " + WRITE_DATE+" TEXT)";

    }

    /*
     * Database PoS Configuration Table Columns
     */
    public static class PosConfig implements BaseColumns {
        /**
         * One row per configuration. Both `id` and `config_id` are stored, and `journal_ids` keeps
         * several journal ids in a single TEXT column.
         */
        public static final String TABLE_NAME               = "tbl_pos_config";
        public static final String ID                   = "id";
        public static final String CONFIG_ID            = "config_id";
        public static final String CONFIG_NAME        = "config_name";
        public static final String JOURNAL_IDS          = "journal_ids";
        public static final String CASH_CONTROL         = "cash_control";
        public static final String WRITE_DATE			= "write_date";

        /**
         * `cash_control` is TEXT, so its flag value is read back as a string and must be
         * interpreted by the caller.
         */
        public static final String CREATE_POS_CONFIG_TABLE   = "CREATE TABLE "+TABLE_NAME+" ("
                +ID+" INTEGER, "
                +CONFIG_ID+" INTEGER, "
                +CONFIG_NAME+" TEXT, "
                +JOURNAL_IDS+" TEXT, "
                +CASH_CONTROL+" TEXT, "
                +WRITE_DATE+" TEXT)";
    }

    /*
     * Database Bank Journal Table Columns
     */
    public static class AccountBankJournal implements BaseColumns {
        /**
         * Pairs a journal id with a session id for each row. No constraint stops the same pair
         * from being stored twice.
         */
        public static final String TABLE_NAME           = "tbl_account_bank_journal";
        public static final String ID                   = "id";
        public static final String JOURNAL_ID           = "journal_id";
        public static final String SESSION_ID           = "session_id";
        public static final String WRITE_DATE			= "write_date";

        public static final String  CREATE_Account_bank_Journal_TABLE = "CREATE TABLE "
                + TABLE_NAME + " (" + ID + " INTEGER, " + JOURNAL_ID + " INTEGER, "
                + SESSION_ID + " INTEGER, " + WRITE_DATE+" TEXT)";
    }

    /*
     * Database PoS Category Table Columns
     */
    public static class PosCategory implements BaseColumns {
        /**
         * Category rows with only `id`, `name` and `write_date`. `ProductCategory` has the same
         * shape.
         */
        public static final String TABLE_NAME           = "tbl_Pos_Category";
        public static final String ID                   = "id";
        public static final String NAME                 = "name";
        public static final String WRITE_DATE			= "write_date";

        public static final String CREATE_POS_CATEGORY_TABLE   = "CREATE TABLE "+TABLE_NAME+" ("
                +ID+" INTEGER, "
                +NAME+" TEXT, "
                +WRITE_DATE+" TEXT)";
    }

    /*
     * Database Product Category Table Columns
     */
    public static class ProductCategory implements BaseColumns {
        public static final String TABLE_NAME           = "tbl_Product_Category";
        public static final String ID                   = "id";
        public static final String NAME                 = "name";
        public static final String WRITE_DATE			= "write_date";

        /**
         * Same three columns as `PosCategory`, in a separate table, so the same category `id` can
         * exist in both without conflict.
         */
        public static final String CREATE_PRODUCT_CATEGORY_TABLE   = "CREATE TABLE "+TABLE_NAME+" ("
                +ID+" INTEGER, "
                +NAME+" TEXT, "
                +WRITE_DATE+" TEXT)";
    }

}
