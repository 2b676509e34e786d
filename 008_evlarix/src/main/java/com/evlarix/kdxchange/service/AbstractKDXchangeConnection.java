/*
 * Base for KDXchange connections: it keeps the connected flag, the request timeout and the
 * listener registry. Subclasses call setConnected and the fire methods to report progress. Each
 * fire method calls the matching callback on every currently registered
 * KDXchangeConnectionListener and passes this connection as the source.
 */
package com.evlarix.kdxchange.service;

import java.util.List;

import javax.swing.event.EventListenerList;

abstract public class AbstractKDXchangeConnection implements KDXchangeConnection {
	
    private  boolean connected = false;
    /**
     * Only stored and returned here; defaults to 0 until setRequestTimeoutMillis is called.
     */
    private  long requestTimeoutMillis;

    /**
     * Listeners are registered under the KDXchangeConnectionListener class key; the fire methods
     * look them up with that same key.
     */
    protected final EventListenerList listenerList = new EventListenerList();

    protected void setConnected(boolean b) {
        connected = b;
    }

    @Override
    public void addKDXchangeConnectionListener(KDXchangeConnectionListener l) {
        listenerList.add(KDXchangeConnectionListener.class, l);
    }

    @Override
    public void removeKDXchangeConnectionListener(KDXchangeConnectionListener l) {
        listenerList.remove(KDXchangeConnectionListener.class, l);
    }
    
    
    
    /**
     * The int id is boxed to match the listener's Object requestId parameter.
     */
    protected void fireUploadCompleted(int requestId) {
        // getListeners returns a fresh array, so a listener may add or remove listeners during
        // dispatch without disturbing this loop.
        for (KDXchangeConnectionListener l : listenerList.getListeners(KDXchangeConnectionListener.class)) {
            l.uploadCompleted(this, requestId);
        }
    }
    

    @Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void setRequestTimeoutMillis(long millis) {
		requestTimeoutMillis = millis;
	}

	@Override
	public long getRequestTimeoutMillis() {
		return requestTimeoutMillis;
	}

	protected void fireConnectComplete() {
        for (KDXchangeConnectionListener l : listenerList.getListeners(KDXchangeConnectionListener.class)) {
            l.connectComplete(this);
        }
    }

    protected void fireConnectionFailed(Throwable e) {
        for (KDXchangeConnectionListener l : listenerList.getListeners(KDXchangeConnectionListener.class)) {
            l.connectionFailed(this, e);
        }
    }

    protected void fireDisconnectComplete() {
        for (KDXchangeConnectionListener l : listenerList.getListeners(KDXchangeConnectionListener.class)) {
            l.disconnectComplete(this);
        }
    }

    protected void fireRequestFailed(Object requestId, Throwable e) {
        for (KDXchangeConnectionListener l : listenerList.getListeners(KDXchangeConnectionListener.class)) {
            l.requestFailed(this, requestId, e);
        }
    }

    protected void fireFilesAvailable(Object requestId, List<KDXchangeFileItem> list) {
        for (KDXchangeConnectionListener l : listenerList.getListeners(KDXchangeConnectionListener.class)) {
            l.filesAvailable(this, requestId, list);
        }
    }

    protected void fireFileArrived(Object requestId, KDXchangeFileItem item) {
        for (KDXchangeConnectionListener l : listenerList.getListeners(KDXchangeConnectionListener.class)) {
            l.fileArrived(this, requestId, item);
        }
    }
}
