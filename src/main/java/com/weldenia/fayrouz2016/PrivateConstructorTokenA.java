package com.weldenia.fayrouz2016;

public final class PrivateConstructorTokenA
{
    private PrivateConstructorTokenA()
    {
    }

    // Package-level entry to the private constructor.
    PrivateConstructorTokenA(byte unused)
    {
        // The byte argument only selects this overload so package code can reach the private
        // constructor; its value is ignored.
        this();
    }
}
