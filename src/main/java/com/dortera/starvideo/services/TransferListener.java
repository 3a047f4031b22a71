/*
 * Callback for transfer progress: amount transferred, total and a flag, all as int.
 */
package com.dortera.starvideo.services;

public interface TransferListener {
    void onTransfer(int transferred, int total, int flag);
}
