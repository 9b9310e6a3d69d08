/*
 * Holds the cursors of a buffer and the two resets that switch it between writing and reading:
 * flip after filling to read back what was written, and clear after reading to fill again. Both
 * drop the mark by setting it to -1.
 */
package com.dortaria.mobile.internal;

/*
 * The position, limit and capacity of a buffer, with the rules of java.nio.Buffer
 */
public abstract class Buffer
{
   protected int _capacity;
   protected int _limit;
   protected int _position;
   protected int _mark;

   protected Buffer( int capacity, int limit, int position, int mark )
   {
      _capacity = capacity;
      _limit = limit;
      _position = position;
      _mark = mark;
   }

   public final int position()
   {
      return _position;
   }

   public final int limit()
   {
      return _limit;
   }

   /**
    * The limit becomes the current position and the position goes back to zero, ready to read
    * what was written.
    */
   public final Buffer flip()
   {
      // Example: after 5 items are written the position is 5, so the limit becomes 5 and reads
      // stop before index 5.
      _limit = _position;
      _position = 0;
      _mark = -1;
      return this;
   }

   /**
    * The position goes back to zero and the limit to the capacity, ready to write again.
    */
   public final Buffer clear()
   {
      _position = 0;
      _limit = _capacity;
      _mark = -1;
      return this;
   }
}
