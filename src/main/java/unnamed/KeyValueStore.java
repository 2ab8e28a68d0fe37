/*
 * Declares a string-keyed store whose operations can all throw StoreException: listing keys,
 * reading and writing StoredValue or plain string entries, testing membership, removing, clearing
 * and closing.
 */
package unnamed;

import java.util.Enumeration;

public abstract interface KeyValueStore
{
  public abstract Enumeration keys()
    throws StoreException;

  public abstract StoredValue getValue(String key)
    throws StoreException;

  public abstract void putString(String key, String value)
    throws StoreException;

  public abstract void putValue(String key, StoredValue value)
    throws StoreException;

  public abstract boolean contains(String key)
    throws StoreException;

  public abstract void clear()
    throws StoreException;

  public abstract void close()
    throws StoreException;

  public abstract void remove(String key)
    throws StoreException;
}
