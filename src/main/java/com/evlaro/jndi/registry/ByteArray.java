/*
 * Wraps raw bytes so that binary values stand apart from other objects and print as spaced hex
 * pairs; getBytes returns the wrapped array itself.
 */
package com.evlaro.jndi.registry;

/**
 * A binary value (REG_BINARY).
 */
public class ByteArray {
  private byte[] bytes;

  public ByteArray(byte[] bytes) {
    this.bytes = bytes;
  }

  public byte[] getBytes() {
    return bytes;
  }

  // the byte as two upper-case hex digits, e.g. "0A", "FF", "80"
  public static String byteToASCII(byte b) {
    // The mask stops sign extension: (byte)0x80 gives "80", not "FFFFFF80".
    return String.format("%02X", b & 0xFF);
  }

  // the bytes as byteToASCII gives them, separated by single spaces
  public String toString() {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < bytes.length; i++)
      s.append((i > 0 ? " " : "") + byteToASCII(bytes[i]));
    return s.toString();
  }
}
