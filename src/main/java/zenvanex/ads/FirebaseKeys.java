package zenvanex.ads;

public class FirebaseKeys {
    public static String logNode;
    public static String statsNode;
    public static String packageName;
    public static String rootNode;
    public static String recordKey;
    public static String installKey;
    public static String installsNode;
    public static String appCode;
    public static String userKey;
    public static String deviceIdNode;
    public static String databaseUrl;
    public static String timestamp;
    public static String versionCode;
    public static String launchCount;
    public static String sdkVersion;
    public static String creationTime;
    public static String dailyCount;

    // XOR-decodes the packed string table, chunk by chunk
    static {
        String[] decoded = new String[17];
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunkLength = '\u0004';
        int pos = -1;
        outer:
        while (true) {
            int start = pos + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                for (int i = 0; charCount > i; i++) {
                    char ch = chars[i];
                    int key;
                    switch (i % 7) {
                        case 0:
                            key = 65;
                            break;
                        case 1:
                            key = 62;
                            break;
                        case 2:
                            key = 61;
                            break;
                        case 3:
                            key = 12;
                            break;
                        case 4:
                            key = 79;
                            break;
                        case 5:
                            key = 19;
                            break;
                        default:
                            key = 22;
                            break;
                    }
                    chars[i] = (char) (key ^ ch);
                }
                String intern = new String(chars).intern();
                int next;
                switch (pass) {
                    case 0:
                        decoded[count++] = intern;
                        next = start + chunkLength;
                        if (next < length) {
                            chunkLength = encoded.charAt(next);
                            break;
                        }
                        userKey = decoded[12];
                        deviceIdNode = decoded[1];
                        versionCode = decoded[7];
                        packageName = decoded[3];
                        appCode = decoded[0];
                        timestamp = decoded[2];
                        rootNode = decoded[14];
                        sdkVersion = decoded[4];
                        recordKey = decoded[13];
                        statsNode = decoded[5];
                        installsNode = decoded[15];
                        installKey = decoded[8];
                        dailyCount = decoded[10];
                        launchCount = decoded[6];
                        creationTime = decoded[16];
                        logNode = decoded[9];
                        databaseUrl = decoded[11];
                        break outer;
                    default:
                        decoded[count++] = intern;
                        pos = start + chunkLength;
                        if (pos < length) {
                            chunkLength = encoded.charAt(pos);
                            continue outer;
                        }
                        encoded = "";
                        length = "".length();
                        chunkLength = '\t';
                        next = -1;
                        break;
                }
                start = next + 1;
                chunk = encoded.substring(start, start + chunkLength);
                pass = 0;
            }
        }
    }
}
