/*
 * An IOException subtype, so IOException handlers also catch it; constructors mirror IOException's
 * four forms.
 */
package net;

import java.io.IOException;

public class ProtocolException extends IOException {
  public ProtocolException() {
  }

  public ProtocolException(String s, Throwable t) {
    super(s, t);
  }

  public ProtocolException(String s) {
    super(s);
  }

  public ProtocolException(Throwable t) {
    super(t);
  }
}
