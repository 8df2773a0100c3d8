package com.pelvaro.nfuse;

/**
 * Pairs an input and an output stream over one connection. Subclasses set in and out.
 */
abstract class CitrixDataStream
{
    protected CitrixDataInputStream in;
    protected CitrixDataOutputStream out;

    //----------------------------------------------------------------------

    // closes the stream and does whatever it needs to do to clean up
    public void close()
    {
        // Closes without destroy.
        close(false);
    }

    //----------------------------------------------------------------------

    // closes the stream and does whatever it needs to do to clean up
    public abstract void close(boolean destroy);

}
