/*
 * Stand-in for the Hiido statistics SDK's value provider, under the obfuscated name the app uses
 * (com.yy.hiidostatis.a.o): the SDK asks it for a number (a()).
 */
package com.yy.hiidostatis.a;

public interface o {
    long a();
}
