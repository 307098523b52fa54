package com.obvinia.hxz;

public final class R {
}
