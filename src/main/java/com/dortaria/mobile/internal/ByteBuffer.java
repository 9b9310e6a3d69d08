package com.dortaria.mobile.internal;

/*
 * A small Buffer with limited methods
 */
public final class ByteBuffer extends com.dortaria.mobile.internal.Buffer
{
   /** Number of bytes/storage units required for each type */
   private final static int BYTE_SIZE = 1;
   /**
    * Multi-byte values are read and written big-endian.
    */
   private final static int CHAR_SIZE = 2;
   private final static int SHORT_SIZE = 2;
   private final static int INT_SIZE = 4;
   /**
    * 1 shifted left by 3 gives 8 bytes.
    */
   private final static int LONG_SIZE = BYTE_SIZE << 3;

   /** The backing array */
   protected byte[] _bytes;

   /**
    * Construct Buffer from a byte array
    * 
    * @param bytes
    */
   private ByteBuffer( byte[] bytes )
   {
      // Wrapped arrays are used as they are, so writes show in the caller's array until growth
      // replaces the backing array.
      super( bytes.length, bytes.length, 0, -1 );
      _bytes = bytes;
   }

   /**
    * Identical to allocate; the buffer is always heap backed and isDirect returns false.
    */
   public static ByteBuffer allocateDirect( int aCapacity )
   {
      byte[] bytes = new byte[aCapacity];
      return new ByteBuffer( bytes );
   }

   public static ByteBuffer allocate( int aCapacity )
   {
      byte[] bytes = new byte[aCapacity];
      return new ByteBuffer( bytes );
   }

   public static final ByteBuffer wrap( byte[] bytes )
   {
      return new ByteBuffer( bytes );
   }

   /**
    * Fills dst from offset up to offset + length, advancing position once per byte. Reading past
    * the array end throws ArrayIndexOutOfBoundsException.
    */
   public ByteBuffer get( byte[] dst, int offset, int length )
   {
      for( int i = offset; i < (offset + length); i++ )
      {
         dst[i] = get();
      }
      return this;
   }

   public ByteBuffer get( byte[] dst )
   {
      return get( dst, 0, dst.length );
   }

   /**
    * Goes through put(byte), so the buffer grows as needed while copying.
    */
   public ByteBuffer put( byte[] src, int offset, int length )
   {
      for( int i = offset; i < (offset + length); i++ )
      {
         put( src[i] );
      }
      return this;
   }

   public final ByteBuffer put( byte[] src )
   {
      return put( src, 0, src.length );
   }

   public final boolean hasArray()
   {
      return true;
   }

   /**
    * After any growth this is a new, larger array, so references taken earlier go stale.
    */
   public final byte[] array()
   {
      return _bytes;
   }

   public final int arrayOffset()
   {
      return 0;
   }

   /**
    * Get a byte from the byte buffer's position, incrementing position. Does not check backing array size
    * 
    * @return
    */
   public byte get()
   {
      return _bytes[_position++];
   }

   /**
    * Put a byte at the byte buffer's position, incrementing position. Duplicates the backing array if not large enough
    * 
    * @param b
    */
   public ByteBuffer put( byte b )
   {
      checkContentSize( BYTE_SIZE );
      _bytes[_position++] = b;
      return this;
   }

   public byte get( int index )
   {
      return _bytes[index];
   }

   /**
    * Put a byte at the specified location. Duplicates the array if this exceeds current length of the backing array
    * 
    * @param index
    * @param b
    */
   public ByteBuffer put( int index, byte b )
   {
      checkContentSize( BYTE_SIZE, index );
      _bytes[index] = b;
      return this;
   }

   public boolean isDirect()
   {
      return false;
   }

   /**
    * Get a char at the byte buffer's position, incrementing position
    * 
    * @return
    */
   public char getChar()
   {
      char c = getChar( _position );
      _position += CHAR_SIZE;
      return c;
   }

   public ByteBuffer putChar( char c )
   {
      checkContentSize( CHAR_SIZE );
      putChar( _position, c );
      _position += CHAR_SIZE;
      return this;
   }

   public char getChar( int index )
   {
      return (char) getShort( index );
   }

   public ByteBuffer putChar( int index, char c )
   {
      return putShort( index, (short) c );
   }

