// Stand-in for Play Billing (not the real library): holds the empty list as an m (c).
package b.b.a.a.a.a;

public final class k {
    public static final m<Object> c = l.e;
}
