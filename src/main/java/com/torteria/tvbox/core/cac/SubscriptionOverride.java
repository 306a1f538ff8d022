/*
 * Holds a subscription state forced for one channel, or for one VOD item or provider id.
 */
package com.torteria.tvbox.core.cac;

import java.util.Objects;

public class SubscriptionOverride
{
    public enum ContentType
    {
        CHANNEL,
        S_VOD,
        T_VOD
    }

    public final ContentType contentType;
    public final long contentId;
    public final boolean subscribed;

    public SubscriptionOverride(ContentType contentType, long contentId, boolean subscribed)
    {
        this.contentType = contentType;
        this.contentId = contentId;
        this.subscribed = subscribed;
    }

    /**
     * Hashes only id and type, so two overrides that differ only in subscribed share a key, even
     * though equals and hashCode treat them as different.
     */
    public final int computeKey()
    {
        return Objects.hash(contentId, contentType);
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(obj == null) return false;

        if(!(obj instanceof SubscriptionOverride)) return false;

        SubscriptionOverride other = (SubscriptionOverride)obj;

        if(contentType != other.contentType) return false;

        if(contentId != other.contentId) return false;

        return subscribed == other.subscribed;
    }

    @Override
    public final int hashCode()
    {
        return Objects.hash(contentId, contentType, subscribed);
    }
}
