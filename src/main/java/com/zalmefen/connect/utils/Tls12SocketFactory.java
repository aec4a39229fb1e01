/*
 * SSL socket factory that builds its sockets from a TLS context whose only trust manager is
 * PinnedTrustManager, and widens the enabled protocols of each socket it creates. Every
 * createSocket overload delegates to that context's factory and passes the result through
 * enableTls. On API 16 and later, enableTls appends TLSv1.1 and TLSv1.2 when they are not already
 * enabled. Cipher suite queries go straight to the delegate.
 */
package com.zalmefen.connect.utils;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class Tls12SocketFactory extends SSLSocketFactory{
    private SSLSocketFactory delegate;

    public Tls12SocketFactory() throws KeyManagementException, NoSuchAlgorithmException {

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers and random source let the context use its defaults; the trust manager
        // array replaces the platform's, so every server chain goes through PinnedTrustManager.
        sslContext.init(null, new TrustManager[]{new PinnedTrustManager()}, null);
        delegate = sslContext.getSocketFactory();
    }

    /**
     * Keeps the existing order and only appends what is missing, so no name appears twice.
     * Example: {"TLSv1"} becomes {"TLSv1", "TLSv1.1", "TLSv1.2"}, and {"TLSv1.2"} becomes
     * {"TLSv1.2", "TLSv1.1"}.
     */
    private String[] addTlsProtocols(String[] protocols){
        List<String> list = new ArrayList<String>(Arrays.asList(protocols));
        boolean ok11 = false;
        boolean ok12 = false;
        for (String protocol : protocols) {
            if (protocol.equals("TLSv1.1")) {
                ok11 = true;
            }
            if (protocol.equals("TLSv1.2")) {
                ok12 = true;
            }
        }
        if (!ok11) {
            list.add("TLSv1.1");
        }
        if (!ok12) {
            list.add("TLSv1.2");
        }
        String[] newProtocols = list.toArray(new String[list.size()]);
        return newProtocols;
    }

    private Socket enableTls(Socket socket){
        // Null, and sockets that are not SSLSocket, are returned unchanged.
        if (socket!=null && (socket instanceof SSLSocket)) {
            SSLSocket sslSocket=(SSLSocket)socket;
            String[] protocols = sslSocket.getEnabledProtocols();
            // Below API 16 the socket keeps its current protocols; setEnabledProtocols rejects
            // names the socket does not support.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                sslSocket.setEnabledProtocols(protocols);
            } else {
                sslSocket.setEnabledProtocols(addTlsProtocols(protocols));
            }
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException{


        return enableTls(delegate.createSocket(s,host,port,autoClose));

    }

    @Override
    public String[] getDefaultCipherSuites(){
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites(){

        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls((delegate.createSocket(host, port, localHost, localPort)));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

}
