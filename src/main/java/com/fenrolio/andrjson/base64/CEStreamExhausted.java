/*
 * An IOException subtype with no message or fields; only its type distinguishes it.
 */
package com.fenrolio.andrjson.base64;

import java.io.IOException;

public class CEStreamExhausted extends IOException
{
}
