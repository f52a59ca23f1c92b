/*
 * Stand-in for Google Mobile Ads' AdMob adapter (an ad service, not served): only the class that
 * keys the network extras of an AdRequest.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
