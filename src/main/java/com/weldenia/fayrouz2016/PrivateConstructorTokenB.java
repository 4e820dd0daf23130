package com.weldenia.fayrouz2016;

public final class PrivateConstructorTokenB
{
    private PrivateConstructorTokenB()
    {
    }

    // Package-level entry to the private constructor.
    PrivateConstructorTokenB(byte unused)
    {
        this();
    }
}
