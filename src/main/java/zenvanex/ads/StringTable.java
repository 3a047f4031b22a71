/*
 * Numbers the strings the ad module looks up, such as ad types, messages, cache and config keys
 * and placement fields, so that callers pass a small int constant instead of a literal. Each
 * constant is only an index and means nothing until it is given to get.
 */
package zenvanex.ads;

// The ad module's shared string table: config keys, ad types, messages. Like the tables in the classes
// beside it, its strings are hidden, and in this copy they are blank, so every entry answers "".
// Nothing is decoded here.
class StringTable {
    /**
     * Indices run without gaps from 0 to 16, and StringDecoder carries on from 17.
     */
    static final int TYPE_INTERSTITIAL = 0;
    static final int TYPE_BANNER = 1;
    static final int TYPE_VIDEO = 2;
    static final int NO_DATA_ERROR = 3;
    static final int VALUE_KEY = 4;
    static final int EMPTY_VALUE_ERROR = 5;
    // the ad config: where it is cached and fetched, and the placement that stands in for a failed one
    static final int PREFS_NAME = 6;
    static final int PREFS_KEY = 7;
    static final int ADS_NODE = 8;
    static final int FALLBACK_PLACEMENT = 9;
    // the fields of a placement in the ad config
    static final int TYPE_FIELD = 10;
    static final int VALUE_FIELD = 11;
    static final int ID_FIELD = 12;
    static final int TITLE_FIELD = 13;
    static final int ICON_FIELD = 14;
    static final int LINK_FIELD = 15;
    static final int TEXT_FIELD = 16;

    /**
     * The id is ignored, so no index is checked against a range and every constant, even one
     * outside 0 to 16, resolves to the same string.
     */
    static String get(int id) {
        return "";
    }
}
