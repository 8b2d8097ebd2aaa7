/*
 * STAND-IN for the Windows registry, the host that these machines lack. It is not the registry:
 * a file-backed key store with only what RegistryContext calls. Keys form a tree whose names keep
 * their case and match without it; each key holds named values of String (REG_SZ), Long
 * (REG_DWORD) or byte[] (REG_BINARY). The store is the file that the system property
 * "winreg.store" names (by default .winreg-store in the user's home), read at each call and
 * written at each change under a file lock, so that programs run one after the other or side by
 * side share it. A new store holds the hives and HKCU\Software.
 */
package com.evlaro.jndi.registry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.StringTokenizer;
import java.util.TreeMap;

class WindowsRegistry {

  static class Key implements Serializable {
    private static final long serialVersionUID = 1L;
    String path; // from the top, as stored: "" for the top, e.g. "HKCU\\Software"
    TreeMap keys = new TreeMap(String.CASE_INSENSITIVE_ORDER); // name -> Key
    TreeMap values = new TreeMap(String.CASE_INSENSITIVE_ORDER); // name -> String, Long or byte[]

    // adds a new subkey and returns it
    Key add(String name) {
      Key key = new Key();
      key.path = path.length() == 0 ? name : path + "\\" + name;
      keys.put(name, key);
      return key;
    }
  }

  private static FileChannel channel; // the store, locked from open to close

  // the key at a path as the store holds it now; null when it is missing
  static synchronized Key key(String path) {
    Key key = find(open(), path);
    close(null);
    return key;
  }

  // sets a value, or deletes it when value is null; false when the key is missing
  static synchronized boolean setValue(String path, String name, Object value) {
    Key top = open(), changed = null;
    try {
      Key key = find(top, path);
      if (key == null)
        return false;
      if (value == null)
        key.values.remove(name);
      else
        key.values.put(name, value);
      changed = top;
      return true;
    }
    finally {
      close(changed);
    }
  }

  // creates a key, or deletes it with all below it; false when the parent is missing, the key to
  // create exists or the key to delete does not. The hives can be neither created nor deleted.
  static synchronized boolean setKey(String path, boolean create) {
    int i = path.lastIndexOf('\\');
    if (i < 0)
      throw new SecurityException("Access denied: " + path);
    Key top = open(), changed = null;
    try {
      Key parent = find(top, path.substring(0, i));
      String name = path.substring(i + 1);
      if (parent == null || parent.keys.containsKey(name) == create)
        return false;
      if (create)
        parent.add(name);
      else
        parent.keys.remove(name);
      changed = top;
      return true;
    }
    finally {
      close(changed);
    }
  }

  private static Key find(Key key, String path) {
    StringTokenizer st = new StringTokenizer(path, "\\");
    while (key != null && st.hasMoreTokens())
      key = (Key)key.keys.get(st.nextToken());
    return key;
  }

  // opens and locks the store and reads it
  private static Key open() {
    channel = null;
    try {
      File file = new File(System.getProperty("winreg.store",
          new File(System.getProperty("user.home"), ".winreg-store").getPath()));
      channel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE,
          StandardOpenOption.READ, StandardOpenOption.WRITE);
      channel.lock();
      if (channel.size() > 0)
        return (Key)new ObjectInputStream(Channels.newInputStream(channel)).readObject();
    }
    catch (IOException | ClassNotFoundException x) {
      close(null);
      throw new IllegalStateException("Cannot read the registry store: " + x, x);
    }
    Key top = new Key();
    top.path = "";
    top.add("HKCR");
    top.add("HKCU").add("Software");
    top.add("HKLM");
    top.add("HKU");
    top.add("HKCC");
    return top;
  }

  // writes the store when top is not null, and unlocks it
  private static void close(Key top) {
    try (FileChannel c = channel) {
      if (top != null) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(top);
        out.close();
        c.truncate(0);
        c.write(ByteBuffer.wrap(bytes.toByteArray()), 0);
      }
    }
    catch (IOException x) {
      throw new IllegalStateException("Cannot write the registry store: " + x, x);
    }
  }
}
