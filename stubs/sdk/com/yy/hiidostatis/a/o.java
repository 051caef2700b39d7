/*
 * Stand-in for the Hiido statistics SDK's value provider, under the name the app calls
 * (com.yy.hiidostatis.a.o): the SDK asks it for a number (a()).
 */
package com.yy.hiidostatis.a;

public interface o {
    long a();
}
