/*
 * Turns off the item-shifting behaviour of a support-library BottomNavigationView and tints its
 * item icons and labels with a two-state colour list. It reaches into the menu view through
 * reflection. A failure is logged and stops the remaining steps, so a missing field also means no
 * tint is applied.
 */
package com.quarinor.fxmall.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.ColorStateList
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.util.Log

import com.quarinor.fxmall.R

/**
 * 处理 BottomNavigationView
 */

object BottomNavHelper {

    @SuppressLint("RestrictedApi")
    fun styleBottomNavigation(activity: Activity, view: BottomNavigationView) {
        // Assumes the menu view is the view's first child. Any other child type throws
        // ClassCastException, which the broad catch below only logs.
        val menuView = view.getChildAt(0) as BottomNavigationMenuView
        try {
            // The private field is looked up by name. If it is absent, NoSuchFieldException skips
            // the rest of the block, including the colours.
            val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")
            shiftingMode.isAccessible = true
            shiftingMode.setBoolean(menuView, false)
            shiftingMode.isAccessible = false
            // Each item gets its own shifting flag. setChecked with the item's current state
            // re-applies its checked look after the mode change.
            for (i in 0 until menuView.childCount) {
                val itemView = menuView.getChildAt(i) as BottomNavigationItemView
                itemView.setShiftingMode(false)
                itemView.setChecked(itemView.itemData.isChecked)
            }
            // ColorStateList picks the first matching state, so unchecked items get black_overlay
            // and checked items get yellow.
            val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
            val colors = intArrayOf(activity.resources.getColor(R.color.black_overlay), activity.resources.getColor(R.color.yellow))
            val csl = ColorStateList(states, colors)
            view.itemTextColor = csl
            view.itemIconTintList = csl
        } catch (e: NoSuchFieldException) {
            Log.e("BNVHelper", "Unable to get shift mode field", e)
        } catch (e: IllegalAccessException) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e)
        } catch (e: Exception) {
            Log.e("BNVHelper", e.message)
        }

    }
}
