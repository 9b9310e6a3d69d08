package com.dortaria.mobile.internal;

/**
 * Codecs passes a byte count as the second argument.
 */
public interface Codec
{
   byte[] decode( byte[] buffer, int offset );

   byte[] encode( byte[] buffer, int offset );
}
