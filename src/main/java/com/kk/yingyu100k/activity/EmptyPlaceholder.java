package com.kk.yingyu100k.activity;

/** 空占位类 */
class EmptyPlaceholder {
}
