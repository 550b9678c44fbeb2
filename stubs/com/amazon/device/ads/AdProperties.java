// Stand-in for the Amazon Mobile Ads / DTB SDK (com.amazon.device.ads), an ad service that no
// reachable registry serves. It serves no ads: every request fails.
package com.amazon.device.ads;

public class AdProperties {
}
