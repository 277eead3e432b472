/*
 * Wraps another SSLSocketFactory so that every socket it creates has its enabled protocols set to
 * TLSv1.2 and TLSv1.1. Cipher-suite queries and socket creation go to the delegate, and each
 * createSocket result passes through enableTls12 before it is returned. Exceptions from the
 * delegate are rethrown unchanged through sneakyThrow.
 */
package com.zalteno.library.http;

import android.util.Log;

import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {

    /**
     * This list replaces the socket's enabled protocols rather than adding to them, so any other
     * version the delegate had enabled is switched off.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.2", "TLSv1.1"};
    final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over the existing socket s. autoClose decides whether closing the TLS socket also
     * closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) {
        try {
            return enableTls12(delegate.createSocket(s, host, port, autoClose));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public Socket createSocket(String host, int port) {
        try {
            return enableTls12(delegate.createSocket(host, port));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
        try {
            return enableTls12(delegate.createSocket(host, port, localHost, localPort));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public Socket createSocket(InetAddress host, int port) {
        try {
            return enableTls12(delegate.createSocket(host, port));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) {
        try {
            return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Sockets that are not SSL sockets are returned untouched. If setting the protocols fails, the
     * error is logged and the socket keeps the delegate's defaults.
     */
    private Socket enableTls12(Socket socket) {
        try {
            if (socket instanceof SSLSocket) {
                ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
            }
        } catch (Exception e) {
            Log.i("Tls12SocketFactory", "try support TLSv1.2 fail!!");
            e.printStackTrace();
        }
        return socket;
    }


    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
