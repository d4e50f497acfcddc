/*
 * Contract for formatters: name the output file, then write it.
 */
package com.welrivex.cm.common.format.formatex;

import com.welrivex.extern.cm.EcmCMException;

public interface IFormat {

    String getFormatFile() throws EcmCMException;

    void format() throws EcmCMException;
}
