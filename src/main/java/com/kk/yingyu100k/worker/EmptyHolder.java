/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.kk.yingyu100k.worker;

class EmptyHolder {

}
