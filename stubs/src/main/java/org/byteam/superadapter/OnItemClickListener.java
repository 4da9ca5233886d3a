// Stand-in for SuperAdapter's org.byteam.superadapter.OnItemClickListener (not served by any registry here):
// told of a click on a row (or header row) of a BaseSuperAdapter, with the row's view type and adapter position.
package org.byteam.superadapter;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View itemView, int viewType, int position);
}
