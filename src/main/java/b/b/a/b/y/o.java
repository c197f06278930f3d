package b.b.a.b.y;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener of p's popup: sets the clicked item's text, passes the click on to p's own
 * listener and dismisses the popup.
 */
public class o implements AdapterView.OnItemClickListener {

    public final p a;

    public o(p textView) {
        a = textView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        p.a(a, parent.getItemAtPosition(position));
        AdapterView.OnItemClickListener listener = a.getOnItemClickListener();
        if (listener != null) {
            listener.onItemClick(parent, view, position, id);
        }
        a.e.dismiss();
    }
}
