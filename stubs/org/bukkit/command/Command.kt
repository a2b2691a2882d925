// Stand-in for the Bukkit server API.
package org.bukkit.command

interface CommandSender { fun sendMessage(message: String) }

interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean
}

class Command(val name: String, val usage: String) {
    private var executor: CommandExecutor? = null
    fun setExecutor(executor: CommandExecutor) { this.executor = executor }

    /**
     * Label here is always the name; Bukkit passes the alias typed.
     */
    fun execute(sender: CommandSender, args: Array<String>) = executor!!.onCommand(sender, this, name, args)
        .also { if (!it) sender.sendMessage(usage.replace("<command>", name)) }
}
