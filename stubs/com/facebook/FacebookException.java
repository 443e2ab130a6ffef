/*
 * Stand-in for the Facebook SDK (facebook-login): a failed login, with the error message it came back with.
 */
package com.facebook;

public class FacebookException extends RuntimeException
{
    public FacebookException(String message)
    {
        super(message);
    }
}
