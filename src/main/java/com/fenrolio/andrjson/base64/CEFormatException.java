/*
 * An IOException subtype that carries only a caller-supplied message string.
 */
package com.fenrolio.andrjson.base64;

import java.io.IOException;

public class CEFormatException extends IOException
{
  public CEFormatException (String s)
  {
    super (s);
  }
}
