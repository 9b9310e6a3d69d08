/*
 * Defines a fixed set of topic property constants, each pairing a name and ordinal with a short
 * string key, and maps keys back to constants. The constants are built in declaration order, each
 * taking the next value of a shared counter and being handed the shared values vector. A static
 * block then indexes every entry of that vector under its key and under the key's lower-case form,
 * so fromKey resolves either spelling. Two toListValue overloads turn a list of entries into one
 * string using the class's delimiter.
 */
package com.dortaria.mobile.enums;

import com.dortaria.mobile.internal.Utility;

import java.util.Hashtable;
import java.util.Vector;

public final class TopicProperty extends Enum
{
   /**
    * Separator that both toListValue overloads pass to Utility.join; it is package-private so
    * other classes in this package can use the same value.
    */
   static final String LIST_DELIMITER_STRING = "6";
   
   /**
    * Handed to every constructor call and later read by the static block. It must be declared, and
    * so initialised, before the constants, because static initialisers run in textual order and an
    * earlier constant would otherwise pass null.
    */
   private static final Vector values = new Vector();
   /**
    * Each constant's initialiser post-increments this counter, so ordinals follow declaration
    * order: LOCKABLE gets 0, ATTACHMENT 1 and NOTIFY_ALL_TOPICS 46. Inserting a constant in the
    * middle shifts the ordinal of every constant after it.
    */
   private static int ordinal = 0;
   
   static final TopicProperty LOCKABLE                  = new TopicProperty( values, "LOCKABLE", ordinal++, "LOC" );
   static final TopicProperty ATTACHMENT                = new TopicProperty( values, "ATTACHMENT", ordinal++, "ATO" );
   static final TopicProperty ATTACHMENT_CLASS          = new TopicProperty( values, "ATTACHMENT_CLASS", ordinal++, "ATC" );
   static final TopicProperty REFERENCE                 = new TopicProperty( values, "REFERENCE", ordinal++, "REF" );
   static final TopicProperty SUBSCRIPTION_HANDLER      = new TopicProperty( values, "SUBSCRIPTION_HANDLER", ordinal++, "SHO" );
   static final TopicProperty SUBSCRIPTION_HANDLER_CLASS= new TopicProperty( values, "SUBSCRIPTION_HANDLER_CLASS", ordinal++, "SHC" );
   static final TopicProperty FETCH_HANDLER             = new TopicProperty( values, "FETCH_HANDLER", ordinal++, "FHO" );
   static final TopicProperty FETCH_HANDLER_CLASS       = new TopicProperty( values, "FETCH_HANDLER_CLASS", ordinal++, "FHC" );
   static final TopicProperty LOAD_MESSAGE_CAPACITY     = new TopicProperty( values, "LOAD_MESSAGE_CAPACITY", ordinal++, "LMC" );
   static final TopicProperty DELTA_MESSAGE_CAPACITY    = new TopicProperty( values, "DELTA_MESSAGE_CAPACITY", ordinal++, "DMC" );
   static final TopicProperty INTROSPECTION_MASK        = new TopicProperty( values, "INTROSPECTION_MASK", ordinal++, "ISM" );
   static final TopicProperty LOCK_TIMEOUT              = new TopicProperty( values, "LOCK_TIMEOUT", ordinal++, "LTO" );
   static final TopicProperty TIDY_ON_UNSUBSCRIBE       = new TopicProperty( values, "TIDY_ON_UNSUBSCRIBE", ordinal++, "TOU" );
   static final TopicProperty DOMAIN_TOPIC_NAME         = new TopicProperty( values, "DOMAIN_TOPIC_NAME", ordinal++, "DTN" );
   static final TopicProperty ALIASING                  = new TopicProperty( values, "ALIASING", ordinal++, "ALI" );
   static final TopicProperty LOAD_ENCODING             = new TopicProperty( values, "LOAD_ENCODING", ordinal++, "LEN" );
   static final TopicProperty DELTA_ENCODING            = new TopicProperty( values, "DELTA_ENCODING", ordinal++, "DEN" );
   static final TopicProperty LOAD_FRAGMENT_SIZE        = new TopicProperty( values, "LOAD_FRAGMENT_SIZE", ordinal++, "LFS" );
   static final TopicProperty DELTA_FRAGMENT_SIZE       = new TopicProperty( values, "DELTA_FRAGMENT_SIZE", ordinal++, "DFS" );
   static final TopicProperty LOAD_FRAGMENT_LIFECYCLE   = new TopicProperty( values, "LOAD_FRAGMENT_LIFECYCLE", ordinal++, "LFL" );
   static final TopicProperty DELTA_FRAGMENT_LIFECYCLE  = new TopicProperty( values, "DELTA_FRAGMENT_LIFECYCLE", ordinal++, "DFL" );
   static final TopicProperty DATA_INITIALISER          = new TopicProperty( values, "DATA_INITIALISER", ordinal++, "DIO" );
   static final TopicProperty DATA_INITIALISER_CLASS    = new TopicProperty( values, "DATA_INITIALISER_CLASS", ordinal++, "DIC" );
   static final TopicProperty LOAD_HEADERS              = new TopicProperty( values, "LOAD_HEADERS", ordinal++, "LHD" );
   static final TopicProperty LOAD_ACK_REQUIRED         = new TopicProperty( values, "LOAD_ACK_REQUIRED", ordinal++, "LAR" );
   static final TopicProperty DELTA_ACK_REQUIRED        = new TopicProperty( values, "DELTA_ACK_REQUIRED", ordinal++, "DAR" );
   static final TopicProperty PAGED_COMPARATOR          = new TopicProperty( values, "PAGED_COMPARATOR", ordinal++, "PX_CO" ); 
   static final TopicProperty PAGED_COMPARATOR_CLASS    = new TopicProperty( values, "PAGED_COMPARATOR_CLASS", ordinal++, "PX_CC" );
   static final TopicProperty PAGED_DUPLICATES_POLICY   = new TopicProperty( values, "PAGED_DUPLICATES_POLICY", ordinal++, "PX_DP" );
   static final TopicProperty PB_CLASS                  = new TopicProperty( values, "PB_CLASS", ordinal++, "G_PC" ); 
   static final TopicProperty PB_NAME                   = new TopicProperty( values, "PB_NAME", ordinal++, "G_MN" );
   static final TopicProperty PB_UPDATE_MODE            = new TopicProperty( values, "PB_UPDATE_MODE", ordinal++, "G_UM" );
   static final TopicProperty PB_DELETION_VALUE         = new TopicProperty( values, "PB_DELETION_VALUE", ordinal++, "G_DV" );
   static final TopicProperty CUSTOM_HANDLER            = new TopicProperty( values, "CUSTOM_HANDLER", ordinal++, "U_HO" );
   static final TopicProperty CUSTOM_HANDLER_CLASS      = new TopicProperty( values, "CUSTOM_HANDLER_CLASS", ordinal++, "U_HC" );
   static final TopicProperty RECORD_EMPTY_FIELD_VALUE  = new TopicProperty( values, "RECORD_EMPTY_FIELD_VALUE", ordinal++, "R_EFV" );
   static final TopicProperty SERVICE_TYPE              = new TopicProperty( values, "SERVICE_TYPE", ordinal++, "SV_TY" );
   static final TopicProperty SERVICE_HANDLER           = new TopicProperty( values, "SERVICE_HANDLER", ordinal++, "SV_HO" );
   static final TopicProperty SERVICE_HANDLER_CLASS     = new TopicProperty( values, "SERVICE_HANDLER_CLASS", ordinal++, "SV_HC" );
   static final TopicProperty SERVICE_TIMEOUT           = new TopicProperty( values, "SERVICE_TIMEOUT", ordinal++, "SV_TO" );
   static final TopicProperty SERVICE_TARGET_TOPIC      = new TopicProperty( values, "SERVICE_TARGET_TOPIC", ordinal++, "SV_TT" );
   static final TopicProperty SERVICE_HEADERS           = new TopicProperty( values, "SERVICE_HEADERS", ordinal++, "SV_HD" );
   static final TopicProperty SLAVE_MASTER_TOPIC        = new TopicProperty( values, "SLAVE_MASTER_TOPIC", ordinal++, "SD_MT" );
   static final TopicProperty ROUTING_HANDLER           = new TopicProperty( values, "ROUTING_HANDLER", ordinal++, "RO_HO" );
   static final TopicProperty ROUTING_HANDLER_CLASS     = new TopicProperty( values, "ROUTING_HANDLER_CLASS", ordinal++, "RO_HC" );
   static final TopicProperty NOTIFY_METADATA_CACHING   = new TopicProperty( values, "NOTIFY_METADATA_CACHING", ordinal++, "TN_MC" );
   static final TopicProperty NOTIFY_ALL_TOPICS         = new TopicProperty( values, "NOTIFY_ALL_TOPICS", ordinal++, "TN_NA" );
   /**
    * Declared after the constants but before the static block, so the table exists by the time the
    * block fills it.
    */
   private static final Hashtable theKeyToEnum = new Hashtable();
   
