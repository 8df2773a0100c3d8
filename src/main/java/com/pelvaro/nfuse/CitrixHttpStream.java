/*
 * Opens a TCP connection for HTTP traffic and exposes it through the in and out streams inherited
 * from CitrixDataStream. One constructor connects directly to the host. The other goes through a
 * proxy over SSL and trusts the CA certificates from the configured keystore. Both first run the
 * one-time socket pooling setup and then call setupSocket, which applies the configured timeout
 * and wraps the socket's streams. Failures become PNException with message keys, and close
 * releases the socket only once.
 */
package com.pelvaro.nfuse;

import com.pelvaro.sdk.security.SocketFactory;
import com.pelvaro.sdk.security.socks.Socks5Exception;
import com.pelvaro.sdk.security.ssl.ConnectionModel;
import com.pelvaro.sdk.security.ssl.SmallConnectionModel;
import com.pelvaro.sdk.security.ssl.SslException;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

class CitrixHttpStream extends CitrixDataStream
{
    private boolean open;
    private Socket httpSocket;
    /**
     * Shared by all instances, so the pooling configuration is read at most once while the class
     * stays loaded.
     */
    private static boolean pooledSocketsInitialized = false;
    /**
     * Thirty seconds in milliseconds, used when Timeout is missing, not numeric, or not positive.
     */
    private static final int SOCKET_TIMEOUT_DEFAULT = 30 * 1000;

    public CitrixHttpStream(String host) throws PNException
    {
        this(host, 80);
    }

    public CitrixHttpStream(String host, int port) throws PNException
    {
        try
        {
            initializePooledSockets();

            httpSocket = SocketFactory.createSocket(host, port);
            setupSocket(false);
        }
        catch (IOException e)
        {
            // Any IOException, whether from connecting or from setupSocket, is reported as
            // ConnectionRefused with the host and port.
            throw new PNException("ConnectionRefused", host,
                                  new Integer(port));
        }
    }

    public CitrixHttpStream(String host, int port,
                            String proxyHost, int proxyPort) throws PNException
    {
        try
        {
            initializePooledSockets();

            ConnectionModel model = new SmallConnectionModel();
            model.addCACertificate(getKeystore());

            // The socket to host and port is built through proxyHost and proxyPort, and the model
            // carries the CA certificates read from the keystore.
            httpSocket = SocketFactory.createMultiplexedSslSocket(proxyHost,
                                                                  proxyPort,
                                                                  host, port,
                                                                  model);
            setupSocket(true);
        }
        catch (SslException e)
        {
            // Known SSL error codes map to specific keys; any other code falls through to the
            // general key that names the proxy.
            switch (e.getError())
            {
                case SslException.UNVERIFIED_PEER:
                case SslException.COMMON_NAME_UNVERIFIED:
                    throw new PNException("SslErrorUnverifiedServer", host);
                case SslException.KEYSTORE_ERROR:
                case SslException.LOCAL_CERTIFICATE_ERROR:
                    // getKeystore runs again here, so if the keystore cannot be found or read at
                    // this point, its own PNException is thrown instead.
                    throw new PNException("SslErrorLocalCertificateError",
                                          getKeystore().getAbsolutePath());
                case SslException.CERTIFICATE_DATE_ERROR:
                case SslException.CERTIFICATE_ENCODING_ERROR:
                    throw new PNException("SslErrorCertificateError");
                case SslException.HANDSHAKE_ERROR:
                    throw new PNException("SslErrorHandshakeError");
            }
            throw new PNException("SslErrorGeneralError", proxyHost,
                                  new Integer(proxyPort));
        }
        catch (Socks5Exception e)
        {
            // Unreachable or refused targets are reported against host and port, and any other
            // SOCKS error against the proxy.
            switch (e.getError())
            {
                case Socks5Exception.NETWORK_UNREACHABLE:
                case Socks5Exception.HOST_UNREACHABLE:
                case Socks5Exception.CONNECTION_REFUSED:
                    throw new PNException("SocksErrorConnectFailure", host,
                                          new Integer(port));
            }
            throw new PNException("SocksErrorGeneralError", proxyHost,
                                  new Integer(proxyPort));
        }
        catch (IOException e)
        {
            throw new PNException("ConnectionFailedSsl", proxyHost,
                                  new Integer(proxyPort));

        }
    }

    //----------------------------------------------------------------------

    public void close(boolean destroy)
    {
        try
        {
            // open is cleared before the socket is touched, so every later call, including the one
            // from finalize, does nothing.
            if (open)
            {
                open = false;
                if (httpSocket != null)
                {
                    // When destroy is set, the socket is passed to SocketFactory.destroySocket
                    // before it is closed.
                    if (destroy)
                    {
                        SocketFactory.destroySocket(httpSocket);
                    }
                    httpSocket.close();
                }
            }
        }
        catch (IOException e)
        {
            //ignore
        }
    }

