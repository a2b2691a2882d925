/*
 * Lets a player open a 54-slot copy of another online player's inventory through the invpeek
 * command and keeps that copy in step with the real one. Three maps link viewer to target, target
 * to viewers, and viewer to its copy; the command fills them and the close handler empties them.
 * Operators' clicks in the copy are cancelled and replayed by hand on the target's real inventory,
 * while others' clicks are only cancelled. One tick after such a click, or after any click by a
 * target, the target's contents are copied again into the open copies.
 */
package me.belvotra.invpeek

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryAction
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.Inventory
import org.bukkit.plugin.java.JavaPlugin

class InvPeek : JavaPlugin(), CommandExecutor, Listener {
    private val viewerToTarget = mutableMapOf<Player, Player>()
    private val targetToViewers = mutableMapOf<Player, MutableSet<Player>>()
    private val viewerInventories = mutableMapOf<Player, Inventory>()

    override fun onEnable() {
        getCommand("invpeek")?.setExecutor(this)
        server.pluginManager.registerEvents(this, this)
    }

    override fun onDisable() {
        viewerToTarget.clear()
        targetToViewers.clear()
        viewerInventories.clear()
    }

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        if (sender is Player) {
            if (args.isNotEmpty()) {
                val target = Bukkit.getPlayer(args[0])
                if (target != null) {
                    val inv = Bukkit.createInventory(sender, 54, "${target.name}'s Inventory")
                    target.inventory.contents.forEachIndexed { i, item -> inv.setItem(i, item) }
                    sender.openInventory(inv)
                    viewerToTarget[sender] = target
                    viewerInventories[sender] = inv
                    // A target watched by two viewers holds both in one set, so a click by the
                    // target refreshes both copies.
                    targetToViewers.getOrPut(target) { mutableSetOf() }.add(sender)
                    return true
                } else {
                    sender.sendMessage("${ChatColor.DARK_PURPLE}[InvSee]${ChatColor.WHITE} Player not found!")
                }
            } else {
                sender.sendMessage("${ChatColor.DARK_PURPLE}[InvSee]${ChatColor.WHITE} Please specify a player name!")
            }
        }
        // Reached both by a console sender and after either error message; Bukkit then also shows
        // the command's usage text.
        return false
    }

    @EventHandler
    fun onInventoryClick(event: InventoryClickEvent) {
        val viewer = event.whoClicked as? Player ?: return
        val inv = event.inventory
        val target = viewerToTarget[viewer] ?: return

        // A viewer stays in the map until a close event, so the title check keeps clicks in any
        // other inventory out of this handler.
        if (event.view.title != "${target.name}'s Inventory") return

        // Check if the player is an operator
        if (!viewer.isOp) {
            // Non-operators get a read-only view: the click is cancelled and nothing is written
            // back.
            event.isCancelled = true
            return
        }

        // Only allow modifications if the player is an operator
        event.isCancelled = true // Still cancel the event to prevent default behavior
        val slot = event.rawSlot
        if (slot in 0 until target.inventory.size) {
            // Update the player's inventory based on the click
            when (event.action) {
                InventoryAction.PICKUP_ALL, InventoryAction.PICKUP_HALF, InventoryAction.PICKUP_ONE, InventoryAction.PICKUP_SOME -> {
                    // Item removed from player's inventory
                    val clickedItem = inv.getItem(slot)
                    // The clone becomes what stays in the slot. For a stack of 7, PICKUP_HALF
                    // leaves 3 and PICKUP_ONE leaves 6, while other pickups leave 0, which takeIf
                    // turns into null so the slot is emptied.
                    val rest = clickedItem?.clone()?.apply { amount = when (event.action) { InventoryAction.PICKUP_HALF -> amount / 2; InventoryAction.PICKUP_ONE -> amount - 1; else -> 0 } }?.takeIf { it.amount > 0 }
                    // The cursor gets the difference, so PICKUP_HALF on 7 puts 4 on the cursor,
                    // and PICKUP_ALL puts all 7 there.
                    viewer.setItemOnCursor(clickedItem?.clone()?.apply { amount -= rest?.amount ?: 0 })
                    target.inventory.setItem(slot, rest)
                    inv.setItem(slot, rest)
                }
                InventoryAction.PLACE_ALL, InventoryAction.PLACE_ONE, InventoryAction.PLACE_SOME -> {
                    // Item placed in player's inventory
                    val cursor = event.cursor
                    // Adds the slot's current amount to the cursor stack, so 5 on the cursor
                    // placed onto 3 writes a stack of 8.
                    val placed = cursor?.clone()?.apply { amount += inv.getItem(slot)?.amount ?: 0 }
                    target.inventory.setItem(slot, placed)
                    inv.setItem(slot, placed)
                    viewer.setItemOnCursor(null)
                }
                InventoryAction.SWAP_WITH_CURSOR -> {
                    // Swap the clicked item with the cursor
                    val clickedItem = inv.getItem(slot)
                    val cursor = event.cursor
                    target.inventory.setItem(slot, cursor)
                    inv.setItem(slot, cursor)
                    viewer.setItemOnCursor(clickedItem)
                }
                InventoryAction.MOVE_TO_OTHER_INVENTORY -> {
                    // Move item to the viewer's inventory
                    val clickedItem = inv.getItem(slot)
                    target.inventory.setItem(slot, null)
                    inv.setItem(slot, null)
                    // Whatever addItem could not fit in the viewer's inventory is written back to
                    // the target's slot; if all of it fit, the slot stays null.
                    target.inventory.setItem(slot, viewer.inventory.addItem(clickedItem).values.firstOrNull())
                }
                else -> {

                }
            }
            // The event was cancelled, so one tick later the copy is rebuilt from the target's
            // real contents, and the viewer's client is resynced.
            Bukkit.getScheduler().runTaskLater(this, Runnable {
                target.inventory.contents.forEachIndexed { i, item -> inv.setItem(i, item) }
                viewer.updateInventory()
            }, 1)
        }
    }

    @EventHandler
    fun onInventoryClose(event: InventoryCloseEvent) {
        val viewer = event.player as? Player ?: return
        // Closing an inventory that was not opened through the command finds no entry and returns
        // here.
        val target = viewerToTarget.remove(viewer) ?: return

        targetToViewers[target]?.remove(viewer)
        if (targetToViewers[target]?.isEmpty() == true) {
            targetToViewers.remove(target)
        }
        viewerInventories.remove(viewer)
    }

    @EventHandler
    fun onTargetInventoryClick(event: InventoryClickEvent) {
        val target = event.whoClicked as? Player ?: return
        // Both click handlers receive every click, so this one fires only for players who are
        // watched right now.
        val viewers = targetToViewers[target] ?: return

        // Refresh every open view of the target's inventory a tick later
        Bukkit.getScheduler().runTaskLater(this, Runnable {
            // The viewers set is captured by reference, so anyone who closed their copy before the
            // tick has already been removed from it.
            viewers.forEach { viewer ->
                val inv = viewerInventories[viewer] ?: return@forEach
                target.inventory.contents.forEachIndexed { i, item -> inv.setItem(i, item) }
                viewer.updateInventory()
            }
        }, 1L)
    }
}
