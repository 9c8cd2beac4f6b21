// Stand-in for the ad SDK's manager interface (nothing is called on it; there are no ads).
package com.bytedance.sdk.openadsdk;

public interface TTAdManager {
}
