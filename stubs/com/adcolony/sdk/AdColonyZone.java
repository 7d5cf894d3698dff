// Stand-in for the AdColony SDK (an ad service, not rebuilt): an ad zone.
package com.adcolony.sdk;

/**
 * Empty, unlike AdColony's zone, which reports its zone id.
 */
public class AdColonyZone {
}
