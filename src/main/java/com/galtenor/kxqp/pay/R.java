package com.galtenor.kxqp.pay;

public final class R {

    private R() {
    }
}
