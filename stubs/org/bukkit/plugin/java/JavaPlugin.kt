// Stand-in for the Bukkit server API.
package org.bukkit.plugin.java

import org.bukkit.Bukkit
import org.bukkit.command.Command

abstract class JavaPlugin {
    internal val commands = mutableMapOf<String, Command>()
    val server get() = Bukkit

    open fun onEnable() {}
    open fun onDisable() {}
    /**
     * Case-sensitive here; Bukkit lowercases the name.
     */
    fun getCommand(name: String) = commands[name]
}
