// Stand-in for Play Billing (not the real library): one SKU to ask the store about.
package b.a.a.a;

public final class q {
    public final String a;

    public q(String sku) {
        this.a = sku;
    }
}
