// Stand-in for the VIP union SDK (not served): the config that UnionSdk.init keeps.
package com.union.sdk.model;

public class UnionInitConfig {
    public String appKey;
    public String openId;
    /** "1" or "0". */
    public String isVendorUser;
    public String accessToken;
}