   /**
    * Runs after every constant above has been created. Each constant is stored twice, so LOC
    * yields entries for LOC and loc. If two constants shared a key, the later one in the vector
    * would replace the earlier one in the table.
    */
   static
   {
      for( int i = 0; i < values.size(); i++ )
      {
         TopicProperty tp = (TopicProperty) values.elementAt( i );
         theKeyToEnum.put( tp.getKey(), tp );
         theKeyToEnum.put( tp.getKey().toLowerCase(), tp );
      }
   }
   
   /**
    * Looks the key up unchanged, so only the exact key or its all-lower-case form match. LOC and
    * loc give LOCKABLE, while Loc or an unknown key gives null, and a null key makes Hashtable.get
    * throw NullPointerException.
    */
   public static TopicProperty fromKey( String key )
   {
      return (TopicProperty) theKeyToEnum.get( key );
   }
   
   /**
    * A null vector gives the empty string without calling Utility.join; otherwise the entries and
    * the delimiter are passed to it.
    */
   public static String toListValue( Vector theEntries )
   {
      return theEntries != null ? Utility.join( LIST_DELIMITER_STRING, theEntries) : "";
   }
   
   /**
    * Array form of the Vector overload; null again gives the empty string.
    */
   public static String toListValue( String[] theEntries )
   {
      return theEntries != null ? Utility.join( LIST_DELIMITER_STRING, theEntries ) : "";
   }
   
   private final String theKey;
   
   /**
    * Private, so the constants above are the only instances. The vector, name and ordinal go to
    * the superclass constructor, and the key is kept here for getKey and the lookup table.
    */
   private TopicProperty( Vector values, String name, int ordinal, String key )
   {
      super( values, name, ordinal );
      theKey = key;
   }

   public String getKey()
   {
      return theKey;
   }
}
