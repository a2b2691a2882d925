/*
 * Drives the plugin through the scripted server in org.bukkit: each test plays command lines and
 * compares what they print with expected chat and inventory dumps. Each test instance loads its
 * own plugin, and init rejoins Op as operator, Alex and Guest, giving Alex 3 DIAMOND in slot 0 and
 * 1 STONE in slot 1.
 */
package me.belvotra.invpeek

import org.bukkit.*
import java.io.*
import kotlin.test.*

class InvPeekTest {
    private val plugin = load()
    // A getter, so it always finds the Player from the latest join.
    private val op get() = Bukkit.getPlayer("Op")!!
    private val alexView = "viewing 'Alex's Inventory':"

    private fun run(vararg lines: String) =
        ByteArrayOutputStream().also { out -> System.setOut(PrintStream(out)); lines.forEach { play(plugin, it) } }.toString()

    init { run("join Op op", "join Alex", "join Guest", "give Alex 0 DIAMOND 3", "give Alex 1 STONE 1") }

    @Test fun loadsAndEnables() = assertTrue(plugin is InvPeek && plugin.getCommand("invpeek")!!.execute(op, arrayOf("Alex")))

    @Test fun refusesWithUsage() = assertEquals("[Op] §5[InvSee]§f Please specify a player name!\n[Op] /invpeek <player>\n" +
        "[Op] §5[InvSee]§f Player not found!\n[Op] /invpeek <player>\n[console] /invpeek <player>\n",
        run("Op /invpeek", "Op /invpeek Bob", "console /invpeek Alex"))

    // The left run happens first; only then is every slot of Op's inventory filled with slot 0's
    // stack, so the final move meets a full inventory and Alex must still hold his stone.
    @Test fun operatorEdits() = assertEquals("""
        Op: [] cursor=2 DIAMOND $alexView [0: 1 DIAMOND, 1: 1 STONE]
        Op: [0: 2 DIAMOND] cursor=1 DIAMOND $alexView [0: 1 STONE]
        Alex: [0: 1 STONE] cursor=null
        """.trimIndent(), run("Op /invpeek Alex", "Op click 0 PICKUP_HALF", "show Op", "Op click 0 PLACE_ALL", "Op click 1 PICKUP_ALL",
            "Op click 0 SWAP_WITH_CURSOR", "Op click 7 PLACE_ALL", "Op click 7 PICKUP_ONE", "Op click 7 MOVE_TO_OTHER_INVENTORY", "show Op") +
            op.inventory.contents.let { it.fill(it[0]); run("Op click 0 MOVE_TO_OTHER_INVENTORY", "show Alex") }.trim())

    // Only a cancelled click leaves cursor and view unchanged; play swaps them otherwise.
    @Test fun guestOnlyLooks() = assertEquals("Guest: [] cursor=null $alexView [0: 3 DIAMOND, 1: 1 STONE]\n",
        run("Guest /invpeek Alex", "Guest click 0 PICKUP_ALL", "show Guest"))

    @Test fun viewFollowsTarget() =
        assertEquals("Op: [] cursor=null $alexView [1: 1 STONE]\n", run("Op /invpeek Alex", "Alex click 0 PICKUP_ALL", "show Op"))

    @Test fun closeAndDisableStopTracking() {
        run("Op /invpeek Alex")
        val closed = op.openView!!.topInventory
        run("Op close", "Alex click 0 PICKUP_ALL", "Op /invpeek Alex")
        plugin.onDisable()
        assertEquals("Alex: [1: 1 STONE] cursor=3 DIAMOND\n", run("Op click 1 PICKUP_ALL", "show Alex"))
        assertNotNull(closed.getItem(0))
    }
}
