/*
 * Holds a timeout, a topic string and credentials, each of which falls back to a linked defaults
 * object when it is left null here; toString reports the resolved values.
 */
package com.dortaria.mobile.internal;

import com.dortaria.mobile.DiffusionClientCredentials;

public abstract class BaseServerDetails
{
   private Long theTimeout;
   private String theTopics;
   private DiffusionClientCredentials theCredentials;
   private BaseServerDetails theDefaults;

   public Long getTimeout()
   {
      // The fallback recurses through the defaults chain, so a null timeout here with 5000 in the
      // defaults gives 5000; the chain must not loop back on itself.
      return theTimeout == null && theDefaults != null ? theDefaults.getTimeout() : theTimeout;
   }

   public void setTimeout( Long timeout )
   {
      this.theTimeout = timeout;
   }

   public DiffusionClientCredentials getCredentials()
   {
      return theCredentials == null && theDefaults != null ? theDefaults.getCredentials() : theCredentials;
   }

   public void setCredentials( DiffusionClientCredentials credentials )
   {
      this.theCredentials = credentials;
   }

   public String getTopics()
   {
      return theTopics == null && theDefaults != null ? theDefaults.getTopics() : theTopics;
   }

   public void setTopics( String topics )
   {
      this.theTopics = topics;
   }
   
   public BaseServerDetails getDefaults()
   {
      return theDefaults;
   }
   
   /**
    * Stores a reference, so later changes to that object show through the getters.
    */
   public void setDefaults( BaseServerDetails details )
   {
      theDefaults = details;
   }
   
   public String toString()
   {
      return Utility.toHashtable( new Object[] {
         "timeout", getTimeout(),
         "topics", getTopics(),
         "credentials", getCredentials()
      } ).toString();
   }
   
}
