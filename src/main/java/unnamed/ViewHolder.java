/*
 * Declares no methods; it only ties implementers to a View type parameter.
 */
package unnamed;

import android.view.View;

public interface ViewHolder<T extends View> {

}
