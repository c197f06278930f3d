// Stand-in for Play Billing (not the real library): the empty list (e).
package b.b.a.a.a.a;

public final class l<E> extends m<E> {
    public static final l<Object> e = new l<>();

    @Override
    public E get(int index) {
        throw new IndexOutOfBoundsException("Index: " + index + ", size: 0");
    }

    @Override
    public int size() {
        return 0;
    }
}
