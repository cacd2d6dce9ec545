package com.qualerix.unitycallbridge;

public final class R {
    private R() {
    }
}
