package com.hp.ov.nmtopology;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 *  This class provides the topology caching mechanism for the NmosApi.  Once a node request
 *  is made, that node stays in the cache until it's evicted as the least recently added entry.
 */
public class NmosTopoCache
{
	
	// How many nodes to collect in the cache.  This avoids cache flooding if a lot of queries
	//  from separate nodes occur
	private int					myNodeCacheSize;
	
	// The cache handles the following information:  a timestamp, the cached node info, the cached node names
	private long				myTimeStamp;
	/**
	 * Keys are node names; each key here also appears exactly once in myNodeNameList, whose head
	 * is the oldest insertion.
	 */
	private Map					myNodeMap;
	private LinkedList			myNodeNameList;
	
	
	/**
     * Constructor for the NmosTopoCache class.
     */
	public NmosTopoCache(int nodeCacheSize)
	{
		myNodeCacheSize = nodeCacheSize;
		
		myTimeStamp = 0;
		myNodeMap = new HashMap();
		myNodeNameList = new LinkedList();
	}
	
	
	/**
	 *  Default cache constructor which enables caching
	 */
	public NmosTopoCache()
	{
		myNodeCacheSize = 250;  // default cache size
		
		myTimeStamp = 0;
		myNodeMap = new HashMap();
		myNodeNameList = new LinkedList();
	}
	
	
	/**
	 *  Adds a node to the hashtable that references it by name
	 */
	public synchronized void addNode(NmosNode newNode)
	{
		// A node already cached under this name is kept, so re-adding a different object with the
		// same name does not replace it, but still refreshes its position below.
		if (!myNodeMap.containsKey(newNode.getName()))
			myNodeMap.put(newNode.getName(),newNode);
	   
		// Removing first keeps each name in the list at most once, so the list size matches the
		// map size and the count checked below is accurate.
		myNodeNameList.remove(newNode.getName());  // clear this node in case we've already got it in the list
		myNodeNameList.addLast(newNode.getName());
		
	    // Now we have to evict nodes if we're overflowing the cache
		if (myNodeNameList.size() > myNodeCacheSize)
		{
			// The head of the list is the longest-held name; only one eviction is needed because
			// each add grows the list by at most one.
			String oldestEntry = (String)myNodeNameList.getFirst(); 
			myNodeMap.remove(oldestEntry);
			myNodeNameList.remove(oldestEntry);
		}
	}
	
	
	/**
	 *  Resizes the cache.  If the new size is smaller than the old size, then we have to 
	 *   evict nodes based on the same aging policy used for addNode()
	 */
	public synchronized void resize(int cacheSize)
	{
		// A negative size is treated as zero, which empties the cache on the loop below and makes
		// every later addNode evict what it just added.
		if (cacheSize < 0)
			myNodeCacheSize = 0;
		else
			myNodeCacheSize = cacheSize;
		
		// We have to evict nodes if the new cache size is smaller than what we already have collected
		while (myNodeNameList.size() > myNodeCacheSize)
		{
			// Same eviction order as addNode, repeated until the list fits, e.g. shrinking from
			// 250 to 100 drops the 150 oldest names.
			String oldestEntry = (String)myNodeNameList.getFirst(); 
			myNodeMap.remove(oldestEntry);
			myNodeNameList.remove(oldestEntry);
		}
	}
	
	
	/**
	 *  Returns the requested node if it's in the cache
	 */
	public synchronized NmosNode hasNode(String nodeName)
	{
		NmosNode val = null;
		// A cached null value and an absent name both return null.
		if (myNodeMap.containsKey(nodeName))
			val = (NmosNode)myNodeMap.get(nodeName);
			
		return val;
	}
	
	
	/**
	 *  Clears the cache
	 */
	public synchronized void clearCache()
	{
		// The timestamp is left unchanged when the cache is cleared.
		myNodeMap.clear();
		myNodeNameList.clear();
	}
	
	
	/**
	 *  Returns the cache timestamp
	 */
	public synchronized long getTimeStamp()
	{
		return myTimeStamp;
	}
	
	
	/**
	 *  Sets the cache timestamp
	 */
	public synchronized void setTimeStamp(long newTimeStamp)
	{
		myTimeStamp = newTimeStamp;
	}
	
	
	public synchronized String toString()
	{
		String caches = new String();

		return caches;
	}
}
