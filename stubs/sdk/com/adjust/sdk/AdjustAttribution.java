// Stand-in for the Adjust SDK's AdjustAttribution: the attribution Adjust's server assigns an install.
// Here the caller fills one in and hands it to Adjust.setAttribution.
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String costType;
    public Double costAmount;
    public String costCurrency;
    public String fbInstallReferrer;

    @Override
    public String toString() {
        return "tt:" + trackerToken + " nt:" + network + " cp:" + campaign + " ag:" + adgroup + " ct:" + creative
                + " ctp:" + costType + " cam:" + costAmount + " ccu:" + costCurrency + " fir:" + fbInstallReferrer;
    }
}
