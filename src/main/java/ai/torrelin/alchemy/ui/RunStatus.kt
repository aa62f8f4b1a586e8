package ai.torrelin.alchemy.ui

/** Lifecycle of a run. */
enum class RunStatus { IDLE, RUNNING, REACHED, STOPPED, FAILED }
