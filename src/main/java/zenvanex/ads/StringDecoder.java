/*
 * Gives StringTable indices the names that config readers look up, and adds indices 17 to 20 for
 * app nodes and fields; decode passes its id straight to StringTable.get, so it answers exactly as
 * that table does.
 */
package zenvanex.ads;

// The same hidden string table under the name that the Firebase config readers use: it answers as
// StringTable does, blank.
class StringDecoder {
    static final int VALUE_KEY = StringTable.VALUE_KEY;
    static final int ERROR_NOT_FOUND = StringTable.NO_DATA_ERROR;
    static final int ERROR_EMPTY_VALUE = StringTable.EMPTY_VALUE_ERROR;
    /**
     * Continues the numbering right after StringTable's last field index, 16, so no two names
     * share an index.
     */
    static final int APPS_NODE = 17;
    static final int CONFIG_KEY = 18;
    static final int API_KEY_FIELD = 19;
    static final int ENABLED_FIELD = 20;

    static String decode(int id) {
        return StringTable.get(id);
    }
}
