/*
 * Keeps one optional codec each for compression, encryption and base64, and passes encode and
 * decode calls to the codec that an encoding value names. The encrypter is installed from
 * FastCrypt.codec when the class loads; the other two stay null until they are set. Callers should
 * check an encoding with checkEncoding or canHandle first, because encode and decode call the
 * codec without a null check.
 */
package com.dortaria.mobile.internal;

import com.dortaria.mobile.enums.EncodingValue;

public final class Codecs
{
   private static Codec deflater;
   private static Codec encrypter;
   private static Codec base64codec;

   static
   {
      setEncrypter( FastCrypt.codec );
   }

   public static void checkEncoding( EncodingValue enc )
   {
      // NONE and the three requested values always pass; the three encoded values pass only when
      // their codec is installed.
      if( !(enc.equals( EncodingValue.NONE ) || enc.equals( EncodingValue.BASE64_REQUESTED )
               || enc.equals( EncodingValue.COMPRESSION_REQUESTED )
               || enc.equals( EncodingValue.ENCRYPTION_REQUESTED ) || canHandle( enc )) )
      {
         throw new IllegalArgumentException( "Encoding type [" + enc + "] not supported" );
      }
   }

   public static boolean canHandle( EncodingValue type )
   {
      return (type.equals( EncodingValue.BASE_64 ) && base64codec != null)
               || (type.equals( EncodingValue.COMPRESSED ) && deflater != null)
               || (type.equals( EncodingValue.ENCRYPTED ) && encrypter != null);
   }

   public static boolean isEncoded( EncodingValue type )
   {
      return type.equals( EncodingValue.BASE_64 ) || type.equals( EncodingValue.COMPRESSED )
               || type.equals( EncodingValue.ENCRYPTED );
   }

   public static byte[] decode( EncodingValue encoding, byte[] buffer, int offset )
   {
      byte[] b = buffer;
      // NONE returns the input array itself and ignores offset. A requested value such as
      // COMPRESSION_REQUESTED is not handled here and reaches the exception.
      if( !encoding.equals( EncodingValue.NONE ) )
      {
         if( encoding.equals( EncodingValue.COMPRESSED ) )
         {
            b = deflater.decode( buffer, offset );
         }
         else if( encoding.equals( EncodingValue.ENCRYPTED ) )
         {
            b = encrypter.decode( buffer, offset );
         }
         else if( encoding.equals( EncodingValue.BASE_64 ) )
         {
            b = base64codec.decode( buffer, offset );
         }
         else
         {
            throw new RuntimeException( "Unexpected encoding " + encoding );
         }
      }
      return b;
   }

   public static byte[] encode( EncodingValue encoding, byte[] buffer, int offset )
   {
      byte[] res = buffer;
      if( !encoding.equals( EncodingValue.NONE ) )
      {
         if( encoding.equals( EncodingValue.COMPRESSED ) )
         {
            res = deflater.encode( buffer, offset );
         }
         else if( encoding.equals( EncodingValue.ENCRYPTED ) )
         {
            res = encrypter.encode( buffer, offset );
         }
         else if( encoding.equals( EncodingValue.BASE_64 ) )
         {
            res = base64codec.encode( buffer, offset );
         }
         else
         {
            throw new RuntimeException( "Unexpected encoding " + encoding );
         }
      }
      return res;
   }

   /**
    * Bit 1 marks an encrypter, 2 a deflater and 4 a base64 codec, so an encrypter plus a base64
    * codec gives 5 and all three give 7.
    */
   public static byte capabilitiesByte()
   {
      byte cap = 0;
      if( encrypter != null )
         cap |= 1;
      if( deflater != null )
         cap |= 2;
      if( base64codec != null )
         cap |= 4;
      return cap;
   }

   /**
    * Set the implementation of a compressor
    * 
    * @param deflater
    */
   public static void setDeflater( Codec deflater )
   {
      Codecs.deflater = deflater;
   }

   /**
    * Set the implementation of an encrypter
    * 
    * @param crypt
    */
   public static void setEncrypter( Codec crypt )
   {
      Codecs.encrypter = crypt;
   }

   /**
    * As with the other setters, passing null removes the codec, after which canHandle reports
    * false for that encoding.
    */
   public static void setBase64codec( Codec codec )
   {
      base64codec = codec;
   }

}
