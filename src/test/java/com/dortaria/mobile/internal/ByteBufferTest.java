/*
 * Checks the package's own ByteBuffer, which follows the position/limit model of java.nio. It
 * writes multi-byte values big-endian and, unlike java.nio, grows its array when a write runs past
 * the end.
 */
package com.dortaria.mobile.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteBufferTest
{
   @Test
   public void flipSetsTheLimitToWhatWasWrittenAndClearStartsAgain()
   {
      ByteBuffer buffer = ByteBuffer.allocate( 16 );
      // One byte plus a two-byte short moves the position to 3.
      buffer.put( (byte) 1 ).putShort( (short) 2 );
      assertEquals( 3, buffer.position() );
      buffer.flip();
      assertEquals( 0, buffer.position() );
      assertEquals( 3, buffer.limit() );
      assertEquals( 1, buffer.get() );
      assertEquals( 2, buffer.getShort() );
      buffer.clear();
      assertEquals( 0, buffer.position() );
      assertEquals( 16, buffer.limit() );
   }

   @Test
   public void typedValuesRoundTripBigEndianWithTheirSigns()
   {
      ByteBuffer buffer = ByteBuffer.allocate( 32 );
      // The char is written first, so bytes 0 to 1 hold 0x00 0xE9, and -255 as a short is 0xFF01,
      // giving 0xFF then 0x01.
      buffer.putChar( '\u00e9' ).putShort( (short) -255 ).putInt( -2 ).putLong( Long.MIN_VALUE + 0x80L );
      buffer.flip();
      assertEquals( '\u00e9', buffer.getChar() );
      assertEquals( -255, buffer.getShort() );
      assertEquals( -2, buffer.getInt() );
      assertEquals( Long.MIN_VALUE + 0x80L, buffer.getLong() );
      assertArrayEquals( new byte[] { 0, (byte) 0xe9, (byte) 0xff, 1 }, new byte[] { buffer.get( 0 ), buffer.get( 1 ),
               buffer.get( 2 ), buffer.get( 3 ) } );
   }

   @Test
   public void writesPastTheEndGrowTheArrayKeepingItsContents()
   {
      ByteBuffer buffer = ByteBuffer.wrap( new byte[] { 9, 9 } );
      // An absolute write of 4 bytes at index 1 needs 5, so the 2-byte array grows to 5 and the
      // limit follows it. The position stays 0 and byte 0 is kept.
      buffer.putInt( 1, 0x01020304 );
      assertEquals( 0, buffer.position() );
      assertEquals( 5, buffer.limit() );
      assertArrayEquals( new byte[] { 9, 1, 2, 3, 4 }, buffer.array() );
      buffer.clear();
      // Six bytes from position 0 overflow the 5-byte array, which grows to 10.
      buffer.put( new byte[] { 5, 6, 7, 8, 9, 10 } );
      assertEquals( 10, buffer.array().length );
      // Reads bytes 3 to 6: 8, 9 and 10 just written, then a zero byte from the growth.
      assertEquals( 0x08090a00, buffer.getInt( 3 ) );
   }
}
