package com.jalnetec.pal.network;

import java.io.IOException;

/**
 * This interface hides away the details of opening of the actual
 * connection.
 * <p>
 * The implementation returns a IConnection interface
 * and the client should operate on the interface.
 */

public interface IConnectionHandler
{
  /**
   * Implementations open the connection described by cc, or throw on failure.
   */
  public IConnection openConnection( IConnectionConfig cc ) throws IOException, SecurityException;
}