   /**
    * Get a short at the byte buffer's position, incrementing position
    * 
    * @return
    */
   public short getShort()
   {
      short s = getShort( _position );
      _position += SHORT_SIZE;
      return s;
   }

   public ByteBuffer putShort( short s )
   {
      checkContentSize( SHORT_SIZE );
      putShort( _position, s );
      _position += SHORT_SIZE;
      return this;
   }

   public short getShort( int index )
   {
      // The high byte keeps its sign and the low byte is masked to 0..255. For example, 0xFF 0x01
      // gives -255.
      return (short) ((_bytes[index] << 8) + (_bytes[index + 1] & 0xff));
   }

   public ByteBuffer putShort( int index, short s )
   {
      checkContentSize( SHORT_SIZE, index );
      _bytes[index] = (byte) (s >> 8);// Big-endian
      _bytes[index + 1] = (byte) s;
      return this;
   }

   /**
    * Get an int at the byte buffer's position, incrementing position
    * 
    * @return
    */
   public int getInt()
   {
      int i = getInt( _position );
      _position += INT_SIZE;
      return i;
   }

   public ByteBuffer putInt( int i )
   {
      checkContentSize( INT_SIZE );
      putInt( _position, i );
      _position += INT_SIZE;
      return this;
   }

   public int getInt( int index )
   {
      return (_bytes[index] << 24) + ((_bytes[index + 1] & 0xff) << 16) + ((_bytes[index + 2] & 0xff) << 8)
               + (_bytes[index + 3] & 0xff);
   }

   public ByteBuffer putInt( int index, int i )
   {
      checkContentSize( INT_SIZE, index );
      _bytes[index] = (byte) (i >> 24);
      _bytes[index + 1] = (byte) (i >> 16);
      _bytes[index + 2] = (byte) (i >> 8);
      _bytes[index + 3] = (byte) i;
      return this;
   }

   /**
    * Get a long from the byte buffer's position, incrementing position
    * 
    * @return
    */
   public long getLong()
   {
      long l = getLong( _position );
      _position += LONG_SIZE;
      return l;
   }

   public ByteBuffer putLong( long l )
   {
      checkContentSize( LONG_SIZE );
      putLong( _position, l );
      _position += LONG_SIZE;
      return this;
   }

   public long getLong( int index )
   {
      // The first byte is widened to long before the 56-bit shift; an int shift would wrap around
      // at 32 bits.
      return ((long) _bytes[index] << 56) + ((_bytes[index + 1] & 0xffL) << 48) + ((_bytes[index + 2] & 0xffL) << 40)
               + ((_bytes[index + 3] & 0xffL) << 32) + ((_bytes[index + 4] & 0xffL) << 24)
               + ((_bytes[index + 5] & 0xff) << 16) + ((_bytes[index + 6] & 0xff) << 8) + (_bytes[index + 7] & 0xffL);
   }

   public ByteBuffer putLong( int index, long l )
   {
      checkContentSize( LONG_SIZE, index );
      _bytes[index] = (byte) (l >> 56);
      _bytes[index + 1] = (byte) (l >> 48);
      _bytes[index + 2] = (byte) (l >> 40);
      _bytes[index + 3] = (byte) (l >> 32);
      _bytes[index + 4] = (byte) (l >> 24);
      _bytes[index + 5] = (byte) (l >> 16);
      _bytes[index + 6] = (byte) (l >> 8);
      _bytes[index + 7] = (byte) l;
      return this;
   }

   /**
    * Grows to the larger of double the length and the needed size. For example, length 10 with an
    * int written at 8 needs 12, so it grows to 20. An empty array grows straight to the needed
    * size. It never shrinks, and the old contents are copied to the same offsets.
    */
   private void checkContentSize( int bytesRequired, int appendAt )
   {
      int requiredSize = bytesRequired + appendAt;
      if( requiredSize > _bytes.length )
      {
         int newSize = Math.max( (_bytes.length << 1), requiredSize );// double capacity
         byte[] newBuff = new byte[newSize];
         System.arraycopy( _bytes, 0, newBuff, 0, _bytes.length );// copy old content
         _bytes = newBuff;
         // Capacity and limit follow the new array length, so the limit set before growth is lost.
         _capacity = _limit = _bytes.length;
      }
   }

   private void checkContentSize( int bytesRequired )
   {
      checkContentSize( bytesRequired, position() );
   }

}
