/*
 * Runs the Simple demo twice with System.out captured and expects the same output both times, so
 * binding again over the first run's values must work; finally puts the real stdout back even when
 * main throws.
 */
package com.evlaro.jndi.registry.demo.simple;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SimpleTest {
  @Test
  public void bindsAndPrintsTheValuesTwice() throws Exception {
    for (int run = 0; run < 2; run++) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream stdout = System.out;
      System.setOut(new PrintStream(out, true));
      try {
        Simple.main(new String[0]);
      }
      finally {
        System.setOut(stdout);
      }
      assertEquals(String.join(System.lineSeparator(), "Bound values are:",
          "Copyright: Copyright (c) MyCompany", "SomeNumber: 1234567890", "SomeBytes: 00 01 02 03 04 05",
          "Vector: [1, 2, 3, 4, 5]", "Default value: This is default value",
          "Re-read SomeNumber: 1234567890", ""), out.toString());
    }
  }
}
