/*
 * Stand-in for the Tapjoy SDK's TapjoyFeaturedAppObject (the SDK is served by no registry): one
 * featured app offer. The app reads none of its details.
 */
package com.tapjoy;

public class TapjoyFeaturedAppObject {
}
