/*
 * Pairs a kind string with text as another adept feed row.
 */
package ai.torrelin.alchemy.ui

data class AdeptNote(val kind: String, val text: String) : AdeptItem
