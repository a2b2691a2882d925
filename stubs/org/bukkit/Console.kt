// Stand-in for the Bukkit server API, and the console that plays the server.
@file:JvmName("Console")
package org.bukkit

import org.bukkit.command.*
import org.bukkit.entity.Player
import org.bukkit.event.*
import org.bukkit.event.inventory.*
import org.bukkit.inventory.*
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml

enum class ChatColor(private val code: String) {
    DARK_PURPLE("§5"), WHITE("§f");
    override fun toString() = code
}

object Bukkit {
    val players = mutableMapOf<String, Player>()
    private val listeners = mutableListOf<Listener>()
    private val tasks = mutableListOf<Pair<Long, Runnable>>()
    private var ticks = 0L
    val pluginManager get() = this

    fun getScheduler() = this
    /**
     * Exact, case-sensitive lookup; Bukkit also matches a name prefix, ignoring case.
     */
    fun getPlayer(name: String) = players[name]
    /**
     * The owner is ignored, so the inventory has no holder, unlike Bukkit's createInventory.
     */
    fun createInventory(owner: Player?, size: Int, title: String) = Inventory(size, title)
    fun runTaskLater(plugin: JavaPlugin, task: Runnable, delay: Long) { tasks += ticks + delay to task }
    /**
     * The plugin argument is ignored, so nothing refuses a disabled plugin or removes its
     * listeners on disable, as Bukkit does.
     */
    fun registerEvents(listener: Listener, plugin: JavaPlugin) { listeners += listener }

    fun tick() {
        ticks++
        tasks.filter { it.first <= ticks }.forEach { tasks -= it; it.second.run() }
    }

    fun callEvent(event: Any) = listeners.forEach { listener ->
        listener.javaClass.methods.filter { it.isAnnotationPresent(EventHandler::class.java) && it.parameterTypes[0].isInstance(event) }
            .forEach { it.invoke(listener, event) }
    }
}

fun load(): JavaPlugin {
    val yml = Yaml().load<Map<String, Any>>(JavaPlugin::class.java.getResourceAsStream("/plugin.yml"))
    val plugin = Class.forName(yml["main"] as String).getDeclaredConstructor().newInstance() as JavaPlugin
    (yml["commands"] as Map<String, Map<String, String>>).forEach { (name, c) -> plugin.commands[name] = Command(name, c["usage"]!!) }
    return plugin.apply { onEnable() }
}

fun play(plugin: JavaPlugin, line: String) {
    val words = line.split(" ")
    val player = Bukkit.getPlayer(words[0]) ?: Bukkit.getPlayer(words[1])
    fun show(inventory: Inventory) = inventory.contents.withIndex().filter { it.value != null }.map { "${it.index}: ${it.value}" }
    when (words[0]) {
        "join" -> Bukkit.players[words[1]] = Player(words[1], words.getOrNull(2) == "op")
        "give" -> player!!.inventory.setItem(words[2].toInt(), ItemStack(words[3], words[4].toInt()))
        "show" -> println("${player!!.name}: ${show(player.inventory)} cursor=${player.cursor}" +
            (player.openView?.let { " viewing '${it.title}': ${show(it.topInventory)}" } ?: ""))
        else -> when (words[1]) {
            "close" -> player!!.closeInventory()
            "click" -> {
                val slot = words[2].toInt()
                val event = InventoryClickEvent(player!!.openView ?: InventoryView(player.inventory, player), slot, InventoryAction.valueOf(words[3]))
                Bukkit.callEvent(event)
                val item = event.inventory.getItem(slot)
                if (!event.isCancelled && words[3].substringBefore('_') in setOf("PICKUP", "PLACE", "SWAP")) {
                    event.inventory.setItem(slot, player.cursor)
                    player.cursor = item
                }
            }
            else -> (player ?: object : CommandSender { override fun sendMessage(message: String) = println("[console] $message") }).let {
                plugin.getCommand(words[1].drop(1))?.execute(it, words.drop(2).toTypedArray())
            }
        }
    }
    Bukkit.tick()
}

fun main() {
    val plugin = load()
    generateSequence(::readLine).filter { it.isNotBlank() }.forEach { play(plugin, it) }
    plugin.onDisable()
}
