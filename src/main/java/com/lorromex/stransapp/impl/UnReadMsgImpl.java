package com.lorromex.stransapp.impl;

/**
 * Told how many notices the driver has not read yet.
 */
public interface UnReadMsgImpl {
    /**
     * One count per call: the number of notices still unread.
     */
    void getUnReadMsgCount(int count);
}
