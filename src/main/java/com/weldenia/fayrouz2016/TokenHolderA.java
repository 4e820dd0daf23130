/*
 * Holds one shared PrivateConstructorTokenA, created once at class initialization.
 */
package com.weldenia.fayrouz2016;

final class TokenHolderA
{
    public static final PrivateConstructorTokenA token;
    static
    {
        token = new PrivateConstructorTokenA((byte) 0);
    }
}
