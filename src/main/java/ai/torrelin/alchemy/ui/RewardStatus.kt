package ai.torrelin.alchemy.ui

/** Lifecycle of one reward image. */
enum class RewardStatus { PENDING, DONE, ERROR }
