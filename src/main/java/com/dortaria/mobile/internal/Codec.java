package com.dortaria.mobile.internal;

/**
 * Codecs passes the offset at which the data starts as the second argument.
 */
public interface Codec
{
   byte[] decode( byte[] buffer, int offset );

   byte[] encode( byte[] buffer, int offset );
}
