/*
 * Adds a display label to OperationInfo by mapping its key to a Russian name.
 */
package ai.torrelin.alchemy.data

val OperationInfo.displayName: String
    get() {
        // Only these nine keys get a translated label; any other key is returned unchanged, so new
        // operations still display something.
        return when (key) {
            "sum" -> "сумма"
            "difference" -> "разность"
            "intersection" -> "пересечение"
            "negation" -> "отрицание"
            "contrast" -> "контраст"
            "generalize" -> "обобщение"
            "specialize" -> "разобщение"
            "associate" -> "ассоциация"
            "attribute" -> "атрибут"
            else -> key
        }
    }
