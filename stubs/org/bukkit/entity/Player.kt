// Stand-in for the Bukkit server API.
package org.bukkit.entity

import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.*

class Player(val name: String, val isOp: Boolean) : CommandSender {
    val inventory = Inventory(41)
    var cursor: ItemStack? = null
    var openView: InventoryView? = null

    fun openInventory(inventory: Inventory) { closeInventory(); openView = InventoryView(inventory, this) }
    fun closeInventory() = openView?.let { openView = null; Bukkit.callEvent(InventoryCloseEvent(this)) }

    fun setItemOnCursor(item: ItemStack?) { cursor = item }
    // Does nothing here, where Bukkit resends the inventory to the client.
    fun updateInventory() {}
    override fun sendMessage(message: String) = println("[$name] $message")
}
