package com.pelvaro.nfuse;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keyed store of app lists. Every method that touches the table is synchronized on this object.
 */
public class AppListCache extends WebPNObject
{
	// Map of strings to cache data
	private Hashtable cache = null;
	
	/** max number of entries in cache before compaction occurs
	 *  this default is set to 100 and it can be changed through setOptimalNumber
	 */ 
	private int optimalNumber; 

	public AppListCache()
	{
		this(true);
	}

	public AppListCache(boolean rethrow)
	{
		super(rethrow);
		cache = new Hashtable(); 
		optimalNumber = 100;
	}

	/** setOptimalNumber allows the user to set the optimal number of entries in cache for atomaticly cleaning up the cache.
	 * 
	 */
	public void setOptimalNumber(int optimalNumber){
		this.optimalNumber = optimalNumber;
	}
	/** size returns the number of entries in cache.
	 * 
	 */
	public synchronized int size(){
		return cache.size();
	}
	
	/** addToCache adds a String to object to the cache. If the number of entries in the cache is more than the optimal number,
	 *  compactCache will be run in order to cleanup the cache
	 * 
	 */
	public synchronized void addToCache(String key, Object value)
	{
		// Compaction runs before the insert, and only once the table already holds more than
		// optimalNumber entries. With the default of 100, the add that finds 101 entries triggers
		// it. Only expired AppDataList values are removed, so the table can stay above the limit
		// and compact again on every later add.
		if(cache.size()>optimalNumber)
			compactCache();
		// Hashtable rejects a null key or value with NullPointerException.
		if (cache != null)
			cache.put(key, value);
	}

	/** compactCache remove all entries which are expired from the cache.
	 * 
	 */
	public synchronized void compactCache(){
		//get all the cache key values
		Enumeration keys = cache.keys();
		//iterate in order to exam each object from the cache table
		while (keys.hasMoreElements())
		{			
			String key= (String) keys.nextElement();
			Object value = cache.get(key);
			//Only AppDataList object has expireTime
			if (value instanceof AppDataList){
				AppDataList cachedAppList = (AppDataList)value;
				if(cachedAppList!=null && cachedAppList.isExpired()){
					//remove the cache from the table
					removeFromCache(key);
				}
			}
		}
	}
	
	/** contain checks if a String key is contain in the cache
	 * 
	 */
	public synchronized boolean contain(String key){
		return cache.containsKey(key);
	}

	/** removeFromCache removes an entry according to the given key value
	 * 
	 */
	public synchronized AppDataList removeFromCache(String key)
	{
		// The value is cast to AppDataList, so any other type stored under this key makes removal
		// or retrieval throw ClassCastException.
		return (AppDataList)cache.remove(key);
	}

	/** retrieveFromCache retrieves an object from the cache given a string
	 * 
	 */
	public synchronized AppDataList retrieveFromCache(String key)
	{
		return (cache != null ? (AppDataList)cache.get(key) : null);
	}

}
