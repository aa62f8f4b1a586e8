@file:JvmName("GameViewModelKt")

package ai.torrelin.alchemy.ui

/** The four classical elements. */
val ELEMENTS = listOf("земля", "вода", "огонь", "воздух")
