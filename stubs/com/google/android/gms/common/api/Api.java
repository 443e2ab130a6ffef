/*
 * Stand-in for Google Play services (play-services-base): names an API that a GoogleApiClient
 * adds, with its options of type O.
 */
package com.google.android.gms.common.api;

public final class Api<O>
{
}
