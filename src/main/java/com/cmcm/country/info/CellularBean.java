/*
 * Mutable holder for one reading of SIM state (subscriber value, default ICCID, roaming flag and
 * carrier strings), filled by PhoneStateReader and read by Cmcm.
 */
package com.cmcm.country.info;

public final class CellularBean {
    /**
     * Holds the comma-joined ICCIDs of active subscriptions or, as a fallback on older API levels,
     * the SIM serial; Cmcm sends it as sim_iccid.
     */
    private String subscriberId;
    private String defaultIccid;
    /**
     * Written later by PhoneStateReader's service-state listener, so it can change after the bean
     * has been returned.
     */
    private boolean remoting;
    private String simCarrier;
    private String simIccids;

    public final String getSimCarrier()
    {
        return this.simCarrier;
    }

    public final void setSimCarrier(String paramString)
    {
        this.simCarrier = paramString;
    }

    public final void setRemoting(boolean paramBoolean)
    {
        this.remoting = paramBoolean;
    }

    public final String getSimIccids()
    {
        return this.simIccids;
    }

    public final void setDefaultIccid(String paramString)
    {
        this.defaultIccid = paramString;
    }

    public final String getDefaultIccid()
    {
        return this.defaultIccid;
    }

    public final void setSubscriberId(String paramString)
    {
        this.subscriberId = paramString;
    }

    public final String getSubscriberId()
    {
        return this.subscriberId;
    }

    public final boolean isRemoting()
    {
        return this.remoting;
    }

    @Override
    public final String toString()
    {
        return "CellularBean{subscriberId='" + this.subscriberId + '\'' + ", defaultICCID='" + this.defaultIccid + '\'' + ", isRemoting=" + this.remoting + ", sim_carrier=" + this.simCarrier + ", sim_carrier=" + this.simIccids + '}';
    }
}
