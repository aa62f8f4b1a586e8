package ai.torrelin.alchemy.ui

/** One row in the adept feed. */
interface AdeptItem
