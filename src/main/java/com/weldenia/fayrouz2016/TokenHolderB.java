/*
 * Holds one shared PrivateConstructorTokenB, created once at class initialization.
 */
package com.weldenia.fayrouz2016;

final class TokenHolderB
{
    public static final PrivateConstructorTokenB token;
    static
    {
        token = new PrivateConstructorTokenB((byte) 0);
    }
}
