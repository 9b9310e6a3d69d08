package com.dortaria.mobile.internal.paged;

/**
 * Represents the static constant values used for paged protocol, at the correct
 * level of visibility for the Diffusion API.
 *
 */
public final class PagedConstants {
    /**
     * Represents the type of update received as a result of a STATUS
     * notification received by a <code>PagedTopicListener</code>.
     */
    public static final char STATUS = 'S';

    /**
     * Represents the type of update received as a result of an UPDATE
     * notification received by a <code>PagedTopicListener</code>.
     */
    public static final char UPDATE = 'U';

    /**
     * Represents the type of update received as a result of an ADD
     * notification received by a <code>PagedTopicListener</code>.
     */
    public static final char ADD = 'A';

    /**
     * Represents the type of update received as a result of a PAGE
     * notification received by a <code>PagedTopicListener</code>.
     */
    public static final char PAGE = 'P';
}
