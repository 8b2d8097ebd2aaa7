/*
 * Resolves the initial key when the context is built, so a missing key fails at once with
 * NameNotFoundException; the context takes the key's stored path, so its case is the registry's,
 * not the property's.
 */
package com.evlaro.jndi.registry;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Gives the context of the key that "com.evlaro.jndi.registry.initialKey" names; "" is the top of
 * the registry, whose subkeys are the hives.
 */
public class RegistryInitialContextFactory implements InitialContextFactory {
  public Context getInitialContext(Hashtable env) throws NamingException {
    String initialKey = (String)env.get("com.evlaro.jndi.registry.initialKey");
    WindowsRegistry.Key key = WindowsRegistry.key(initialKey == null ? "" : initialKey);
    if (key == null)
      throw new NameNotFoundException(initialKey);
    return new RegistryContext(env, key.path);
  }
}
