package com.evlaro.jndi.registry.demo.simple;

import com.evlaro.jndi.registry.ByteArray;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/*
This sample demonstrates simple usage scenario of JNDI Registry.
1. It creates context HKCU\software\MyCompany\MyProduct (if not exist).
2. It binds a string value Copyright, number value SomeNumber, byte array value SomeBytes
and vector value Vector.
3. It reads the values back and prints them.
4. It sets com.evlaro.jndi.registry.entryPrefix variable to '@'.
5. Then it binds a default value using name '@'.
6. It then reads default value and re-reads SomeNumber value.
*/
public class Simple {
  public static void main(String[] args) {
    try {
      Hashtable env = new Hashtable();
      env.put(Context.INITIAL_CONTEXT_FACTORY, "com.evlaro.jndi.registry.RegistryInitialContextFactory");
      // All names below are relative to this key. The backslash is doubled only for Java string
      // escaping.
      env.put("com.evlaro.jndi.registry.initialKey", "HKCU\\software");
      Context c = new InitialContext(env);
      // Create if not exists MyCompany
      try {
        // Replacing c makes the next lookup and every bind below resolve under MyCompany. A
        // missing key is created instead, so reruns still work.
        c = (Context) c.lookup("MyCompany");
      }
      catch(NameNotFoundException e) {
        c = c.createSubcontext("MyCompany");
      }
      // Create if not exists MyProduct
      try {
        c = (Context) c.lookup("MyProduct");
      }
      catch(NameNotFoundException e) {
        c = c.createSubcontext("MyProduct");
      }
      // Rebind four values.
      c.rebind("Copyright", "Copyright (c) MyCompany");
      // rebind replaces any existing value, so running the demo again does not fail on names that
      // are already bound.
      c.rebind("SomeNumber", new Long(1234567890));
      byte[] bytes = new byte[] {0, 1, 2, 3, 4, 5};
      ByteArray ba = new ByteArray(bytes);
      c.rebind("SomeBytes", ba);
      Vector vec = new Vector();
      vec.add("1");
      vec.add("2");
      vec.add("3");
      vec.add("4");
      vec.add("5");
      c.rebind("Vector", vec);
      // Lookup them and print.
      System.out.println("Bound values are:");
      System.out.println("Copyright: " + c.lookup("Copyright"));
      System.out.println("SomeNumber: " + c.lookup("SomeNumber"));
      System.out.println("SomeBytes: " + c.lookup("SomeBytes"));
      System.out.println("Vector: " + c.lookup("Vector"));
      // Set the entry prefix variable to '@'.
      c.addToEnvironment("com.evlaro.jndi.registry.entryPrefix", "@");
      // With the entry prefix set to "@", this name alone addresses the default value, as step 5
      // above describes.
      c.rebind("@", "This is default value");
      System.out.println("Default value: " + c.lookup("@"));
      // Read SomeNumber using the entry prefix.
      System.out.println("Re-read SomeNumber: " + c.lookup("@SomeNumber"));
    }
    catch(NamingException e) {
      // Any naming failure ends the demo here, and values bound before it stay in place.
      e.printStackTrace();
    }
  }
}
