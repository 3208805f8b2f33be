/*
 * Checks two library helpers directly under Robolectric: reading vtable slots from a hand-built
 * table buffer, and the menu translation that BottomBarTranslator sets for each FAB alignment
 * mode.
 */
package com.peldevia.clipboardmanager

import android.view.ContextThemeWrapper
import androidx.appcompat.widget.ActionMenuView
import app.buffer.Table
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomappbar.BottomBarTranslator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    @Test
    fun l1TableReadsVtableSlots() {
        // vtable at 0: its length 6, the table's size 8, one field at offset 4; the table at 8 points 8 back.
        val buffer = ByteBuffer.allocate(12).putShort(0, 6).putShort(2, 8).putShort(4, 4).putInt(8, 8)
        val table = Table()
        table.init(8, buffer)
        // The int 8 read at position 8 puts the vtable at 0, so slots 0, 2 and 4 return 6, 8 and
        // 4. Slots 6 and 8 lie at or past the vtable length 6 and give 0.
        assertEquals(listOf(6, 8, 4, 0, 0), listOf(0, 2, 4, 6, 8).map { table.getShortSlot(it) })
        table.init(0, null)
        // With no buffer, a slot reads 0.
        assertEquals(0, table.getShortSlot(0))
    }

    @Test
    fun l2TranslatorMovesTheMenuAsTheBarComputes() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light)
        val bar = BottomAppBar(context)
        val menu = ActionMenuView(context).apply { layout(500, 0, 600, 50); translationX = 7f }
        BottomBarTranslator(bar, menu, BottomAppBar.FAB_ALIGNMENT_MODE_END, true).run()
        // The preset 7 is replaced, not added to. With the menu's left edge at 500, END gives
        // -500, which brings that edge to 0, and CENTER gives 0.
        assertEquals(-500f, menu.translationX)
        BottomBarTranslator(bar, menu, BottomAppBar.FAB_ALIGNMENT_MODE_CENTER, true).run()
        assertEquals(0f, menu.translationX)
    }
}
