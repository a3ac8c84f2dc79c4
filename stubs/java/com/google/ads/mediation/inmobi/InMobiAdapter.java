package com.google.ads.mediation.inmobi;

/**
 * Stand-in for the InMobi mediation adapter (stubs/, see README): only its class, which names the
 * extras bundle of an ad request.
 */
public class InMobiAdapter {
}
