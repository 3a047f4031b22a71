/*
 * Runnable that shows a long Toast on the given activity, with a fixed prefix placed before the
 * stored text. Toast.makeText needs a thread with a Looper, such as the main thread, so it should
 * be run there.
 */
package zenvanex.ads;

import android.app.Activity;
import android.widget.Toast;

// 显示长时间 Toast：前缀 + 文本
class ToastRunnable implements Runnable {

    /**
     * Decoded once in the static block by XORing each char with a key chosen by index mod 7.
     */
    private static final String prefix;

    private final Activity activity;
    private final String  text;

    // 解码混淆的字符串常量
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0: mask = 45; break;
                case 1: mask = 97; break;
                case 2: mask = 6; break;
                case 3: mask = 4; break;
                case 4: mask = 48; break;
                case 5: mask = 5; break;
                default: mask = 7; break;
            }
            chars[index] = (char) (mask ^ chars[index]);
        }
        prefix = new String(chars).intern();
    }

    ToastRunnable(Activity activity, String text) {
        this.activity = activity;
        this.text     = text;
    }

    @Override
    public void run() {
        Toast.makeText(this.activity, new StringBuilder(prefix).append(this.text).toString(), Toast.LENGTH_LONG).show();
    }
}
