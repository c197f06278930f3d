// Stand-in for Play Billing (not the real library): a list that can't be changed.
package b.b.a.a.a.a;

import java.util.AbstractList;

public abstract class m<E> extends AbstractList<E> {
}
