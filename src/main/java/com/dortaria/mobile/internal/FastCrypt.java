/*
 * Xors every byte from the offset on with a keystream and returns them in a new array without the
 * first offset bytes. Xor with the same stream undoes itself, so the codec uses one routine both
 * ways.
 */
package com.dortaria.mobile.internal;

/*
 * The codec of the ENCRYPTED encoding: each byte from the start offset on is xored with a
 * keystream from a linear congruential generator, so encoding and decoding are the same step.
 */
public final class FastCrypt
{
   private static final int SEED = 0x2545F491;

   public static final Codec codec = new Codec()
   {
      public byte[] decode( byte[] buffer, int offset )
      {
         return crypt( buffer, offset );
      }

      public byte[] encode( byte[] buffer, int offset )
      {
         return crypt( buffer, offset );
      }
   };

   private FastCrypt()
   {
   }

   static byte[] crypt( byte[] buffer, int offset )
   {
      // An offset equal to buffer.length gives an empty array.
      byte[] result = new byte[buffer.length - offset];
      int key = SEED;
      for( int i = 0; i < result.length; i++ )
      {
         // The int multiply-add wraps modulo 2^32, and the key starts again from SEED on every
         // call, so each buffer is coded on its own.
         key = key * 1103515245 + 12345;
         result[i] = (byte) (buffer[offset + i] ^ (key >>> 24));
      }
      return result;
   }
}
