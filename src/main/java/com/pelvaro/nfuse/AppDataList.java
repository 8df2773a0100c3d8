package com.pelvaro.nfuse;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents a complete Published Application Data List.
 */

public class AppDataList extends WebPNObject {

    /**
     * Default Constructor
     */
        public AppDataList(){
                this( null, true );
        }

    /**
     * Constructs an <code> AppDataList </code> instance with a given <code> appList </code> vector
     * containing applications 
     * data and with a given rethrow flag
     *
     * @param  appList an array with applications.
     * @param  rethrow the rethrow flag.
     */
    public AppDataList( Vector appList, boolean rethrow ) {
        super( rethrow);
        this.appList = appList;
        // The given vector is kept by reference, not copied; null becomes an empty list.
        if( this.appList == null )  this.appList = new Vector();
        createDate = (new Date()).getTime();

        // get the expiration time from  the global conf
        String expPeriod = "";

        // On a configuration error expPeriod stays empty, which fails parsing and selects the
        // default.
        try {
            expPeriod = GlobalConf.getConfigurationProperty( "CacheExpireTime" );
        } catch( PNException e ) {
             expPeriod = "";
        }

        try {
            // CacheExpireTime is in seconds and converted to milliseconds: "3600" gives 3,600,000.
            // A missing or non-numeric value falls back to 48 hours, and a negative one disables
            // expiry.
            expireTime = Integer.parseInt( expPeriod ) * 1000L;
        } catch( NumberFormatException e ) {
            expireTime = 172800 * 1000 ; // 172800s = 48h
        }
    }

    /**
     * Adds the apps of the given <code>appList</code> instance to this list.
     * Apps that already exist within this list are not added again.
     *
     * @param  appList an AppDataList instance which participate to create the new AppDataList. 
     *          The apps list of this <code> appList </code> is not modified. 
     * @see AppDataList#getAppList()
     */
    public void addAppList( AppDataList appList ) { 
        // Locks the source list while reading it. Duplicates are detected with App.equals (same
        // name ignoring case and same sequence number), and App objects are shared, not copied.
        synchronized ( appList ) {
            for( Enumeration e = appList.getAppList().elements(); e.hasMoreElements(); ) {
                App app = (App) e.nextElement();
                // skip apps that are already in the list
                if ( ! this.appList.contains( app) )  this.appList.addElement( app );
            }
        }
    }
        
    /**
     * Gets Application enumeration for this <code>AppDataList</code>.
     *
     * @return   Application enumeration for this <code>AppDataList</code>.
     * @throws  PNException is Generic Exception
     * @see AppEnumerator
     * @see #getAppList()
     */
    public synchronized AppEnumerator getAppEnumerator() throws PNException {
        // The enumerator receives this list's own vector.
        return new AppEnumerator( appList, true);
    }
        
    /**
     * Gets the applications list of this <code>AppDataList</code>.
     *
     * @return   the applications of this <code>AppDataList</code>.
     * @see #getAppEnumerator
     */
    private Vector getAppList() {
        return appList;
    }
        
    /**
     * Gets this list's creation date in milliseconds.
     *
     * @return   this list's creation date in milliseconds.
     * @see	Date
     * @see #setExpireTime(long)
     */
    public long getCreateDate(){
        return createDate;
    }

    /**
     * Gets this list's expire time in milliseconds.
     *
     * @return   this list's expire time in milliseconds
     * @see #setExpireTime(long)
     */
    public long getExpireTime(){
        return expireTime;
    }
        
    /**
     * Checks whether this <code>AppDataList</code> object is expired.
     *
     * @return <code> true </code> if this object is expired <code> false </code> otherwise.
     * @see #setExpireTime(long)
     */
    public synchronized boolean isExpired(){
        // A negative expire time never expires. Otherwise the list expires only once the current
        // time is strictly past creation plus expire time, so zero expires after the first
        // millisecond.
        if( expireTime < 0 )  return false;
        if( (new Date()).getTime() > createDate + expireTime )
            return true;

        return false;
    }
        
    /**
     * Sets this list's expire time. 
     * If <code> expireTime </code> < 0 , <code> isExpired </code> will return always <code> false </code>
     * 
     * @param expireTime this list's expire time 
     * @see AppDataList#isExpired()
     */
    public void setExpireTime( long expireTime ) {
        // Expiry is measured from the creation date, not from this call.
        this.expireTime =  expireTime;
    }
        
    private Vector appList;
    private long createDate;
    private long expireTime;
}
