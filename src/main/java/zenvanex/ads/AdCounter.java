/*
 * A per-unit tally: each AppFlags creates its own, and showBanner records the shown id through
 * track.
 */
package zenvanex.ads;

// Counts an ad unit's ads: the ids of those shown, and how many ended (failed, clicked or closed)
class AdCounter {
    // the obfuscator's flag, read by AdEventListenerImpl; nothing sets it
    static int flag;

    int ended;
    String lastShown;

    void increment() {
        ended++;
    }

    void track(String id) {
        lastShown = id;
    }
}
