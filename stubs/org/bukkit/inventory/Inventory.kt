// Stand-in for the Bukkit server API.
package org.bukkit.inventory

import org.bukkit.entity.Player

class ItemStack(val type: String, var amount: Int) {
    fun clone() = ItemStack(type, amount)
    override fun toString() = "$amount $type"
}

class Inventory(val size: Int, internal val title: String = "") {
    val contents = arrayOfNulls<ItemStack>(size)

    fun getItem(slot: Int) = contents[slot]
    fun setItem(slot: Int, item: ItemStack?) { contents[slot] = item }
    /**
     * Uses the first empty slot only; Bukkit first merges onto matching stacks.
     */
    fun addItem(item: ItemStack?) = mutableMapOf<Int, ItemStack?>().also { left -> contents.indexOf(null).let { if (it >= 0) contents[it] = item else left[0] = item } }
}

class InventoryView(val topInventory: Inventory, val player: Player) {
    val title get() = topInventory.title
}
