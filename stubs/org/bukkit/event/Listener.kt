// Stand-in for the Bukkit server API.
package org.bukkit.event

/**
 * Lacks priority and ignoreCancelled.
 */
annotation class EventHandler

interface Listener
