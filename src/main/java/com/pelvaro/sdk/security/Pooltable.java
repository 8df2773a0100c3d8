package com.pelvaro.sdk.security;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is an implementation of the
 * hashtable that allows multiple objects
 * to be added for the same key
 *
 *
 */
class Pooltable extends Hashtable {
  /**
   * Constructs a new, empty hashtable with a default capacity and load factor,
   * which is <code>0.75</code>.
   */
  public Pooltable() {}

  /**
   * Constructs a new, empty hashtable with the specified initial capacity
   * and default load factor, which is <code>0.75</code>.
   *
   * @param      initialCapacity   the initial number of buckets.
   */
  public Pooltable(int initialCapacity) {
    super(initialCapacity);
  }

  /**
   * Constructs a new, empty hashtable with the specified initial capacity and
   * the specified load factor.
   *
   * @param      initialCapacity   the initial number of buckets.
   * @param      loadFactor        the load factor of the hashtable.
   */
  public Pooltable(int initialCapacity, float loadFactor) {
    super(initialCapacity, loadFactor);
  }


  /**
   * Tests if some key maps into the specified value in this
   * Pooltable. This operation is more expensive than the
   * <code>containsKey</code> method.
   *
   * @param      value   a value to search for.
   * @return     <code>true</code> if and only if some key maps to the
   *     <code>value</code> argument in this hashtable as
   *     determined by the <tt>equals</tt> method;
   *     <code>false</code> otherwise.
   * @exception  NullPointerException  if the value is <code>null</code>.
   * @see        #containsKey(java.lang.Object)
   */
  public synchronized boolean contains(Object value) {
    // Values are never null, because put rejects null, so element below is never null.
    if (value == null) {
      throw new NullPointerException();
    }
    boolean found = false;
    Vector vec = null;
    Object element = null;
    // Each entry holds a Vector of that key's values in the order they were added.
    Enumeration values = super.elements();
    while ((values.hasMoreElements()) && (!found)) {
      vec = (Vector)values.nextElement();
      Enumeration subel = vec.elements();
      while ((subel.hasMoreElements()) && (!found)) {
        element = subel.nextElement();
        if (element.equals(value)) {
          found = true;
        }
      }
    }
    return found;
  }

  /**
   * Returns an enumeration of the values in this Pooltable. Use the Enumeration
   * methods on the returned object to fetch the elements sequentially.
   *
   * @return  an enumeration of the values in this hashtable.
   * @see     java.util.Enumeration
   * @see     java.util.Hashtable#elements()
   */
  public synchronized Enumeration elements() {
    Enumeration values = super.elements();
    // Copies everything into a new Vector, so the returned Enumeration does not see later puts or
    // removes.
    Vector result = new Vector();
    Vector vec = null;
    while (values.hasMoreElements()) {
      vec = (Vector)values.nextElement();
      Enumeration subel = vec.elements();
      while (subel.hasMoreElements()) {
        result.addElement(subel.nextElement());
      }
    }
    return result.elements();
  }

  /**
   * Returns the first value to which the key is mapped in this hashtable.
   *
   * @param   key   a key in the hashtable.
   * @return  the first value to which the key is mapped in this hashtable;
   *          <code>null</code> if the key is not mapped to any value in
   *          this hashtable.
   * @see     #put(java.lang.Object, java.lang.Object)
   */
  public synchronized Object get(Object key) {
    Object result = null;
    Vector vec = (Vector)super.get(key);
    // A key whose last value was removed keeps an empty Vector, and gets null here just like a
    // missing key.
    if ((vec != null) && (vec.size() > 0)) {
      result = vec.firstElement();
    }
    return result;
  }

  /**
   * Adds the specified <code>value</code> to the values mapped to the
   * specified <code>key</code> in this hashtable. The key cannot be
   * <code>null</code>.
   * <p>
   * The value can be retrieved by calling the <code>get</code> method
   * with a key that is equal to the original key.
   *
   * @param      key     the hashtable key.
   * @param      value   the value.
   * @return     always <code>null</code>.
   * @exception  NullPointerException  if the key or value is
   *               <code>null</code>.
   * @see     java.lang.Object#equals(java.lang.Object)
   * @see     #get(java.lang.Object)
   */
  public synchronized Object put(Object key, Object value) {
    if ((key == null) || (value == null)) {
      throw new NullPointerException();
    }
    // Values for one key are kept in a Vector. put adds to the end, and get and remove use the
    // front, so values come out first in, first out.
    Vector vec = (Vector)super.get(key);
    if (vec == null) {
      vec = new Vector();
      super.put(key,vec);
    }
    // Duplicates are kept: putting the same value twice stores it twice.
    vec.addElement(value);
    // Nothing is replaced, so there is no previous value to return.
    return null;
  }

  /**
   * Removes the first value mapped to the key from this hashtable.
   * This method does nothing if the key is not in the hashtable.
   *
   * @param   key   the key whose first value needs to be removed.
   * @return  the removed value, or <code>null</code> if the key did not
   *          have a mapping.
   */
  public synchronized Object remove(Object key) {
    if (key == null) {
      throw new NullPointerException();
    }
    Vector vec = (Vector)super.get(key);
    Object result = null;
    // Only the front value goes. The key stays mapped, perhaps to an empty Vector, so the
    // inherited containsKey, keys and size still count it.
    if ((vec != null) && (vec.size() > 0)) {
      result = vec.elementAt(0);
      vec.removeElementAt(0);
    }
    return result;
  }




}
