package net.caltano.openid;

public final class R {
    private R() {
    }
}
