package com.google.android.gms.common.api;

/** Stand-in for Google Play services' Api (stubs/, see README): names an API a client adds. */
public final class Api<O> {
}
