/*
 * Stand-in for Google Play services (play-services-base): the result of a failed connection.
 * This stand-in's clients always connect, so none is ever made.
 */
package com.google.android.gms.common;

public class ConnectionResult
{
}
