package com.dortaria.mobile.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dortaria.android.diffusion.DiffusionClient;
import com.dortaria.mobile.enums.EncodingValue;
import com.dortaria.mobile.enums.MessageType;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.junit.Test;

public class CodecsTest
{
   private static final byte[] TEXT = "topic\u0001a record of a message".getBytes( StandardCharsets.UTF_8 );

   @Test
   public void compressionInstalledByTheClientRoundTripsFromTheOffset()
   {
      new DiffusionClient();
      assertTrue( Codecs.canHandle( EncodingValue.COMPRESSED ) );
      byte[] framed = new byte[TEXT.length + 2];
      System.arraycopy( TEXT, 0, framed, 2, TEXT.length );
      byte[] deflated = Codecs.encode( EncodingValue.COMPRESSED, framed, 2 );
      assertArrayEquals( TEXT, Codecs.decode( EncodingValue.COMPRESSED, deflated, 0 ) );
      assertEquals( 3, Codecs.capabilitiesByte() );
   }

   @Test
   public void encryptionIsItsOwnInverseAndHidesTheText()
   {
      byte[] encrypted = Codecs.encode( EncodingValue.ENCRYPTED, TEXT, 0 );
      assertFalse( new String( encrypted, StandardCharsets.UTF_8 ).contains( "record" ) );
      assertArrayEquals( TEXT, Codecs.decode( EncodingValue.ENCRYPTED, encrypted, 0 ) );
   }

   @Test
   public void encodingsWithoutACodecAreRefusedAndNoneIsLeftAlone()
   {
      assertTrue( TEXT == Codecs.encode( EncodingValue.NONE, TEXT, 0 ) );
      assertFalse( Codecs.isEncoded( EncodingValue.COMPRESSION_REQUESTED ) );
      Codecs.checkEncoding( EncodingValue.BASE64_REQUESTED );
      try
      {
         Codecs.checkEncoding( EncodingValue.BASE_64 );
         fail();
      }
      catch( IllegalArgumentException expected )
      {
      }
      try
      {
         Codecs.encode( EncodingValue.COMPRESSION_REQUESTED, TEXT, 0 );
         fail();
      }
      catch( RuntimeException expected )
      {
      }
   }

   @Test
   public void encodingValuesAreUnequalToNullAndToOtherEnumsOfTheSameOrdinal()
   {
      assertFalse( EncodingValue.NONE.equals( null ) );
      Hashtable table = new Hashtable();
      table.put( EncodingValue.NONE, "none" );
      assertNull( table.get( MessageType.TOPIC_LOAD_MESSAGE ) );
      assertEquals( "none", table.get( EncodingValue.NONE ) );
   }
}
