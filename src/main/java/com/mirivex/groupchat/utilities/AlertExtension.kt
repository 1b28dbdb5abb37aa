/*
 * Builds and shows a permission dialog that can't be dismissed by back or outside taps and whose
 * single OK button runs the given listener. Any exception while building or showing it is only
 * printed.
 */
package com.mirivex.groupchat.utilities

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

fun showAlertForPermission(context: Context, message: String?, clickListener: DialogInterface.OnClickListener?){
    try{
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
            .setTitle("Permission required")
        builder.setPositiveButton("OK", clickListener)

        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()

    }catch (e: Exception){
        e.printStackTrace()
    }


}
