/*
 * Each test starts from an empty ContextTest key, which setUp deletes with all below it and
 * creates again, so earlier runs leave nothing behind. context() builds an InitialContext whose
 * factory is RegistryInitialContextFactory, so every call goes through the provider. The tests
 * cover the entry-prefix rule, case-insensitive names, exceptions, value types and recursive
 * deletion.
 */
package com.evlaro.jndi.registry;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;

import org.junit.Before;
import org.junit.Test;

// The provider's rules, through InitialContext as the programs use it; the store is under target/.
public class RegistryContextTest {
  Context c; // HKCU\Software\ContextTest, with the entry prefix "@"

  /**
   * A null entryPrefix leaves the property out, so the context runs without a prefix.
   */
  static Context context(String initialKey, String entryPrefix) throws Exception {
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.evlaro.jndi.registry.RegistryInitialContextFactory");
    env.put("com.evlaro.jndi.registry.initialKey", initialKey);
    if (entryPrefix != null)
      env.put("com.evlaro.jndi.registry.entryPrefix", entryPrefix);
    return new InitialContext(env);
  }

  @Before
  public void setUp() throws Exception {
    Context software = context("HKCU\\Software", "@");
    try {
      // On a first run the key is missing; the NameNotFoundException is ignored.
      software.destroySubcontext("ContextTest");
    }
    catch (NameNotFoundException e) {}
    c = software.createSubcontext("ContextTest");
  }

  @Test
  public void theEntryPrefixTellsValuesFromKeys() throws Exception {
    c.createSubcontext("Same");
    c.bind("@Same", "value");
    c.bind("@", "default");
    assertEquals("value", c.lookup("@Same"));
    assertEquals("default", c.lookup("@"));
    // A key and a value may share the name "Same"; the prefix keeps them apart.
    assertTrue(c.lookup("Same") instanceof RegistryContext);
    List<String> names = new ArrayList<>();
    for (NamingEnumeration e = c.list(""); e.hasMore(); ) {
      NameClassPair p = (NameClassPair)e.next();
      names.add(p.getName() + " " + p.getClassName());
    }
    // Subkeys come before values, and the default value, whose name is empty, lists as "@" ahead
    // of "@Same".
    assertEquals(List.of("Same com.evlaro.jndi.registry.RegistryContext", "@ java.lang.String",
        "@Same java.lang.String"), names);
    // without a prefix a key comes first, else the value, and bind names values
    Context plain = context("HKCU\\Software\\ContextTest", null);
    // The same value is "Other" here and "@Other" through c.
    plain.bind("Other", "plain");
    assertTrue(plain.lookup("Same") instanceof RegistryContext);
    assertEquals("plain", plain.lookup("Other"));
    assertEquals("plain", c.lookup("@Other"));
  }

  @Test
  public void namesMatchWithoutRegardToCase() throws Exception {
    c.createSubcontext("MyKey");
    c.bind("MyKey\\@Value", "v");
    // A new context reached through other case finds the key and reports its path in the stored
    // case.
    Context found = (Context)context("hkcu\\SOFTWARE", "@").lookup("contexttest\\mykey");
    assertEquals("HKCU\\Software\\ContextTest\\MyKey", found.getNameInNamespace());
    assertEquals("v", found.lookup("@VALUE"));
    // a rename that changes only the case keeps the value
    found.rename("@value", "@VALUE");
    assertEquals("v", found.lookup("@Value"));
    // MyKey holds only this value, so the first binding is it, now under the new spelling.
    assertEquals("@VALUE", found.listBindings("").next().getName());
  }

  @Test
  public void missingAndExistingNamesThrow() throws Exception {
    c.bind("@v", "one");
    c.createSubcontext("k");
    assertThrows(NameNotFoundException.class, () -> c.lookup("@missing"));
    assertThrows(NameNotFoundException.class, () -> c.lookup("missing"));
    // The parent "missing" does not exist.
    assertThrows(NameNotFoundException.class, () -> c.createSubcontext("missing\\k"));
    assertThrows(NameNotFoundException.class, () -> c.rebind("missing\\@v", "x"));
    assertThrows(NameAlreadyBoundException.class, () -> c.bind("@v", "two"));
    assertThrows(NameAlreadyBoundException.class, () -> c.createSubcontext("k"));
    c.bind("@w", "three");
    assertThrows(NameAlreadyBoundException.class, () -> c.rename("@v", "@w"));
    // The refused rename left the source value in place.
    assertEquals("one", c.lookup("@v"));
  }

  @Test
  public void valuesKeepTheirTypes() throws Exception {
    c.bind("@s", "text");
    c.bind("@n", Long.valueOf(-1));
    // These bytes hold no whole serialized object, so they come back as a ByteArray, not an
    // object.
    c.bind("@b", new ByteArray(new byte[] {(byte)0xAC, (byte)0xED, 0, 5}));
    // Rectangle is neither String, Long nor ByteArray, so it goes through serialization and must
    // come back equal.
    c.bind("@r", new Rectangle(1, 2, 3, 4));
    assertEquals("text", c.lookup("@s"));
    assertEquals(Long.valueOf(-1), c.lookup("@n"));
    assertEquals("AC ED 00 05", c.lookup("@b").toString());
    assertEquals(new Rectangle(1, 2, 3, 4), c.lookup("@r"));
  }

  @Test
  public void destroySubcontextDeletesTheKeyWithAllBelowIt() throws Exception {
    c.createSubcontext("k");
    c.createSubcontext("k\\below");
    c.bind("k\\below\\@v", "x");
    c.destroySubcontext("k");
    assertThrows(NameNotFoundException.class, () -> c.lookup("k\\below"));
    c.createSubcontext("k");
    // The new "k" is empty, so the value under k\below went with the old one.
    assertFalse(c.listBindings("k").hasMore());
  }
}
