/*
 * Gives access to applications once credentials are set. initialize stores them, and each public
 * getter checks that this has happened before passing them to the matching abstract lookup that a
 * subclass implements. When initialize has not run, or when the lookup throws PNException, the
 * error goes to gotException and the getter returns null if that call returns.
 */
package com.pelvaro.nfuse;

public abstract class CitrixGateway extends WebPNObject
{
    private boolean initialized = false;
    private Credentials credentials = null;

    protected CitrixGateway(boolean rethrow)
    {
        super(rethrow);
    }

    public App getApp(String appname) throws PNException
    {
        if (!initialized)
        {
            // Credentials have not been set yet.
            gotException(new PNException("GatewayNotInitialized"));
            return (null);
        }
        try
        {
            return (getAppImpl(credentials, appname));
        }
        catch (PNException e)
        {
            gotException(e);
            return (null);
        }
    }

    public AppDataList getAppDataList() throws PNException
    {
        if (!initialized)
        {
            // Credentials have not been set yet.
            gotException(new PNException("GatewayNotInitialized"));
            return (null);
        }
        try
        {
            return (getAppDataListImpl(credentials));
        }
        catch (PNException e)
        {
            gotException(e);
            return (null);
        }
    }

    protected abstract AppDataList getAppDataListImpl(Credentials c)
        throws PNException;

    public AppEnumerator getAppEnumerator() throws PNException
    {
        if (!initialized)
        {
            // Credentials have not been set yet.
            gotException(new PNException("GatewayNotInitialized"));
            return (null);
        }
        try
        {
            return (getAppEnumeratorImpl(credentials));
        }
        catch (PNException e)
        {
            gotException(e);
            return (null);
        }
    }

    protected abstract AppEnumerator getAppEnumeratorImpl(Credentials c)
        throws PNException;

    protected abstract App getAppImpl(Credentials credentials,
                                      String appname) throws PNException;

    /**
     * Returns null both before initialize and after null credentials were stored.
     */
    Credentials getCredentials() throws PNException
    {
        if (!initialized)
        {
            return (null);
        }

        return (credentials);
    }

    /**
     * Can be called again to replace the credentials; a null c still marks the gateway as
     * initialized, and the lookups then receive null.
     */
    void initialize(Credentials c) throws PNException
    {
        credentials = c;
        initialized = true;
    }
}
