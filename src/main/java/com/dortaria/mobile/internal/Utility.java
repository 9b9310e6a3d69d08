/*
 * Stateless static helpers for the client: a literal-delimiter splitter that reads headers such as
 * the fragment header, array slicing and joining, conversion of arrays to Hashtable and Vector,
 * UTF-8 string encoding, and typed readers of the map returned by
 * AbstractDiffusionClient.getProperties().
 */
package com.dortaria.mobile.internal;

import com.dortaria.mobile.APIException;
import com.dortaria.mobile.AbstractDiffusionClient;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Various utility methods.
 *
 */
public abstract class Utility {

  public static final String PROP_PREFIX = "client";

  /**
   * Splits a string around a literal delimiter, ignoring a leading delimiter.
   */

  public static synchronized String[] split (String strString, final String strDelimiter)
  {
    // The method strips one leading delimiter and appends one at the end if it is missing. It then
    // counts delimiters to size the array and walks the string again to cut out the pieces.
    // Example: "1/3" becomes "1/3/", which has two delimiters and gives ["1", "3"]. "a//b" gives
    // ["a", "", "b"], and "a/" gives just ["a"].
    int iOccurrences = 0;
    int iIndexOfInnerString = 0;
    int iIndexOfDelimiter = 0;
    int iCounter = 0;

    if (strString == null) {
      throw new NullPointerException("Input string cannot be null.");
    }
    if (strDelimiter.length() <= 0 || strDelimiter == null) {
      throw new NullPointerException("Delimeter cannot be null or empty.");
    }
    // need to replace leading delimiter if any
    if (strString.startsWith(strDelimiter)){
      strString = strString.substring(strDelimiter.length());
    }
    // String[] can't be created until how many occurences of the delimeter exist in the
    // string is known.
    if (!strString.endsWith(strDelimiter)) {
      strString += strDelimiter;
    }
    while ((iIndexOfDelimiter = strString.indexOf(strDelimiter,iIndexOfInnerString)) != -1)
    {
      iOccurrences += 1;
      iIndexOfInnerString = iIndexOfDelimiter + strDelimiter.length();
    }
    // Allocate the array to hold the individual strings that
    // will be returned.
    final String[] strArray = new String[iOccurrences];
    // Now actually go through and break out all the strings.
    iIndexOfInnerString = 0;
    while ((iIndexOfDelimiter = strString.indexOf(strDelimiter,iIndexOfInnerString)) != -1)
    {
      strArray[iCounter] = strString.substring(iIndexOfInnerString,iIndexOfDelimiter);
      iIndexOfInnerString = iIndexOfDelimiter + strDelimiter.length();
      iCounter += 1;
    }

    return strArray;
  }

  /**
   * Returns a slice from an array
   *
   * @param arr
   *          array to slice
   * @param fromIndex
   *          index
   *
   * @return sliced array
   */
  public static String[] slice(final String[] arr, final int fromIndex) {
    // fromIndex may range from 0 to arr.length, where it gives an empty array. Larger values make
    // a negative length and NegativeArraySizeException.
    return slice(arr, fromIndex, arr.length - fromIndex);
  }

  private static String[] slice(final String[] arr, final int fromIndex, final int len) {
    final String[] result = new String[len];
    System.arraycopy(arr, fromIndex, result, 0, len);
    return result;
  }

  /**
   * Elements are appended in string form, with null as "null"; an empty array gives an empty
   * string.
   */
  public static String join(final String joiner, final Object[] arr) {
    final StringBuffer result = new StringBuffer();
    for (int i = 0; i < arr.length; i++) {
      if (i > 0) {
        result.append(joiner);
      }
      result.append(arr[i]);
    }
    return result.toString();
  }

  public static String join(final String joiner, final Vector vec) {
    final StringBuffer result = new StringBuffer();
    for (int i = 0; i < vec.size(); i++) {
      if (i > 0) {
        result.append(joiner);
      }
      result.append(vec.elementAt(i));
    }
    return result.toString();
  }

  public static boolean parseBoolean(final String str) {
    // Only "true" in any letter case, ignoring surrounding whitespace, gives true. Any other text
    // gives false.
    return str.trim().equalsIgnoreCase(Boolean.TRUE.toString());
  }

  /**
   * The array is read as key, value pairs: ["a", 1, "b", null] gives {a=1, b="(null)"}. Nulls are
   * replaced because Hashtable rejects null values, and an odd length throws
   * ArrayIndexOutOfBoundsException on the last key.
   */
  public static Hashtable toHashtable(final Object[] objects) {
    final Hashtable result = new Hashtable();
    for (int i = 0; i < objects.length; i+=2) {
      final String key = objects[i].toString();
      Object value = objects[i + 1];
      if (value == null) {
        value = "(null)";
      }
      result.put(key, value);
    }
    return result;
  }

  public static Vector toVector(final Object[] objects) {
    final Vector results = new Vector(objects.length);
    for (int i = 0; i < objects.length; i++) {
      results.addElement(objects[i]);
    }
    return results;
  }

  /**
   * Returns a Boolean client property
   *
   * @param propName the property name
   * @param defaultValue the value to be returned when the property is not set
   * @return boolean, or default value if property not set
   */
  public static boolean getBooleanProperty(final String propName, final boolean defaultValue) {
    // A missing key falls back to the default. A value that is not a String throws
    // ClassCastException.
    final String result = (String) AbstractDiffusionClient.getProperties().get(propName);
    return result != null ? parseBoolean(result) : defaultValue;
  }

  /**
   * Returns an integer client property.
   *
   * @param propName the property name
   * @param defaultValue the value to be returned when the property is not set
   * @return int, or default value if property not set
   */
  public static int getIntProperty(final String propName, final int defaultValue) {
    final String result = (String) AbstractDiffusionClient.getProperties().get(propName);
    // A set but non-numeric value throws NumberFormatException rather than returning the default.
    return result != null ? Integer.parseInt(result, 10) : defaultValue;
  }

  /**
   * Converts a string value to bytes
   *
   * @param str
   *          the string to convert
   * @return the bytes array
   */
  public static byte[] toBytes(final String str) throws APIException {
    try {
      // Null input returns null. UTF-8 support is required of every Java platform, so the catch
      // only satisfies the checked exception.
      return str == null ? null : str.getBytes("UTF-8");
    } catch (final UnsupportedEncodingException ex) {
      throw new APIException("Cannot convert string to bytes " + ex.toString());
    }
  }

}
