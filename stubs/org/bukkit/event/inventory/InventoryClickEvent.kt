// Stand-in for the Bukkit server API.
package org.bukkit.event.inventory

import org.bukkit.entity.Player
import org.bukkit.inventory.InventoryView

enum class InventoryAction {
    PICKUP_ALL, PICKUP_HALF, PICKUP_ONE, PICKUP_SOME, PLACE_ALL, PLACE_ONE, PLACE_SOME, SWAP_WITH_CURSOR, MOVE_TO_OTHER_INVENTORY
}

class InventoryClickEvent(val view: InventoryView, val rawSlot: Int, val action: InventoryAction) {
    val whoClicked get() = view.player
    val inventory get() = view.topInventory
    val cursor get() = whoClicked.cursor
    var isCancelled = false
}

/**
 * Holds only the player; Bukkit's event also carries the closed view.
 */
class InventoryCloseEvent(val player: Player)
