/*
 * Stand-in for the Settings app's search index contract (com.lenovo.settings.search.provider),
 * which the vendor Settings app provides and which is not available here: the columns of a raw
 * index row, in the order the rows are built.
 */
package com.lenovo.settings.search.provider;

public class SearchIndexablesContract {

    public static final String[] INDEXABLES_RAW_COLUMNS = new String[] {
            "rank", "title", "summaryOn", "summaryOff", "entries", "keywords", "screenTitle",
            "className", "iconResId", "intentAction", "intentTargetPackage", "intentTargetClass",
            "key", "user_id" };

    public static final String INDEXABLES_XML_RES_PATH = "settings/indexables_xml_res";
    public static final String INDEXABLES_RAW_PATH = "settings/indexables_raw";
    public static final String NON_INDEXABLES_KEYS_PATH = "settings/non_indexables_key";
}
