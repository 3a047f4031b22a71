/*
 * A two-method callback contract, package-private, so only classes in this package can implement
 * it.
 */
package zenvanex.ads;

// Told when an ad shows and when it is dismissed
interface AdActionListener {
    void onShow();

    void onDismiss();
}
