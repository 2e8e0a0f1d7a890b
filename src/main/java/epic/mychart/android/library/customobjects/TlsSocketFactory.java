package epic.mychart.android.library.customobjects;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps SSLSocketFactory to disable the listed protocols
 */
public class TlsSocketFactory extends SSLSocketFactory {
    /** Disabled protocols */
    private static final List disabledProtocols = Arrays.asList("SSLv3");
    /* The only instance of this class and the SSL context */
    private static TlsSocketFactory instance = null;
    private final SSLContext sslContext;

    /**
     * Uses the platform default context, whose lookup can throw NoSuchAlgorithmException.
     */
    private TlsSocketFactory() throws NoSuchAlgorithmException {
        sslContext = SSLContext.getDefault();
    }

    /**
     * Get the singleton instance of this class.  Returns null if a default SSL algorithm is not available
     * @return A singleton instance of TLSSocketFactory
     */
    synchronized public static TlsSocketFactory getInstance(){
        // Creation is retried on each call until it succeeds; until then callers get null.
        if (instance == null) {
            try {
                instance = new TlsSocketFactory();
            } catch (NoSuchAlgorithmException ignored) {
            }
        }
        return instance;
    }

    private void applyTlsRestrictions(Socket socket) {
        // Plain sockets are returned unchanged.
        if (socket instanceof SSLSocket) {
            restrictProtocols((SSLSocket) socket);
        }
    }

    private void removeDisabledProtocols(HashSet protocols) {
        protocols.removeAll(disabledProtocols);
    }

    /**
     * Restricts TLS protocols for the given SSLSocket
     * @param sslSocket an SSLSocket
     */
    private void restrictProtocols(SSLSocket sslSocket) {
        // Starts from the protocols the platform enabled by default, so protocols it disabled
        // stay off, and SSLv3 is removed as well.
        HashSet protocols = new HashSet<>(Arrays.asList(sslSocket.getEnabledProtocols()));
        removeDisabledProtocols(protocols);
        sslSocket.setEnabledProtocols((String[])protocols.toArray(new String[protocols.size()]));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return sslContext.getSocketFactory().getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return sslContext.getSocketFactory().getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = sslContext.getSocketFactory().createSocket(host, port);
        applyTlsRestrictions(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = sslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
        applyTlsRestrictions(socket);
        return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket socket = sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
        applyTlsRestrictions(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = sslContext.getSocketFactory().createSocket(host, port);
        applyTlsRestrictions(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
        applyTlsRestrictions(socket);
        return socket;
    }
}
