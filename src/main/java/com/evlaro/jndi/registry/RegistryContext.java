/*
 * Maps JNDI Context calls onto WindowsRegistry's static key, setValue and setKey calls for one key
 * path. Each call first turns its name into a key path (keyPath) or into a key path plus a value
 * name (value). It then reads a fresh Key or writes through setValue or setKey. The context holds
 * only its environment and its path, never registry contents, so changes made elsewhere show at
 * the next call. Values pass through encode on the way in and decode on the way out, and the Name
 * forms become backslash strings first.
 */
package com.evlaro.jndi.registry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * The context of one registry key. Names are key paths split at backslashes, matched without
 * regard to case. With an entry prefix (com.evlaro.jndi.registry.entryPrefix) a last component
 * that starts with it names a value ("@" alone the key's default value) and any other name a key;
 * without one, lookup finds the subkey of that name, else the value, and the other methods that
 * take values name values.
 * A String is stored as REG_SZ, a Long as REG_DWORD, a ByteArray as REG_BINARY, and any other
 * object as REG_BINARY holding its Java serialization, which comes back as that object.
 */
public class RegistryContext implements Context {
  /**
   * Kept as given; contexts made by context() get their own clone, so later changes to one
   * context's environment do not reach the others.
   */
  private Hashtable env;
  private String path; // of the key from the top: "" for the top, e.g. "HKCU\\Software"

  RegistryContext(Hashtable env, String path) {
    this.env = env;
    this.path = path;
  }

  private String prefix() {
    // Read at every call, so a prefix set with addToEnvironment applies at once. Without the
    // property the prefix is "", which every name starts with, so value() then never returns null.
    String prefix = (String)env.get("com.evlaro.jndi.registry.entryPrefix");
    return prefix == null ? "" : prefix;
  }

  // the path of the key that a name gives
  private String keyPath(String name) {
    // With path "HKCU\\Software", name "a\\b" gives "HKCU\\Software\\a\\b" and "" gives the path
    // itself; at the top, the name is the whole path.
    return path.length() == 0 ? name : name.length() == 0 ? path : path + "\\" + name;
  }

  // the path of its key and the value's name that a name gives; null when it names a key
  private String[] value(String name) {
    // With prefix "@", "a\\@v" gives last "@v" and so [keyPath("a"), "v"]; "@" gives [path, ""],
    // the default value; "a" gives null. Without a prefix, "a" gives [path, "a"].
    int i = name.lastIndexOf('\\');
    String last = name.substring(i + 1);
    if (!last.startsWith(prefix()))
      return null;
    return new String[] {keyPath(i < 0 ? "" : name.substring(0, i)), last.substring(prefix().length())};
  }

  // as value, for the methods that take values only
  private String[] valueOnly(String name) throws NamingException {
    String[] value = value(name);
    if (value == null)
      throw new OperationNotSupportedException(name + " names a key");
    return value;
  }

  // the value as the registry holds it, or null
  private static Object stored(String[] value) {
    // A missing key and a missing value both give null, which lookup, bind and rename read as not
    // bound.
    WindowsRegistry.Key key = WindowsRegistry.key(value[0]);
    return key == null ? null : key.values.get(value[1]);
  }

  // the context of a key, with a copy of this environment, or null when the key is missing
  private Context context(WindowsRegistry.Key key) {
    // key.path is the path as stored, so a context reached through "hkcu\\software" still reports
    // "HKCU\\Software" from getNameInNamespace.
    return key == null ? null : new RegistryContext((Hashtable)env.clone(), key.path);
  }

  private Context context(String keyPath) {
    return context(WindowsRegistry.key(keyPath));
  }

  private static Object encode(Object obj) throws NamingException {
    if (obj instanceof String || obj instanceof Long)
      return obj;
    if (obj instanceof ByteArray)
      return ((ByteArray)obj).getBytes();
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      // An object that cannot be serialized makes writeObject throw, and this surfaces as a
      // NamingException with the IOException as its root cause.
      out.writeObject(obj);
      out.close();
      return bytes.toByteArray();
    }
    catch (IOException x) {
      NamingException ne = new NamingException("Cannot store " + obj);
      ne.setRootCause(x);
      throw ne;
    }
  }

  private static Object decode(Object stored) {
    if (!(stored instanceof byte[]))
      return stored;
    try {
      // Every byte[] is first read as a serialized object; when reading fails for any reason, as
      // for bytes that hold no complete object, the bytes come back wrapped in ByteArray.
      return new ObjectInputStream(new ByteArrayInputStream((byte[])stored)).readObject();
    }
    catch (Exception x) { // plain bytes
      return new ByteArray((byte[])stored);
    }
  }

  public Object lookup(String name) throws NamingException {
    String[] value = value(name);
    // With a prefix, a name that names a value is never tried as a key. Without one, value() never
    // gives null, so the key is tried first and only a missing key falls through to a value of
    // that name.
    if (value == null || prefix().length() == 0) {
      Context context = context(keyPath(name));
      if (context != null)
        return context;
    }
    Object stored = value == null ? null : stored(value);
    if (stored == null)
      throw new NameNotFoundException(name);
    return decode(stored);
  }

  public void bind(String name, Object obj) throws NamingException {
    if (stored(valueOnly(name)) != null)
      throw new NameAlreadyBoundException(name);
    rebind(name, obj);
  }

  public void rebind(String name, Object obj) throws NamingException {
    String[] value = valueOnly(name);
    // encode runs before setValue, so an object that cannot be stored changes nothing; a false
    // from setValue is reported as NameNotFoundException.
    if (!WindowsRegistry.setValue(value[0], value[1], encode(obj)))
      throw new NameNotFoundException(name);
  }

  public void unbind(String name) throws NamingException {
    String[] value = valueOnly(name);
    if (!WindowsRegistry.setValue(value[0], value[1], null))
      throw new NameNotFoundException(name);
  }

  public void rename(String oldName, String newName) throws NamingException {
    String[] from = valueOnly(oldName), to = valueOnly(newName);
    Object stored = stored(from);
    if (stored == null)
      throw new NameNotFoundException(oldName);
    // a new name that differs only in case names the same value
    if (!(from[0] + "\\" + from[1]).equalsIgnoreCase(to[0] + "\\" + to[1]) && stored(to) != null)
      throw new NameAlreadyBoundException(newName);
    // The old value is deleted before the new one is written. In a case-only rename both names
    // match the same entry, so writing first and deleting second would delete the renamed value.
    // If the write fails, the old value is put back before the throw.
    WindowsRegistry.setValue(from[0], from[1], null);
    if (!WindowsRegistry.setValue(to[0], to[1], stored)) {
      WindowsRegistry.setValue(from[0], from[1], stored);
      throw new NameNotFoundException(newName);
    }
  }

  // subkeys as RegistryContexts, then values, named with the entry prefix
  public NamingEnumeration listBindings(String name) throws NamingException {
    // Subkeys come first, each as a new context with a cloned environment, then values, decoded
    // now. Value names get the prefix so that each can be passed back to lookup; the default
    // value, named "", lists as "@".
    WindowsRegistry.Key key = WindowsRegistry.key(keyPath(name));
    if (key == null)
      throw new NameNotFoundException(name);
    final Vector bindings = new Vector();
    for (Object o : key.keys.entrySet()) {
      Map.Entry e = (Map.Entry)o;
      bindings.add(new Binding((String)e.getKey(), context((WindowsRegistry.Key)e.getValue())));
    }
    for (Object o : key.values.entrySet()) {
      Map.Entry e = (Map.Entry)o;
      bindings.add(new Binding(prefix() + e.getKey(), decode(e.getValue())));
    }
    return new NamingEnumeration() {
      private Iterator i = bindings.iterator();
      public boolean hasMore() { return i.hasNext(); }
      public Object next() { return i.next(); }
      public boolean hasMoreElements() { return i.hasNext(); }
      public Object nextElement() { return i.next(); }
      public void close() {}
    };
  }

  // the bindings, which give their class names
  public NamingEnumeration list(String name) throws NamingException {
    return listBindings(name);
  }

  public Context createSubcontext(String name) throws NamingException {
    // On false, whether the key exists tells an existing key (NameAlreadyBoundException) from a
    // missing parent, as in "missing\\k" (NameNotFoundException).
    if (WindowsRegistry.setKey(keyPath(name), true))
      return context(keyPath(name));
    if (context(keyPath(name)) != null)
      throw new NameAlreadyBoundException(name);
    throw new NameNotFoundException(name);
  }

  // deletes the key with all below it
  public void destroySubcontext(String name) throws NamingException {
    if (!WindowsRegistry.setKey(keyPath(name), false))
      throw new NameNotFoundException(name);
  }

  public Object lookupLink(String name) throws NamingException {
    return lookup(name);
  }

  public NameParser getNameParser(String name) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public String composeName(String name, String prefix) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public Object addToEnvironment(String propName, Object propVal) {
    // Changes only this context's table; contexts already made from it hold clones and keep their
    // old entries.
    return env.put(propName, propVal);
  }

  public Object removeFromEnvironment(String propName) {
    return env.remove(propName);
  }

  public Hashtable getEnvironment() {
    return (Hashtable)env.clone();
  }

  public void close() {
  }

  public String getNameInNamespace() {
    return path;
  }

  // The Name forms hand on to the String forms; the components are joined with backslashes.
  private static String str(Name name) {
    // Components "a" and "@v" give "a\\@v"; an empty Name gives "", which names this context's own
    // key.
    String s = "";
    for (int i = 0; i < name.size(); i++)
      s += (i > 0 ? "\\" : "") + name.get(i);
    return s;
  }

  public Object lookup(Name name) throws NamingException {
    return lookup(str(name));
  }

  public void bind(Name name, Object obj) throws NamingException {
    bind(str(name), obj);
  }

  public void rebind(Name name, Object obj) throws NamingException {
    rebind(str(name), obj);
  }

  public void unbind(Name name) throws NamingException {
    unbind(str(name));
  }

  public void rename(Name oldName, Name newName) throws NamingException {
    rename(str(oldName), str(newName));
  }

  public NamingEnumeration list(Name name) throws NamingException {
    return list(str(name));
  }

  public NamingEnumeration listBindings(Name name) throws NamingException {
    return listBindings(str(name));
  }

  public void destroySubcontext(Name name) throws NamingException {
    destroySubcontext(str(name));
  }

  public Context createSubcontext(Name name) throws NamingException {
    return createSubcontext(str(name));
  }

  public Object lookupLink(Name name) throws NamingException {
    return lookupLink(str(name));
  }

  public NameParser getNameParser(Name name) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public Name composeName(Name name, Name prefix) throws NamingException {
    throw new OperationNotSupportedException();
  }
}
