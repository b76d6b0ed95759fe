/*
 * Routes a view click to one of two actions picked by the kind passed at construction. In both
 * actions the target is cast to the stripe3ds2 views type b, so a target of any other type throws
 * ClassCastException on click.
 */
package unnamed;

import android.view.View;

import com.stripe.android.stripe3ds2.transaction.c$1;
import com.stripe.android.stripe3ds2.views.b$e;

public final class ViewClickDispatcher implements View.OnClickListener {
    // Selects which of the click actions below this listener performs.
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        // Kind 0 posts a b$e task built from the target to the UI thread of its m field, and skips
        // the post once m reports isFinishing.
        if (kind == 0) {
            com.stripe.android.stripe3ds2.views.b owner = (com.stripe.android.stripe3ds2.views.b) this.target;
            if (!owner.m.isFinishing()) {
                owner.m.runOnUiThread(new b$e(owner));
            }
        } else if (kind == 1) {
            // Kind 1 takes a builder from the target's j handler, sets its i field to TRUE and
            // builds a request. It then posts a c$1 task holding the handler and that request on
            // handler.d, delayed by the static value c.e.
            com.stripe.android.stripe3ds2.transaction.c handler = ((com.stripe.android.stripe3ds2.views.b) this.target).j;
            com.stripe.android.stripe3ds2.transactions.a.a_2 builder = handler.d();
            builder.i = Boolean.TRUE;
            com.stripe.android.stripe3ds2.transactions.a request = builder.a();
            handler.d.postDelayed(new c$1(handler, request), com.stripe.android.stripe3ds2.transaction.c.e);
            return;
        } else {
            // Any other kind throws NullPointerException when clicked.
            throw null;
        }
    }

    public ViewClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
