/*
 * Unchecked failure raised by store operations.
 */
package com.jalnetec.pal.store;

public class NimStoreException extends RuntimeException {
  public NimStoreException() {
    super();
  }
  public NimStoreException(String s) {
    super(s);
  }
  public NimStoreException(Exception ex) {
    // Only the wrapped exception's message is kept, not the exception itself as a cause.
    super(ex.getMessage());
}
}
