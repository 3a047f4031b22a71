/*
 * Package-private enum with two constants, MIN and MAX.
 */
package com.cydalin.filmorago.view;

enum ThumbType {
    MIN, MAX
}