    //----------------------------------------------------------------------

    public void finalize()
    {
        // Goes through close(false), so a socket that is still open gets closed but not destroyed.
        close(); // in case they forgot
    }

    //----------------------------------------------------------------------

    // Returns the configured keystore file holding the CA certificates.
    private File getKeystore() throws PNException
    {
        // The path comes from the SslKeystore property; a missing or empty value throws
        // NoKeystoreSpecified.
        String keystoreFile = GlobalConf.getConfigurationProperty("SslKeystore");
        if ((keystoreFile == null) || (keystoreFile.equals("")))
        {
            throw new PNException("NoKeystoreSpecified");
        }
        else
        {
            try
            {
                File _keystore = new File(keystoreFile);
                // An unreadable file gives InvalidKeystore, and the catch below turns any other
                // failure, such as a SecurityException from canRead, into the same key.
                if (!_keystore.canRead())
                {
                    throw new PNException("InvalidKeystore", keystoreFile);
                }
                return (_keystore);
            }
            catch (Throwable e)
            {
                throw new PNException("InvalidKeystore", keystoreFile);
            }
        }
    }

    //----------------------------------------------------------------------

    // Returns the timeout (in ms) to be used on the socket
    private int getSocketTimeout() throws PNException
    {
        // The timeout parameter is expressed as int seconds
        String timeout = GlobalConf.getConfigurationProperty("Timeout");
        // The value is read as seconds: "45" gives 45000 ms, while an empty, zero, negative or
        // non-numeric value gives the 30000 ms default.
        if ((timeout == null) || (timeout.equals("")))
        {
            return (SOCKET_TIMEOUT_DEFAULT);
        }
        else
        {
            try
            {
                int _timeout = Integer.parseInt(timeout);
                if (_timeout > 0)
                {
                    return (_timeout * 1000);
                }
                else
                {
                    return (SOCKET_TIMEOUT_DEFAULT);
                }
            }
            catch (NumberFormatException e)
            {
                return (SOCKET_TIMEOUT_DEFAULT);
            }
        }
    }

    //----------------------------------------------------------------------

    // Initializes the pooled socket factory if it's not already
    // initialized.
    // By default, we will use pooled sockets. Socket pooling can be
    // disabled (e.g. PooledSockets=false) or the maximum number of
    // pooled sockets can be set (e.g. PooledSockets=N).
    private void initializePooledSockets()
    {
        if (CitrixHttpStream.pooledSocketsInitialized)
        {
            return;
        }
        // The flag is set before the property is read, so the setup is tried only once even if it
        // fails.
        CitrixHttpStream.pooledSocketsInitialized = true;

        String pooledSockets;

        try
        {
            // If the property cannot be read, default pooling is enabled.
            pooledSockets = GlobalConf.getConfigurationProperty("PooledSockets");
        }
        catch (Throwable t)
        {
            // If the property cannot be read,
            // enable socket pooling by default.
            SocketFactory.enableSocketPooling();
            return;
        }

        // A missing or empty value enables default pooling; Off, No or False in any letter case
        // leave pooling disabled; a positive number enables pooling with that maximum; a number of
        // zero or less makes no call; any other text enables default pooling.
        if ((pooledSockets == null) || (pooledSockets.equals("")))
        {
            // Sockets pooling enabled by default
            SocketFactory.enableSocketPooling();
        }
        else
        {
            // Sockets pooling can be DISABLED
            if ((pooledSockets.equalsIgnoreCase("Off")) || (pooledSockets.equalsIgnoreCase("No")) || (pooledSockets.equalsIgnoreCase("False")))
            {
                // Do nothing. Do NOT enable Pooled Sockets.
                return;
            }

            try
            {
                int maxPooledSockets = Integer.parseInt(pooledSockets);
                if (maxPooledSockets > 0)
                {
                    // Enable pooled sockets, with a max of N pooled sockets
                    SocketFactory.enableSocketPooling(maxPooledSockets);
                }
            }
            catch (NumberFormatException e)
            {
                // Sockets pooling enabled
                SocketFactory.enableSocketPooling();
            }
        }
    }

    //----------------------------------------------------------------------

    private void setupSocket(boolean multiplexed)
        throws PNException, IOException
    {
        httpSocket.setSoTimeout(getSocketTimeout());
        in = new HttpDataInputStream(httpSocket.getInputStream(), multiplexed);
        out = new HttpDataOutputStream(httpSocket.getOutputStream());
        // open is set only after every earlier step succeeds, so after a failure close has nothing
        // to release.
        open = true;
    }

}
