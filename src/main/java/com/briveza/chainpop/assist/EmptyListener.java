/*
 * Dialog click listener whose click does nothing.
 */
package com.briveza.chainpop.assist;

import android.content.DialogInterface;

class EmptyListener implements DialogInterface.OnClickListener{
    // 아무 일도 하지않음.
    public void onClick(DialogInterface dialog, int which) {}
}
