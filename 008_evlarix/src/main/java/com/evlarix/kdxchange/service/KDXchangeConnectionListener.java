/*
 * Callbacks a KDXchange connection raises for connect, disconnect, file-listing, file-arrival,
 * upload and failure events. The first argument is always the connection that raised the event.
 */
package com.evlarix.kdxchange.service;

import java.util.EventListener;
import java.util.List;

public interface KDXchangeConnectionListener extends EventListener {

    void connectComplete(Object connection);

    void connectionFailed(Object connection, Throwable e);

    void disconnectComplete(Object connection);

    /**
     * requestId identifies the request the event belongs to.
     */
    void filesAvailable(Object connection, Object requestId, List<KDXchangeFileItem> list);

    void fileArrived(Object connection, Object requestId, KDXchangeFileItem item);

    void uploadCompleted(Object connection, Object requestId);

    void requestFailed(Object connection, Object requestId, Throwable e);

}
