// Stand-in for Play Billing (not the real library): run when the owned-purchases call times out.
package b.a.a.a;

import java.util.Collections;

public final class y implements Runnable {
    private final h listener;

    public y(h listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(p.m, Collections.emptyList());
    }
}
